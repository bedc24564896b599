/*
 * Scans a QR code with a ZXingView and returns the text to the starting activity. The camera and
 * spotting start in every onStart, the first decoded code is sent back as the "result" extra with
 * RESULT_OK, and the page closes. onStop stops the camera and onDestroy hides and destroys the
 * view, so each return to the foreground starts scanning again.
 */
package com.renrenia.app.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bingoogolapple.qrcode.core.CameraPreview;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.renrenia.app.R;

import java.lang.reflect.Field;

public class ScanQrCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZXingView scanView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        scanView = findViewById(R.id.scanView);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // This activity receives decode results and camera errors; a camera error is only logged,
        // so the page stays open without a result.
        scanView.setDelegate(this);
        scanView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // findViews runs in onCreate, before onStart, so this returns only if the layout has no
        // scanView.
        if (scanView == null) {
            return;
        }
        try {
            // Reads the private mCameraPreview field declared on the superclass of the view's
            // runtime class and sets its mSurfaceCreated flag to true before startCamera. If
            // either field is absent, the exception is printed and the camera is started anyway.
            Field cameraPreview = scanView.getClass().getSuperclass().getDeclaredField("mCameraPreview");
            cameraPreview.setAccessible(true);
            CameraPreview preview = (CameraPreview) cameraPreview.get(scanView);

            Field surfaceCreated = preview.getClass().getDeclaredField("mSurfaceCreated");
            surfaceCreated.setAccessible(true);
            surfaceCreated.set(preview, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scanView.setVisibility(View.VISIBLE);
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibrates for 200 ms, then finishes, so one launch returns at most one code.
        VibrateUtils.vibrate(200);
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean dark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtils.e("打开相机出错");
    }

    @Override
    public void onStop() {
        if (scanView != null) {
            scanView.stopCamera();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (scanView != null) {
            scanView.setVisibility(View.GONE);
            scanView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
