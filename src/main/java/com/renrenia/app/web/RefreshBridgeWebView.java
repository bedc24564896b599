/*
 * Web view that tells a listener when a pull-to-refresh gesture may begin. Each new touch reports
 * false, and each overscroll reports whether the vertical scroll was clamped at an edge. A host
 * can feed this flag into a refresh layout, so that a pull only starts once the page cannot scroll
 * any further.
 */
package com.renrenia.app.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持下拉刷新的Webview
 */
public class RefreshBridgeWebView extends OneinBridgeWebView {

    private RefreshStateListener refreshStateListener;

    public void setRefreshStateListener(RefreshStateListener listener) {
        this.refreshStateListener = listener;
    }

    public RefreshBridgeWebView(Context context) {
        super(context);
    }

    public RefreshBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        //webview 纵向滑动到边界时开启下拉刷新
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (refreshStateListener != null) {
            // clampedY is true when the scroll hit a vertical bound, top or bottom, and false
            // otherwise, so the flag follows the latest overscroll.
            refreshStateListener.refreshState(clampedY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Resetting on ACTION_DOWN means each gesture starts with refresh off until an overscroll
        // turns it on again.
        if (refreshStateListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            refreshStateListener.refreshState(false);
        }
        return super.onTouchEvent(ev);
    }

    public interface RefreshStateListener {
        void refreshState(boolean enable);
    }
}
