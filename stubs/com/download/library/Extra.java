/*
 * Stand-in for the download library's Extra (com.download.library, not served): the settings of
 * one download, handed back to the listener with each event.
 */
package com.download.library;

import java.io.File;

public class Extra {
    protected String url;
    protected File file;
    protected boolean uniquePath = true;
    protected boolean enableIndicator;
    protected boolean quickProgress;
}
