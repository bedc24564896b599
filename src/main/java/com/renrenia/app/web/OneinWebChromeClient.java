/*
 * Chrome client that passes page progress on to an OnWebLoadListener, which may be null.
 */
package com.renrenia.app.web;

import android.webkit.WebView;

import com.blankj.utilcode.util.NetworkUtils;
import com.just.agentweb.WebChromeClient;

public class OneinWebChromeClient extends WebChromeClient {

    private final OnWebLoadListener onWebLoadListener;

    public OneinWebChromeClient(OnWebLoadListener webLoadListener) {
        this.onWebLoadListener = webLoadListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress is not forwarded while NetworkUtils reports no connection, so listeners get no
        // progress updates when offline.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        if (onWebLoadListener != null) {
            onWebLoadListener.onProgressChanged(view, newProgress);
        }
    }
}
