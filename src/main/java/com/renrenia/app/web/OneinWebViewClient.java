/*
 * Web view client that routes URL interception and page-finished events through a jsbridge
 * BridgeWebViewClient delegate, and reports page start and completion to an OnWebLoadListener,
 * which may be null. It also cancels every load that hits an SSL error and pulls back sudden large
 * zoom jumps.
 */
package com.renrenia.app.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.blankj.utilcode.util.LogUtils;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.IBridgeWebView;
import com.just.agentweb.WebViewClient;

public class OneinWebViewClient extends WebViewClient {

    BridgeWebViewClient bridgeWebViewClient;
    private final OnWebLoadListener onWebLoadListener;

    public OneinWebViewClient(IBridgeWebView view, OnWebLoadListener webLoadListener) {
        bridgeWebViewClient = new BridgeWebViewClient(view);
        this.onWebLoadListener = webLoadListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The older string overload returns the delegate's answer directly, with no fallback to
        // the superclass.
        return bridgeWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The delegate consumes bridge URLs; anything else goes to the superclass default.
        if (bridgeWebViewClient.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        if (onWebLoadListener != null) {
            onWebLoadListener.onLoadStart(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The delegate gets every finish, but the listener is told only at full progress, so a
        // finish reported below 100 does not end the refresh.
        bridgeWebViewClient.onPageFinished(view, url);
        if (view.getProgress() >= 100) {
            if (onWebLoadListener != null) {
                onWebLoadListener.onLoadCompleted(view);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() aborts the load for any certificate problem, and the error is only logged.
        handler.cancel();
        LogUtils.e("onReceivedSslError error : " + error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // A scale jump of more than 7 resets the initial scale as a percentage. For example, going
        // from 1.0 to 9.0 gives (1.0 / 9.0) * 100 = 11.1, which is cut to 11.
        if (newScale - oldScale > 7) { //异常放大，缩回去。
            float scale = (oldScale / newScale) * 100;
            view.setInitialScale((int) scale);
        }
    }

}
