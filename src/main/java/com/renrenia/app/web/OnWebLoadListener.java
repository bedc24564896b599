/*
 * Callbacks that a host screen implements to follow a page load; the web view and chrome clients
 * in this package forward page start, progress and completion here.
 */
package com.renrenia.app.web;

import android.webkit.WebView;

public interface OnWebLoadListener {
    public void onLoadStart(WebView view, String url);

    public void onProgressChanged(WebView view, int newProgress);

    public void onLoadCompleted(WebView view);

    public void onLoadError();
}
