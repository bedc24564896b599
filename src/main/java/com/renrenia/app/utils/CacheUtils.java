/*
 * Stores and reads the user's legal-agreement flag in the default SPUtils preferences under the
 * LEGAL_AGREE key.
 */
package com.renrenia.app.utils;

import com.blankj.utilcode.util.SPUtils;

import static com.renrenia.app.system.AppConstants.Keys.LEGAL_AGREE;

public class CacheUtils {

    public static void updateLegalAgree(boolean isUserAgree) {
        SPUtils.getInstance().put(LEGAL_AGREE, isUserAgree);
    }

    public static Boolean isLegalAgree() {
        // Reads false when the flag was never written, so a fresh install counts as not agreed.
        return SPUtils.getInstance().getBoolean(LEGAL_AGREE, false);
    }
}
