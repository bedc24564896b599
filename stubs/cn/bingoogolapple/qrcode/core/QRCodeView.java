/*
 * Stand-in for the scanner library's QRCodeView (cn.bingoogolapple.qrcode, not served): only the
 * members that this app calls. It opens the device camera and shows its preview; while spotting,
 * it frames the scan area and decodes preview frames off the main thread, handing the first code's
 * text to the delegate. A camera that won't open goes to the delegate too. Ambient brightness is
 * not measured here, so the delegate never hears of it.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {
    protected CameraPreview mCameraPreview;
    protected Camera mCamera;
    protected Delegate mDelegate;
    private boolean mSpotting = false;
    private boolean mDecoding = false;
    private final Paint mRectPaint = new Paint();

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraPreview = new CameraPreview(context);
        addView(mCameraPreview, new LayoutParams(-1, -1));
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mRectPaint.setColor(0xff1e88e5);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        mCamera.setPreviewCallback(this);
        mCameraPreview.setCamera(mCamera);
    }

    public void startSpotAndShowRect() {
        mSpotting = true;
        startCamera();
        invalidate();
    }

    public void stopCamera() {
        mSpotting = false;
        if (mCamera != null) {
            mCameraPreview.stopCameraPreview();
            mCamera.setPreviewCallback(null);
            mCameraPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSpotting) {
            // Only a plain square, two thirds of the shorter side, is drawn here. The library's
            // QRCodeView draws its scan box with its own view, including corners and a scan line.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotting || mDecoding || data == null) return;
        mDecoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(() -> {
            String result = processData(data, size.width, size.height);
            post(() -> onFrameDecoded(result));
        }).start();
    }

    private void onFrameDecoded(String result) {
        mDecoding = false;
        if (mSpotting && mDelegate != null && result != null) {
            mSpotting = false;
            invalidate();
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * Decodes one NV21 preview frame; null when it holds no code.
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
