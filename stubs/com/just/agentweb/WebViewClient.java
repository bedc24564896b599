/*
 * Stand-in for AgentWeb's WebViewClient (not served): reports a main-frame load error to its
 * AgentWeb, which shows the error page, and swallows URLs of other schemes when asked to.
 */
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;
    boolean interceptUnknownUrl;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        return interceptUnknownUrl && !"http".equals(scheme) && !"https".equals(scheme);
    }

    /**
     * Only this API 23+ overload is overridden, so older systems never show the error layout,
     * unlike AgentWeb.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && agentWeb != null) {
            agentWeb.onMainFrameError();
        }
    }
}
