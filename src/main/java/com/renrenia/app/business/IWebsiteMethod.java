/*
 * Actions the app exposes by name, each taking all its arguments as one string: toolbar styling,
 * toasts, scanning, update checks, files, calls and new pages.
 */
package com.renrenia.app.business;

public interface IWebsiteMethod {
    void scanQrCode(String params);

    void showToast(String params);

    void setToolbarTitleColor(String params);

    void setToolbarColor(String params);

    void showLeftBack(String params);

    void setToolbarTitle(String params);

    void checkUpdate(String params);

    void downloadFile(String params);

    void previewFile(String params);

    void tel(String params);

    void openWebView(String params);
}
