/*
 * Chooses the base page host when the class loads, based on the fixed CURRENT_ENV. With PRODUCTION
 * set, BASE_HOST takes the production value and isDebug returns false.
 */
package com.renrenia.app.system;

/**
 * APP环境变量
 */
public class AppEnv {

    /**
     * Changing this constant is the only switch between the development and production hosts.
     */
    public static final Env CURRENT_ENV = Env.PRODUCTION;
    public static String BASE_HOST;
    public static final String LEGAL_URL = "https://app.example/page/7c15ab05-2d95-4bcc-8fff-069e74247f36";

    static {
        if (CURRENT_ENV == Env.DEVELOP) {
            BASE_HOST = "https://app-design.example/page/89a518d5-9225-4705-95e7-9a7ba694312c";
        } else {
            BASE_HOST = "https://app.example/home";
        }
    }

    public enum Env {
        DEVELOP, PRODUCTION
    }

    public static boolean isDebug() {
        return CURRENT_ENV == Env.DEVELOP;
    }
}
