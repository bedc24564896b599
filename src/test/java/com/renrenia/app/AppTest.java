/*
 * Base class for the Robolectric tests: it prepares the device, serves test bodies over local HTTP
 * and plays the page's side of the bridge. Page calls are simulated by sending the web view client
 * the two URLs the page script would navigate to. Java's outgoing messages are read back by
 * undoing dispatchMessage's escaping on the last javascript: URL. toast and idle drain the main
 * looper so that posted work shows before assertions.
 */
package com.renrenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrenia.app.pages.MainActivity;
import com.renrenia.app.pages.TitleWebViewActivity;
import com.renrenia.app.utils.CacheUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLEncoder;

/**
 * What the tests share: starting the main screen, and the page's side of the bridge. Web views
 * under Robolectric run no script, so the tests hand the web view client the URLs that the page's
 * script navigates to, and read what Java sent to the page from the last javascript: URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by serve and stopped after each test, so its port is freed.
     */
    private HttpServer server;

    /** Robolectric's device has no external storage volume, which the all-files access check reads. */
    @Before
    public void addStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves body at every path on 127.0.0.1; returns the URL of path. */
    protected String serve(String path, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The full length is declared up front, then the same body is written for any path.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected static MainActivity startMain() {
        // Stored consent keeps the legal dialog from showing on the main screen.
        CacheUtils.updateLegalAgree(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static WebView webView(TitleWebViewActivity activity) {
        return activity.getBridgeWebView().getWebView();
    }

    /** The page finishes loading: the bridge script goes in, and the messages kept till then go out. */
    protected static void pageFinished(WebView webView) {
        // Passes the last loaded URL as the finished one, as a real load of that URL would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    /** The page calls a native handler, as its script does: it signals, then hands over its queue. */
    protected static void call(WebView webView, String handler, String data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId);
        handOver(webView, new JSONArray().put(message));
    }

    protected static void handOver(WebView webView, JSONArray queue) throws Exception {
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // The first URL makes flushMessageQueue register its fetch callback. The second carries
        // the URL-encoded queue, which handlerReturnData hands to that callback, so the order
        // matters.
        client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/");
        client.shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"));
        // Handlers may post to the main looper; idling runs that work before the test asserts.
        idle();
    }

    /** The last message that Java sent to the page. */
    protected static JSONObject sentToPage(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
        // Cuts off the fixed prefix and the closing "'); then undoes the quote and backslash
        // escaping. CR, LF and the line separators stay escaped, which JSON parsing still accepts.
        String json = url.substring(prefix.length(), url.length() - "');".length());
        return new JSONObject(json.replace("\\'", "'").replace("\\\\", "\\"));
    }

    protected static String toast() {
        // Idles first, so a toast posted to the main looper has been shown; returns null when none
        // has.
        idle();
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
