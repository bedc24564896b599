/*
 * Tests the main screen end to end through the bridge. It covers the launcher target and its
 * views, a page call answered once the page has loaded, a Java call answered by the page, the
 * title bar commands, dialer and page links, and back-key handling. Each test starts from
 * startMain, so consent is stored and no legal dialog intervenes. Page calls go through AppTest's
 * call and handOver, and Java's messages are read with sentToPage.
 */
package com.renrenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.hjq.bar.TitleBar;
import com.renrenia.app.AppTest;
import com.renrenia.app.R;
import com.renrenia.app.system.AppContext;
import com.renrenia.app.system.AppEnv;
import com.renrenia.app.web.RefreshBridgeWebView;
import com.renrenia.app.web.WebMethodPresenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsTitleBarOverBridgeWebViewOnHomePage() {
        // Resolved from the manifest, as a launcher would resolve it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrenia.app");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = startMain();
        assertTrue(AppContext.getInstance() == RuntimeEnvironment.getApplication());
        assertTrue(activity.findViewById(R.id.titleBar) instanceof TitleBar);
        WebView webView = webView(activity);
        assertTrue(webView instanceof RefreshBridgeWebView);
        // The shadow records the URL passed to loadUrl; the home page is AppEnv.BASE_HOST itself.
        assertEquals(AppEnv.BASE_HOST, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageCallReachesHandlerAndAnswerReachesItsCallbackOnceLoaded() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        call(webView, "showToast", "{\"message\":\"hi\"}", "cb_1");
        // showToast works even though the page has not finished loading.
        assertEquals("hi", toast());

        // The presenter is private, so reflection reaches it; the answer it sends must carry the
        // page's cb_1 as responseId.
        WebMethodPresenter presenter = ReflectionHelpers.getField(activity, "webMethodPresenter");
        presenter.invokeJsCallback("answer");
        // Before the first page finish, the answer waits in the startup list, so no javascript:
        // URL carries it yet.
        assertFalse(shadowOf(webView).getLastLoadedUrl().contains("answer"));
        // Finishing the page loads the script and then flushes the list, which makes the answer
        // the last URL loaded.
        pageFinished(webView);
        JSONObject response = sentToPage(webView);
        assertEquals("cb_1", response.getString("responseId"));
        assertEquals("answer", response.getString("responseData"));
    }

    @Test
    public void javaCallsPageHandlerAndGetsItsAnswer() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        // Finished first, so the call is dispatched at once instead of being held.
        pageFinished(webView);
        List<String> answers = new ArrayList<>();
        // The data holds an apostrophe and double quotes to exercise dispatchMessage's escaping
        // and sentToPage's reversal.
        activity.getBridgeWebView().callHandler("pageHandler", "it's \"quoted\"", answers::add);
        JSONObject call = sentToPage(webView);
        assertEquals("pageHandler", call.getString("handlerName"));
        assertEquals("it's \"quoted\"", call.getString("data"));

        // The page answers with the callbackId that Java generated; handOver delivers it, and the
        // callback receives the data exactly once.
        handOver(webView, new JSONArray().put(new JSONObject()
                .put("responseId", call.getString("callbackId")).put("responseData", "a + b")));
        assertEquals(List.of("a + b"), answers);
        // An ordinary https URL is not a bridge URL, so the client lets it load.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.example/next"));
    }

    @Test
    public void pageSetsTitleBar() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        TitleBar titleBar = activity.findViewById(R.id.titleBar);
        call(webView, "setToolbarTitle", "{\"title\":\"Orders\"}", null);
        assertEquals("Orders", titleBar.getTitleView().getText().toString());

        call(webView, "showLeftBack", "{\"visibility\":\"YES\"}", null);
        assertEquals(R.drawable.bar_arrows_left_black, shadowOf(titleBar.getLeftIcon()).getCreatedFromResId());
        // A white title switches the back arrow to its white drawable, and a black one switches it
        // back.
        call(webView, "setToolbarTitleColor", "{\"color\":\"#FFFFFF\"}", null);
        assertEquals(Color.WHITE, titleBar.getTitleView().getCurrentTextColor());
        assertEquals(R.drawable.bar_arrows_left_white, shadowOf(titleBar.getLeftIcon()).getCreatedFromResId());
        call(webView, "setToolbarTitleColor", "{\"color\":\"#000000\"}", null);
        assertEquals(R.drawable.bar_arrows_left_black, shadowOf(titleBar.getLeftIcon()).getCreatedFromResId());
        // An empty colour falls back to colorPrimary.
        call(webView, "setToolbarTitleColor", "{\"color\":\"\"}", null);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), titleBar.getTitleView().getCurrentTextColor());
        call(webView, "showLeftBack", "{\"visibility\":\"NO\"}", null);
        assertNull(titleBar.getLeftIcon());
        // With the back icon hidden, a title colour change must not bring it back.
        call(webView, "setToolbarTitleColor", "{\"color\":\"#ffffff\"}", null);
        assertNull(titleBar.getLeftIcon());

        call(webView, "setToolbarColor", "{\"color\":\"#ff0000\"}", null);
        assertEquals(Color.RED, ((ColorDrawable) titleBar.getBackground()).getColor());
        // setToolbarColor colours both the title bar background and the status bar.
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void pageOpensDialerAndWebPage() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        // An empty phone number starts nothing; a number opens the dialer with a tel: URI.
        call(webView, "tel", "{\"phone\":\"\"}", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        call(webView, "tel", "{\"phone\":\"10086\"}", null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        call(webView, "openWebView", "{\"url\":\"https://app.example/p\"}", null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/p", page.getStringExtra("URL"));
    }

    @Test
    public void backKeyStepsBackThroughHistoryThenAsksForSecondPress() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        // While the web view has history, back steps back in it and is consumed; without history,
        // the first press only shows the exit hint and the activity stays open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", toast());
        assertFalse(activity.isFinishing());
    }
}
