/*
 * Holds string keys shared by intent extras and stored preferences, such as the page title and URL
 * for WebPageActivity and the legal-agreement flag.
 */
package com.renrenia.app.system;

public class AppConstants {

    public static class Keys {


        public static final String FILE_PATH = "FILE_PATH";

        public static final String LEGAL_AGREE = "LEGAL_AGREE";

        public static final String TITLE = "TITLE";
        public static final String URL= "URL";
    }

}
