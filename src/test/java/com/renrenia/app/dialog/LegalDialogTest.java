/*
 * Checks the consent dialog shown on a first start without stored consent. It covers the title,
 * the coloured and clickable agreement link, that neither back nor outside touches dismiss it, and
 * what agreeing or declining does. Consent is read through CacheUtils, and SDK start-up is checked
 * through CrashReport's context.
 */
package com.renrenia.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.renrenia.app.AppTest;
import com.renrenia.app.R;
import com.renrenia.app.pages.MainActivity;
import com.renrenia.app.pages.WebPageActivity;
import com.renrenia.app.utils.CacheUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LegalDialogTest extends AppTest {

    /**
     * Unlike startMain, this stores no consent first, so the legal dialog appears.
     */
    private static MainActivity firstStart() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog legalDialog(MainActivity activity) {
        // Idles so any pending fragment transaction is done before the lookup by tag; null means
        // no such fragment is attached.
        idle();
        LegalDialog fragment = (LegalDialog) activity.getSupportFragmentManager().findFragmentByTag("LegalDialog");
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void firstStartAsksForConsentThatCantBeCancelledAndLinksTheAgreement() {
        MainActivity activity = firstStart();
        Dialog dialog = legalDialog(activity);
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私政策", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        TextView content = dialog.findViewById(R.id.tvContent);
        Spanned text = (Spanned) content.getText();
        // Finds the bracketed agreement title in the body text; the colour span must start there
        // and end exactly after it.
        int start = text.toString().indexOf("《用户协议和隐私政策》");
        ForegroundColorSpan colour = text.getSpans(start, start + 1, ForegroundColorSpan.class)[0];
        assertEquals(0xff1e88e5, colour.getForegroundColor());
        assertEquals(start + "《用户协议和隐私政策》".length(), text.getSpanEnd(colour));

        // Back is ignored and outside touches don't cancel, so neither can dismiss the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // Clicking the link span opens the agreement page with its title and an https URL.
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(content);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议和隐私政策", page.getStringExtra("TITLE"));
        assertTrue(page.getStringExtra("URL").startsWith("https://"));
    }

    @Test
    public void agreeClosesDialogStoresConsentAndStartsSdks() {
        MainActivity activity = firstStart();
        Dialog dialog = legalDialog(activity);
        dialog.findViewById(R.id.tvAgree).performClick();
        idle();
        assertNull(legalDialog(activity));
        assertTrue(CacheUtils.isLegalAgree());
        // A CrashReport context equal to the application shows that the SDKs were started on
        // agreement.
        assertEquals(RuntimeEnvironment.getApplication(), CrashReport.getContext());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void disagreeClosesScreenWithNothingStored() {
        MainActivity activity = firstStart();
        legalDialog(activity).findViewById(R.id.tvDisAgree).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(CacheUtils.isLegalAgree());
    }

    @Test
    public void storedConsentStartsSdksWithTheAppAndShowsNoDialog() {
        CacheUtils.updateLegalAgree(true);
        // Re-running the application's onCreate with consent stored must start the SDKs, and a
        // later start shows no dialog.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(RuntimeEnvironment.getApplication(), CrashReport.getContext());
        assertNull(legalDialog(firstStart()));
    }
}
