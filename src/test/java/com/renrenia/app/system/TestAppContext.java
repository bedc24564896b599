/*
 * Resets utilcode state left by earlier tests before the app's own start-up runs.
 */
package com.renrenia.app.system;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric runs this in place of AppContext, and runs every test in one process. Each test's
 * application starts as in a new process: utilcode, which utilcode's provider starts on Android
 * before onCreate, starts with it, and keeps no preferences of an earlier test's application.
 */
public class TestAppContext extends AppContext {
    @Override
    public void onCreate() {
        // The map is cleared first, so SPUtils instances made for an earlier test's application
        // are not reused.
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        Utils.init(this);
        // super.onCreate runs last, so AppContext finds utilcode already initialised.
        super.onCreate();
    }
}
