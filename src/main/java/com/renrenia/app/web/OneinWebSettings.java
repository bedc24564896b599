/*
 * Enables JavaScript, which the bridge script needs, and DOM storage on the given settings.
 */
package com.renrenia.app.web;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * What the page and its bridge need of a web view's settings.
 */
public class OneinWebSettings {

    public static void config(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
