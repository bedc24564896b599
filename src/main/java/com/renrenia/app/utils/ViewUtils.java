/*
 * File helpers: one picks a writable cache folder, the other finds the file name a URL points to
 * by opening an HTTP connection.
 */
package com.renrenia.app.utils;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class ViewUtils {

    public static File getParentFile(Context context) {
        // The external cache can be null when shared storage is not available, so the internal
        // cache dir is the fallback.
        File parentFile = context.getExternalCacheDir();
        if (parentFile == null) {
            parentFile = context.getCacheDir();
        }
        return parentFile;
    }

    /**
     * 获取指定 url 最终指向的文件名
     *
     * @param url
     * @return 文件名，失败时返回空字符串
     */
    public static String getUrlFileName(String url) {
        String fileName = "";
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(url);
            // The cast needs an http or https URL; other schemes throw ClassCastException, which
            // the catch turns into an empty result. This is network I/O, so on the main thread
            // Android throws NetworkOnMainThreadException and the result is also empty.
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // Takes the path and query of the URL the connection reports after connecting, then
            // decodes it, cuts the query and keeps the last segment. For example,
            // "/files/a%20b.pdf?v=2" decodes to "/files/a b.pdf?v=2", is cut to "/files/a b.pdf"
            // and gives "a b.pdf".
            String originalName = connection.getURL().getFile();
            if (originalName != null && originalName.length() > 0) {
                originalName = URLDecoder.decode(originalName, "UTF-8");
                int paramIndex = originalName.indexOf('?');
                if (paramIndex > 0) {
                    originalName = originalName.substring(0, paramIndex);
                }
                // A path that ends in '/' gives an empty name.
                fileName = originalName.substring(originalName.lastIndexOf('/') + 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs in finally, so the connection is closed on both success and failure.
                connection.disconnect();
            }
        }
        return fileName;
    }
}
