/*
 * Drives the page's checkUpdate handler and checks the update dialog it produces. A local server
 * supplies the APK for the full download-and-install path. Other tests cover a forced update and
 * the inputs that must show nothing.
 */
package com.renrenia.app.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrenia.app.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class CheckUpdateTest extends AppTest {

    @Test
    public void androidUpdateShowsDialogThenDownloadsAndInstalls() throws Exception {
        byte[] apk = "APK bytes".getBytes();
        // Served locally, so the download really runs over HTTP.
        String url = serve("/app.apk", apk);
        MainActivity activity = startMain();
        call(webView(activity), "checkUpdate", "{\"osType\":\"ANDROID\",\"downloadUrl\":\"" + url + "\",\"title\":\"1.0.6\",\"description\":\"fixes\"}", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.0.6", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("fixes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // The download runs off the main thread, so the loop polls up to 100 times at 50 ms (about
        // 5 s), idling each time so main-looper work can run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI comes from the app's file provider authority.
        assertEquals("com.renrenia.app.utilcode.fileprovider", install.getData().getAuthority());
        // The downloaded bytes must equal the served ones, saved as update.apk in the cache dir.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getCacheDir(), "update.apk").toPath()));
    }

    @Test
    public void forcedUpdateCantBeDeclined() throws Exception {
        MainActivity activity = startMain();
        call(webView(activity), "checkUpdate", "{\"osType\":\"ANDROID\",\"downloadUrl\":\"http://127.0.0.1/app.apk\",\"isForce\":\"YES\"}", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // isForce YES hides the cancel button, and back does not close the dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void iosOrNoDownloadUrlShowsNoDialog() throws Exception {
        MainActivity activity = startMain();
        call(webView(activity), "checkUpdate", "{\"osType\":\"IOS\",\"downloadUrl\":\"http://127.0.0.1/app.apk\"}", null);
        // Both an IOS osType and an empty downloadUrl are ignored; no dialog exists after either
        // call.
        call(webView(activity), "checkUpdate", "{\"osType\":\"ANDROID\",\"downloadUrl\":\"\"}", null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
