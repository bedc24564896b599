/*
 * Application class that keeps a static reference to itself and starts a web view preload when the
 * process starts. It also initializes the third-party SDKs, but only when the user's legal
 * agreement was already stored.
 */
package com.renrenia.app.system;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.renrenia.app.utils.AppUtils;
import com.renrenia.app.utils.CacheUtils;
import com.renrenia.app.web.WebViewProvider;

public class AppContext extends MultiDexApplication {

    private static Application INSTANCE;

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        WebViewProvider.getInstance().preload(this);
        if (CacheUtils.isLegalAgree()) {
            AppUtils.initSdk(this);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getInstance() {
        return INSTANCE;
    }
}
