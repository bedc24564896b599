/*
 * Initializes the crash-reporting SDK with its debug flag off, and the X5 web environment with no
 * callback. AppContext calls this only once the legal agreement has been stored.
 */
package com.renrenia.app.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class AppUtils {

    public static void initSdk(Context context) {

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);

        QbSdk.initX5Environment(context, null);
    }

}
