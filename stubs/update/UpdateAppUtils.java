/*
 * Stand-in for the update library (package update, not served): only the members that this app
 * calls. update() shows a dialog over the current activity with the title and the content; "now"
 * downloads the APK into the app's cache (through the download stand-in, with its notification)
 * and starts the system installer on it, "not now" closes the dialog. A forced update has no "not
 * now" and can't be cancelled. The dialog has one style, so the UI config changes nothing.
 */
package update;

import android.app.Activity;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.Extra;

import java.io.File;

import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private String apkUrl;
    private String title;
    private String content;
    private boolean force;

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.force = updateConfig.isForce();
        return this;
    }

    public void update() {
        Activity activity = ActivityUtils.getTopActivity();
        String url = apkUrl;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(!force)
                .setNegativeButton(force ? null : "暂不更新", null)
                .setPositiveButton("立即更新", (dialog, which) -> DownloadImpl.with(activity)
                        .target(activity.getCacheDir(), "update.apk")
                        .setUniquePath(false)
                        .setEnableIndicator(true)
                        .url(url)
                        .enqueue(new DownloadListenerAdapter() {
                            @Override
                            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                if (throwable == null) {
                                    AppUtils.installApp(new File(path.getPath()));
                                }
                                return false;
                            }
                        }))
                .show();
    }
}
