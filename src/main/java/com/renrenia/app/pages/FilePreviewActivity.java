/*
 * Shows a local file inside a TbsReaderView. The path arrives as an intent extra in initData,
 * initView adds the reader to fill the container, and loadData opens the file or closes the page.
 * onDestroy stops the reader before the activity is torn down, and the title bar's left arrow
 * finishes the page.
 */
package com.renrenia.app.pages;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.renrenia.app.R;
import com.renrenia.app.system.AppConstants;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class FilePreviewActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    /**
     * Absolute path read from the intent extra keyed by AppConstants.Keys.FILE_PATH; it is null if
     * the caller sent none.
     */
    public String filePath;
    private TitleBar titleBar;
    private FrameLayout flContainer;
    private TbsReaderView tbsReaderView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_file_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        filePath = getIntent().getStringExtra(AppConstants.Keys.FILE_PATH);
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titleBar);
        flContainer = findViewById(R.id.flContainer);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setLeftIcon(R.drawable.bar_arrows_left_white);
        titleBar.setOnTitleBarListener(onTitleBarListener);
        // This activity is both the context and the reader callback; onCallBackAction ignores
        // every event.
        tbsReaderView = new TbsReaderView(this, this);
        flContainer.addView(tbsReaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The reader is given a temp directory on external storage; a failed mkdirs is only
        // logged, and the open still goes ahead.
        String tbsReaderTemp = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TbsReaderTemp";
        File tbsReaderTempFile = new File(tbsReaderTemp);
        if (!tbsReaderTempFile.exists()) {
            LogUtils.e("准备创建" + tbsReaderTemp + "！！");
            boolean mkdir = tbsReaderTempFile.mkdirs();
            if (!mkdir) {
                LogUtils.e("创建" + tbsReaderTemp + "失败！！！！！");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tbsReaderTemp);
        // preOpen checks the extension taken from the path; when it returns false, the user sees a
        // failure toast and the page closes instead of showing an empty reader.
        boolean openFileResult = tbsReaderView.preOpen(FileUtils.getFileExtension(filePath), false);
        if (openFileResult) {
            tbsReaderView.openFile(bundle);
        } else {
            ToastUtils.showShort("文件打开失败！");
            finish();
        }
    }

    @Override
    public void onDestroy() {

        if (tbsReaderView != null) {
            tbsReaderView.onStop();
        }
        super.onDestroy();

    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    private final OnTitleBarListener onTitleBarListener = new OnTitleBarListener() {
        @Override
        public void onLeftClick(View v) {
            finish();
        }

        @Override
        public void onTitleClick(View v) {

        }

        @Override
        public void onRightClick(View v) {

        }
    };

}
