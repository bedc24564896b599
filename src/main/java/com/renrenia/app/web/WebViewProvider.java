/*
 * Process-wide singleton that keeps a small stack of pre-built RefreshBridgeWebViews so a screen
 * can reuse one instead of constructing it. preload defers creation until the thread's queue is
 * idle; getWebView pops a cached view or builds one, then points its context wrapper at the
 * caller.
 */
package com.renrenia.app.web;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Stack;

public class WebViewProvider {
    private static final int MAX_CACHED_NUM = 2;

    private static final class Holder {
        private static final WebViewProvider INSTANCE = new WebViewProvider();
    }

    private static final Stack<WebView> cachedWebViewStack = new Stack<>();

    public static WebViewProvider getInstance() {
        return Holder.INSTANCE;
    }

    public void preload(Context context) {
        Looper.myQueue().addIdleHandler(
            () -> {
                // Caps the stack at two, and each preload call adds at most one view.
                if (cachedWebViewStack.size() < MAX_CACHED_NUM) {
                    cachedWebViewStack.push(createWebView(context));
                }
                // Returning false removes the idle handler, so it runs only once.
                return false;
            }
        );
    }

    private WebView createWebView(Context context) {
        // cached webView must use a mutable context
        return new RefreshBridgeWebView(new MutableContextWrapper(context));
    }

    public WebView getWebView(Context context) {
        if ((cachedWebViewStack == null) || cachedWebViewStack.isEmpty()) {
            WebView webView = createWebView(context);
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            return webView;
        } else {
            // Last in, first out: the most recently preloaded view is reused first, and its
            // wrapper is rebound from the preload context to the caller's.
            WebView webView = cachedWebViewStack.pop();
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            return webView;
        }
    }

}
