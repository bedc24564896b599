/*
 * Tests the page's downloadFile and previewFile handlers and the file preview screen. Downloads
 * run on their own thread, so results are observed through the toasts the application has shown,
 * polled by awaitToast. A local server supplies the file body. The storage test denies all-files
 * access through AppOpsManager and answers the settings screen with a cancel. The preview paths
 * run without the reader core, so they end in failure toasts.
 */
package com.renrenia.app.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.bar.TitleBar;
import com.renrenia.app.AppTest;
import com.renrenia.app.R;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

public class DownloadTest extends AppTest {
    /**
     * Body served as the downloaded file and compared byte for byte afterwards.
     */
    private static final byte[] BODY = "%PDF-1.4 report".getBytes();
    private static List<String> toasts() {
        // Returns every toast shown so far, in order, as its message text; tests compare the whole
        // list, so an extra toast fails them.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .map(t -> ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString())
                .collect(Collectors.toList());
    }

    /** The download runs on its own thread: idles the main looper till the toast shows. */
    private static List<String> awaitToast(String text) throws InterruptedException {
        // Polls up to 200 rounds of 50 ms, about 10 s. It returns the list even if the text never
        // showed, leaving the failure to the assertion.
        for (int i = 0; i < 200 && !toasts().contains(text); i++) {
            Thread.sleep(50);
            idle();
        }
        return toasts();
    }

    @Test
    public void emptyUrlIsRefused() throws Exception {
        call(webView(startMain()), "downloadFile", "{\"fileUrl\":\"\"}", null);
        assertEquals("下载链接为空", toast());
    }

    @Test
    public void storageRefusedOnSettingsScreen() throws Exception {
        MainActivity activity = startMain();
        // MODE_IGNORED denies all-files access, so the handler has to send the user to the
        // settings screen for it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        call(webView(activity), "downloadFile", "{\"fileUrl\":\"http://127.0.0.1:1/a.pdf\"}", null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Returns from settings with RESULT_CANCELED; access is still denied, so the refusal toast
        // follows.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("访问存储卡权限被禁止！", toast());
    }

    @Test
    public void grantedDownloadLandsInCacheWithNotification() throws Exception {
        MainActivity activity = startMain();
        call(webView(activity), "downloadFile", "{\"fileUrl\":\"" + serve("/files/report.pdf", BODY) + "\"}", null);
        assertEquals(List.of("正在下载，请在通知栏查看进度", "文件下载完成"), awaitToast("文件下载完成"));
        // The file name is the URL's last path segment, and the file lands in the external cache
        // dir.
        assertArrayEquals(BODY, Files.readAllBytes(new File(activity.getExternalCacheDir(), "report.pdf").toPath()));
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The first notification carries the file name as its title.
        assertEquals("report.pdf", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void previewWithoutX5CoreFailsToOpen() throws Exception {
        MainActivity activity = startMain();
        call(webView(activity), "previewFile", "{\"fileUrl\":\"" + serve("/files/report.pdf", BODY) + "\"}", null);
        // The download succeeds but opening the file fails, and both toasts appear in that order.
        assertEquals(List.of("正在下载，请稍候", "抱歉，打开文件失败"), awaitToast("抱歉，打开文件失败"));
    }

    @Test
    public void previewScreenWithoutX5CoreToastsAndFinishes() throws Exception {
        // The file is written straight to the cache dir and passed by path, so no download takes
        // place.
        File file = Files.write(RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve("report.pdf"), BODY).toFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("FILE_PATH", file.getPath());
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.titleBar) instanceof TitleBar);
        // The reader view is still added to the container before the open attempt fails and the
        // screen finishes.
        assertTrue(((FrameLayout) activity.findViewById(R.id.flContainer)).getChildAt(0) instanceof TbsReaderView);
        assertEquals("文件打开失败！", toast());
        assertTrue(activity.isFinishing());
    }
}
