/*
 * Hosts the main web page and carries out the native actions its scripts ask for. Each
 * IWebsiteMethod call gets a JSON string, reads its fields with JsonUtils.getString, and changes
 * the title bar or status bar, starts downloads, the dialer or the scanner, or opens other pages.
 * WebMethodPresenter, built on the bridge web view in initView, sends scan results back to the
 * page. On launch, a legal dialog must be accepted before the SDKs are set up here. The back key
 * is offered to the web view helper first and then drives a two-press exit.
 */
package com.renrenia.app.pages;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.Extra;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.renrenia.app.R;
import com.renrenia.app.business.IWebsiteMethod;
import com.renrenia.app.dialog.LegalDialog;
import com.renrenia.app.dispatcher.ActResultRequest;
import com.renrenia.app.system.AppConstants;
import com.renrenia.app.system.AppEnv;
import com.renrenia.app.utils.AppUtils;
import com.renrenia.app.utils.CacheUtils;
import com.renrenia.app.utils.ViewUtils;
import com.renrenia.app.web.WebMethodPresenter;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class MainActivity extends TitleWebViewActivity implements IWebsiteMethod, QbSdk.PreInitCallback {

    /**
     * Created in initView after super has set up the bridge web view, so it is already set when
     * any scan result comes back.
     */
    private WebMethodPresenter webMethodPresenter;
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        webMethodPresenter = new WebMethodPresenter(getBridgeWebView(), this);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        // Checked on every launch, so the dialog keeps appearing until the user agrees once.
        if (!CacheUtils.isLegalAgree()) {
            showLegalDialog();
        }
    }

    @Override
    public String getUrl() {
        return AppEnv.BASE_HOST;
    }

    @Override
    public void showToast(String value) {
        String message = JsonUtils.getString(value, "message");
        ToastUtils.showShort(message);
    }

    @Override
    public void setToolbarTitle(String value) {
        String title = JsonUtils.getString(value, "title");
        titleBar.setTitle(title);
    }

    @Override
    public void setToolbarTitleColor(String value) {
        String color = JsonUtils.getString(value, "color");
        // The left arrow is swapped only when one is shown: white for "#ffffff" in any case, black
        // only for the exact string "#000000". Any other color keeps the current icon.
        if (!TextUtils.isEmpty(color)) {
            titleBar.setTitleColor(Color.parseColor(color));
            if (titleBar.getLeftIcon() != null) {
                if (TextUtils.equals(color.toLowerCase(), "#ffffff")) {
                    titleBar.setLeftIcon(R.drawable.bar_arrows_left_white);
                } else if (TextUtils.equals(color, "#000000")) {
                    titleBar.setLeftIcon(R.drawable.bar_arrows_left_black);
                }
            }
        } else {
            // An empty or missing color logs the raw payload and falls back to colorPrimary.
            LogUtils.e("setToolbarTitleColor" + value);
            titleBar.setTitleColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));
        }
    }

    @Override
    public void showLeftBack(String value) {
        LogUtils.e("showLeftBack" + value);
        String visibility = JsonUtils.getString(value, "visibility");
        // Only the exact values "NO" and "YES" act; anything else leaves the arrow as it is.
        if (TextUtils.equals("NO", visibility)){
            titleBar.setLeftIcon(null);
        } else if (TextUtils.equals("YES", visibility)){
            titleBar.setLeftIcon(R.drawable.bar_arrows_left_black);
        }
    }

    @Override
    public void setToolbarColor(String value) {
        String color = JsonUtils.getString(value, "color");
        // The status bar and the title bar get the same color, so white here also switches the
        // status bar to dark text; an empty color changes nothing.
        if (!TextUtils.isEmpty(color)) {
            initImmersionBar(MainActivity.this, color);
            titleBar.setBackgroundColor(Color.parseColor(color));
        }
    }

    @Override
    public void checkUpdate(String value) {
        String description = JsonUtils.getString(value, "description");
        String version = JsonUtils.getString(value, "version");
        String osType = JsonUtils.getString(value, "osType");
        String downloadUrl = JsonUtils.getString(value, "downloadUrl");
        String title = JsonUtils.getString(value, "title");
        String isForce = JsonUtils.getString(value, "isForce");

        // Only an "ANDROID" payload with a download URL starts an update; other platforms or an
        // empty URL return without any message.
        if (TextUtils.equals(osType, "ANDROID")) {
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            List<String> permissions = new ArrayList<>();
            // Above Q the update asks for all-files access; on Q and below it asks for the
            // separate write and read storage permissions, the same split downloadFile uses.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                permissions.add(Permission.MANAGE_EXTERNAL_STORAGE);
            } else {
                permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Permission.READ_EXTERNAL_STORAGE);
            }
            XXPermissions.with(this)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            UiConfig uiConfig = new UiConfig();
                            uiConfig.setUiType("SIMPLE");
                            UpdateConfig updateConfig = new UpdateConfig();
                            // Only "YES" makes the update forced; a missing or other value leaves
                            // it optional.
                            updateConfig.setForce(TextUtils.equals("YES", isForce));
                            UpdateAppUtils
                                    .getInstance()
                                    .apkUrl(downloadUrl)
                                    .updateTitle(title)
                                    .updateContent(description)
                                    .uiConfig(uiConfig)
                                    .updateConfig(updateConfig)
                                    .update();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            ToastUtils.showShort("访问存储卡权限被禁止！");
                        }
                    });
        }
    }

    @Override
    public void scanQrCode(String value) {
        XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent scanIntent = new Intent(MainActivity.this, ScanQrCodeActivity.class);
                        // Each scan builds a new ActResultRequest, which reuses the activity's
                        // dispatcher fragment, so the result arrives in this lambda without an
                        // onActivityResult override.
                        new ActResultRequest(MainActivity.this).startForResult(scanIntent, (resultCode, data) -> {
                            // A cancelled scan, or one with no data, sends nothing back to the
                            // page; a success passes the "result" extra set by ScanQrCodeActivity
                            // to invokeJsCallback.
                            if (resultCode == RESULT_OK && data != null) {
                                String result = data.getStringExtra("result");
                                webMethodPresenter.invokeJsCallback(result);
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShort("相机权限被禁止！");
                    }
                });
    }

    @Override
    public void tel(String value) {
        LogUtils.e("payload -- " + value);
        String phone = JsonUtils.getString(value, "phone");
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed;
            // an empty phone is ignored.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    @Override
    public void downloadFile(String value) {
        // Plain download: it shows toasts at start and end, and the listener's result is whatever
        // DownloadListenerAdapter returns.
        downloadFile(value, new DownloadListenerAdapter() {
            @Override
            public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                ToastUtils.showShort("正在下载，请在通知栏查看进度");
            }
            @Override
            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                if (throwable != null) {
                    ToastUtils.showShort("文件下载失败");
                    return super.onResult(throwable, path, url, extra);
                }
                // On success the path is used only to log the saved file's size.
                LogUtils.e(" path:" + path + " url:" + url + " length:" + new File(path.getPath()).length());
                ToastUtils.showShort("文件下载完成");
                return super.onResult(throwable, path, url, extra);
            }
        });
    }

    /**
     * Shared by downloadFile and previewFile, which differ only in the listener; an empty fileUrl
     * stops with a toast before any permission prompt.
     */
    public void downloadFile(String value, DownloadListenerAdapter downloadListener) {
        String fileUrl = JsonUtils.getString(value, "fileUrl");
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtils.showShort("下载链接为空");
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissions.add(Permission.MANAGE_EXTERNAL_STORAGE);
        } else {
            permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Permission.READ_EXTERNAL_STORAGE);
        }

        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The target directory and file name come from ViewUtils, and
                        // setUniquePath(false) and setForceDownload(true) are passed to the
                        // download library. The enabled indicator is the notification that the
                        // start toast points to.
                        DownloadImpl.with(getApplicationContext())
                                .target(ViewUtils.getParentFile(getApplication()), ViewUtils.getUrlFileName(fileUrl))
                                .setUniquePath(false)
                                .setForceDownload(true)
                                .setEnableIndicator(true)
                                .quickProgress()
                                .url(fileUrl)
                                .enqueue(downloadListener);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShort("访问存储卡权限被禁止！");
                    }
                });

    }

    @Override
    public void previewFile(String value) {
        downloadFile(value, new DownloadListenerAdapter() {
            @Override
            public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                ToastUtils.showShort("正在下载，请稍候");
            }

            @Override
            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                if (throwable != null) {
                    ToastUtils.showShort("抱歉，打开文件失败");
                    return super.onResult(throwable, path, url, extra);
                }
                LogUtils.e(" path:" + path + " url:" + url + " length:" + new File(path.getPath()).length());
                // The downloaded file's absolute path is both checked by QbSdk.canOpenFile and
                // handed to FilePreviewActivity under the key that activity reads.
                String filePath = new File(path.getPath()).getAbsolutePath();
                // canOpenFile answers through a callback, so onResult returns below without
                // waiting for it; the preview page starts only if the answer is true.
                QbSdk.canOpenFile(MainActivity.this, filePath, canOpen -> {
                    if (!canOpen) {
                        ToastUtils.showShort("抱歉，打开文件失败");
                    } else {
                        Intent intent = new Intent(MainActivity.this, FilePreviewActivity.class);
                        intent.putExtra(AppConstants.Keys.FILE_PATH, filePath);
                        startActivity(intent);
                    }
                });
                return super.onResult(throwable, path, url, extra);
            }
        });

    }

    @Override
    public void openWebView(String value) {
        String url = JsonUtils.getString(value, "url");
        // Opens the URL in WebPageActivity with an empty title.
        openH5Activity("", url);
    }

    /**
     * Both QbSdk.PreInitCallback methods only log.
     */
    @Override
    public void onCoreInitFinished() {
        LogUtils.e("onCoreInitFinished");
    }

    @Override
    public void onViewInitFinished(boolean isX5Core) {
        LogUtils.e("onViewInitFinished,isX5Core =" + isX5Core);
    }

    public void showLegalDialog() {
        LegalDialog legalDialog = LegalDialog.newInstance();
        legalDialog.setOnLegalClickListener((title, url) -> openH5Activity(title, url));
        // Agreeing stores the choice and calls AppUtils.initSdk right after consent; declining
        // closes the activity. setCancelable(false) below keeps the dialog from being dismissed
        // any other way.
        legalDialog.setOnButtonClickListener((dialog, isAgree) -> {
            dialog.dismiss();
            if (isAgree) {
                CacheUtils.updateLegalAgree(true);
                AppUtils.initSdk(getApplication());
            } else {
                finish();
            }
        });
        legalDialog.setCancelable(false);
        legalDialog.show(getSupportFragmentManager());
    }

    public void openH5Activity(String title, String url) {
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra(AppConstants.Keys.TITLE, title);
        intent.putExtra(AppConstants.Keys.URL, url);
        startActivity(intent);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled, and handleGoBack's result tells the view
        // whether it was consumed; every other key falls through with false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 返回键退回
                return handleGoBack();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view helper gets the key first; only a back press it does not consume reaches
        // exitApp, with a 2000 ms window.
        if (webViewHelper.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitApp(2000);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long firstClickTime;
    private void exitApp(long intervalMillis) {
        long currentTime = System.currentTimeMillis();
        // With a 2000 ms window, a press at 10000 ms shows the toast and records 10000. A press at
        // 11500 (a gap of 1500) then finishes and exits the process, while one at 12500 (a gap of
        // 2500) would show the toast again and record 12500.
        if (currentTime - firstClickTime >= intervalMillis) {
            ToastUtils.showShort("再按一次退出程序");
            firstClickTime = currentTime;
        } else {
            finish();
            System.exit(0);
        }
    }
}
