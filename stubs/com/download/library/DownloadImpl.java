/*
 * Stand-in for the download library (com.download.library, not served): only the members that
 * this app calls. An HTTP GET of the URL off the main thread into the target file; onStart on the
 * main thread once the response starts, with its type and length; onResult on the main thread with
 * the file's Uri, or with the failure; with the indicator on, a notification that shows the
 * file's progress and its end.
 */
package com.download.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImpl extends Extra {
    private static final String CHANNEL = "download";
    private static int nextId = 1;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadImpl with(Context context) {
        return new DownloadImpl(context);
    }

    public DownloadImpl target(File dir, String name) {
        file = new File(dir, name);
        return this;
    }

    /** true: an existing file of that name is kept and the download takes a new name. */
    public DownloadImpl setUniquePath(boolean uniquePath) {
        this.uniquePath = uniquePath;
        return this;
    }

    /** Downloads here never wait to ask about the network, so there is nothing to force. */
    public DownloadImpl setForceDownload(boolean force) {
        return this;
    }

    public DownloadImpl setEnableIndicator(boolean enableIndicator) {
        this.enableIndicator = enableIndicator;
        return this;
    }

    /** Progress is shown at each new percent, not once a second. */
    public DownloadImpl quickProgress() {
        quickProgress = true;
        return this;
    }

    public DownloadImpl url(String url) {
        this.url = url;
        return this;
    }

    public void enqueue(DownloadListenerAdapter listener) {
        File named = file;
        for (int i = 1; uniquePath && file.exists(); i++) {
            file = new File(named.getParentFile(), "(" + i + ")" + named.getName());
        }
        int id = nextId++;
        if (enableIndicator && Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        new Thread(() -> {
            Throwable failure = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                String mimetype = connection.getContentType();
                long length = connection.getContentLengthLong();
                String disposition = connection.getHeaderField("Content-Disposition");
                main.post(() -> listener.onStart(url, "", disposition, mimetype, length, this));
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0, shown = 0;
                    int shownPercent = -2;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = length > 0 ? (int) (done * 100 / length) : -1;
                        if (percent != shownPercent && percent < 100
                                && (quickProgress || SystemClock.uptimeMillis() - shown >= 1000)) {
                            shown = SystemClock.uptimeMillis();
                            shownPercent = percent;
                            notify(id, percent, false);
                        }
                    }
                }
            } catch (Throwable t) {
                failure = t;
            } finally {
                if (connection != null) connection.disconnect();
            }
            notify(id, 100, failure != null);
            Throwable result = failure;
            main.post(() -> listener.onResult(result, Uri.fromFile(file), url, this));
        }).start();
    }

    /** progress -1: unknown; 100: the end. */
    private void notify(int id, int progress, boolean failed) {
        if (!enableIndicator) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean end = progress == 100;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(end ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(file.getName())
                .setOnlyAlertOnce(true)
                .setOngoing(!end);
        if (failed) {
            builder.setContentText("下载失败");
        } else if (end) {
            builder.setContentText("下载完成");
        } else {
            builder.setProgress(100, Math.max(progress, 0), progress < 0);
        }
        manager.notify(id, builder.build());
    }
}
