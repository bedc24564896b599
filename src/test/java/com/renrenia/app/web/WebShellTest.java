/*
 * Checks the app's web shell through WebPageActivity and MainActivity under Robolectric. It covers
 * the title and URL taken from intent extras, and back navigation through history before the page
 * closes. It also checks the error page and its tap-to-reload, and that pull-to-refresh is allowed
 * only from a scroll edge and ends only at full progress. Finally it checks how the web and chrome
 * clients treat SSL errors, zoom jumps and progress while offline.
 */
package com.renrenia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hjq.bar.TitleBar;
import com.renrenia.app.AppTest;
import com.renrenia.app.R;
import com.renrenia.app.pages.MainActivity;
import com.renrenia.app.pages.WebPageActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WebShellTest extends AppTest {

    /**
     * Returns a WebView that always reports the given progress. Handing it to onPageFinished lets
     * a test choose whether the load counts as complete: 60 keeps a refresh running and 100 ends
     * it.
     */
    private static WebView withProgress(Context context, int progress) {
        return new WebView(context) {
            @Override
            public int getProgress() {
                return progress;
            }
        };
    }

    @Test
    public void webPageShowsTitleLoadsUrlStepsBackAndCloses() {
        Intent intent = new Intent().putExtra("TITLE", "Help").putExtra("URL", "https://app.example/help");
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        TitleBar titleBar = activity.findViewById(R.id.titleBar);
        assertEquals("Help", titleBar.getTitleView().getText().toString());
        WebView webView = webView(activity);
        assertEquals("https://app.example/help", shadowOf(webView).getLastLoadedUrl());

        // While the view can go back, the back key is consumed and the title bar's left icon also
        // steps back. Together they give the two goBack calls checked below, and the activity
        // stays open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ((View) titleBar.getLeftIcon().getCallback()).performClick();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Once there is no history, the same tap closes the activity.
        shadowOf(webView).setCanGoBack(false);
        ((View) titleBar.getLeftIcon().getCallback()).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is built because the first one is already finishing; its close button
        // must be visible and must finish it directly.
        WebPageActivity second = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        View close = second.findViewById(R.id.ivClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void mainFrameErrorShowsErrorPageThatReloadsOnTap() {
        WebView webView = webView(startMain());
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://app.example/home"); }
            // Only a main-frame failure is exercised here.
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The error page is taken to be the last child of the WebView's parent, laid over the
        // page.
        ViewGroup frame = (ViewGroup) webView.getParent();
        View errorPage = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        // Tapping the error page hides it and reloads exactly once.
        errorPage.performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void pullRefreshesOnlyFromAnEdgeAndStopsWhenPageCompletes() {
        MainActivity activity = startMain();
        RefreshBridgeWebView webView = (RefreshBridgeWebView) webView(activity);
        SmartRefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
        long now = SystemClock.uptimeMillis();
        // A touch down turns refresh off, so a pull in the middle of a page scrolls the page and
        // does not refresh it.
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(ReflectionHelpers.<Boolean>getField(refreshLayout, "mEnableRefresh"));
        // clampedY true with scrollY 0 means the page is held at its top edge, which turns refresh
        // back on.
        webView.onOverScrolled(0, 0, false, true);
        assertTrue(ReflectionHelpers.<Boolean>getField(refreshLayout, "mEnableRefresh"));

        // The idles let the refresh layout's animation and callbacks run. Refreshing must trigger
        // one reload.
        refreshLayout.autoRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A finished callback at 60 percent leaves the refresh running; only the one at 100
        // returns the layout to None.
        client.onPageFinished(withProgress(activity, 60), "https://app.example/home");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(RefreshState.Refreshing, refreshLayout.getState());
        client.onPageFinished(withProgress(activity, 100), "https://app.example/home");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(RefreshState.None, refreshLayout.getState());
    }

    @Test
    public void webClientCancelsSslErrorsUndoesZoomJumpsAndWithholdsProgressOffline() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        // The one-element array is a mutable holder that the anonymous handler can write to.
        boolean[] cancelled = {false};
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://app.example/home"));
        assertTrue(cancelled[0]);

        int[] scale = {0};
        // The client's scale reset lands on this recording view, so the page's own WebView is
        // never touched.
        WebView zoomed = new WebView(activity) {
            @Override
            public void setInitialScale(int scaleInPercent) {
                scale[0] = scaleInPercent;
            }
        };
        // A change from 1 to 8 leaves the scale alone, while one from 1 to 9 sets the initial
        // scale to 11 percent.
        shadowOf(webView).getWebViewClient().onScaleChanged(zoomed, 1f, 8f);
        assertEquals(0, scale[0]);
        shadowOf(webView).getWebViewClient().onScaleChanged(zoomed, 1f, 9f);
        assertEquals(11, scale[0]);

        int[] progress = {0};
        // The listener keeps the last progress it was given, so the checks can see whether a
        // change was passed on.
        OneinWebChromeClient chromeClient = new OneinWebChromeClient(new OnWebLoadListener() {
            public void onLoadStart(WebView view, String url) { }
            public void onProgressChanged(WebView view, int newProgress) { progress[0] = newProgress; }
            public void onLoadCompleted(WebView view) { }
            public void onLoadError() { }
        });
        chromeClient.onProgressChanged(webView, 40);
        assertEquals(40, progress[0]);
        // With no active network, progress 80 is held back and the last forwarded value, 40,
        // remains.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chromeClient.onProgressChanged(webView, 80);
        assertEquals(40, progress[0]);
    }
}
