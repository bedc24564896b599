/*
 * Base screen that shows a bridge web view under a title bar inside a pull-to-refresh layout, and
 * loads the URL that a subclass returns from getUrl. initData creates the WebViewHelper and
 * findViews binds the layout views. initView then gives the helper the container and this activity
 * as its load and key listener, and wires the refresh and title-bar callbacks, after which
 * loadData starts the load. A pull reloads the page, page completion ends the refresh, and the web
 * view's refresh-state callback decides whether a pull may start. Pause, resume and destroy are
 * passed on to the helper.
 */
package com.renrenia.app.pages;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.IBridgeWebView;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.renrenia.app.R;
import com.renrenia.app.web.OnWebLoadListener;
import com.renrenia.app.web.WebViewHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public abstract class TitleWebViewActivity extends BaseActivity implements OnWebLoadListener, View.OnKeyListener, OnRefreshListener {
    protected TitleBar titleBar;
    protected View ivClose;
    protected FrameLayout webContainer;
    protected SmartRefreshLayout refreshLayout;
    protected WebViewHelper webViewHelper;

    @Override
    protected void initData(Bundle savedInstanceState) {
        webViewHelper = new WebViewHelper();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titleBar);
        ivClose = findViewById(R.id.ivClose);
        webContainer = findViewById(R.id.webContainer);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Needs webViewHelper from initData and the views from findViews, so both of those must
        // have run before this method.
        webViewHelper.init(this, webContainer, this);
        webViewHelper.setOnKeyListener(this);
        // Lets the web view switch the pull gesture on or off as it reports its scroll state.
        webViewHelper.getBridgeWebView().setRefreshStateListener(enable -> refreshLayout.setEnableRefresh(enable));
        refreshLayout.setOnRefreshListener(this);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                // Goes back in page history only, so with no history the tap does nothing here;
                // WebPageActivity replaces this listener so that it finishes instead.
                handleGoBack();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    /**
     * Returns true when the web view had history and stepped back, and false when nothing was
     * consumed, so callers can fall back to closing or to default key handling.
     */
    public boolean handleGoBack() {
        if (webViewHelper.getBridgeWebView().canGoBack()) {
            webViewHelper.getBridgeWebView().goBack();
            return true;
        }
        return false;
    }

    public IBridgeWebView getBridgeWebView() {
        return webViewHelper.getBridgeWebView();
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        webViewHelper.getBridgeWebView().loadUrl(getUrl());
    }

    @Override
    public void onLoadStart(WebView view, String url) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onLoadCompleted(WebView view) {
        // Ends the refresh animation that onRefresh started.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadError() {
    }

    @Override
    protected void onPause() {
        // The helper is paused before the activity's own pause step and resumed after the
        // activity's resume step.
        webViewHelper.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webViewHelper.resume();
    }

    @Override
    protected void onDestroy() {
        // Releases the helper's web view before the activity finishes being destroyed.
        webViewHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads the current page, not getUrl, so a page the user has navigated to is refreshed
        // in place.
        webViewHelper.getBridgeWebView().reload();
    }

    public abstract String getUrl();
}
