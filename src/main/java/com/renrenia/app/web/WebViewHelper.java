/*
 * Builds one AgentWeb-hosted RefreshBridgeWebView inside a given parent view and drives it. init
 * stores the load listener, assembles the AgentWeb around a WebView taken from WebViewProvider,
 * then applies OneinWebSettings and turns off the scroll bars and vertical fading edge. The
 * lifecycle and key methods all forward to the prepared AgentWeb, so init must run before any of
 * them.
 */
package com.renrenia.app.web;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.renrenia.app.R;

public class WebViewHelper {
    private OnWebLoadListener onWebLoadListener;
    protected AgentWeb.PreAgentWeb preAgentWeb;

    public void init(Activity context, ViewGroup parent, OnWebLoadListener onWebLoadListener) {
        // Set before prepareWebView runs, because the chrome and view clients built there are
        // given this listener.
        this.onWebLoadListener = onWebLoadListener;
        this.preAgentWeb = prepareWebView(context, parent);

        RefreshBridgeWebView webView = getBridgeWebView();
        OneinWebSettings.config(context, webView.getSettings());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        getBridgeWebView().setOnKeyListener(listener);
    }

    private AgentWeb.PreAgentWeb prepareWebView(Activity context, ViewGroup parent) {
        // The cast holds because WebViewProvider builds only RefreshBridgeWebView instances; the
        // same view goes to both the view client and AgentWeb.
        RefreshBridgeWebView webView = (RefreshBridgeWebView) WebViewProvider.getInstance().getWebView(context);
        return AgentWeb.with(context)
                .setAgentWebParent(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new OneinWebChromeClient(onWebLoadListener))
                .setWebViewClient(new OneinWebViewClient(webView, onWebLoadListener))
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .setWebView(webView)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready();
    }

    /**
     * Like pause, destroy and handleKeyEvent, this reads preAgentWeb without the init check in
     * getBridgeWebView, so calling it before init throws NullPointerException.
     */
    public void resume() {
        preAgentWeb.get().getWebLifeCycle().onResume();
    }

    public void pause() {
        preAgentWeb.get().getWebLifeCycle().onPause();
    }

    public void destroy() {
        preAgentWeb.get().getWebLifeCycle().onDestroy();
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return preAgentWeb.get().handleKeyEvent(keyCode, event);
    }

    public RefreshBridgeWebView getBridgeWebView() {
        if (preAgentWeb == null) {
            throw new RuntimeException("Please call init() method first");
        }
        return (RefreshBridgeWebView) preAgentWeb.get().getWebCreator().getWebView();
    }

}
