/*
 * Drives the web page's scanQrCode call end to end under Robolectric. When the camera permission
 * is refused, the test expects only a toast. When it is granted, MainActivity starts
 * ScanQrCodeActivity, and the test feeds the scanner's camera a made-up preview frame that holds a
 * QR code. It then follows the decoded text back: first as the scanner's activity result, then to
 * the page as the reply to the callback id passed with the call.
 */
package com.renrenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrenia.app.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanQrCodeTest extends AppTest {

    @Test
    public void refusedCameraShowsToast() throws Exception {
        MainActivity main = startMain();
        call(webView(main), "scanQrCode", "{}", "cb_scan");
        // The shadow records the permission request that the call made. Its request code is then
        // echoed back with a denial to walk the refusal path.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机权限被禁止！", toast());
    }

    @Test
    public void scannedTextAnswersPage() throws Exception {
        // The permission is granted before the activity starts, so the call starts the scanner for
        // a result straight away instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain();
        WebView webView = webView(main);
        call(webView, "scanQrCode", "{}", "cb_scan");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanQrCodeActivity.class.getName(), started.getComponent().getClassName());

        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class, started).setup().get();
        // Reflection reaches the camera that the scanner view opened. The preview has to be
        // running already, or the frame fed below would never reach the decoder.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "scanView"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        String text = "https://app.example/order?id=42";
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int w = qr.getWidth(), h = qr.getHeight();
        // The preview size has to match the frame, because the decoder sizes the frame from the
        // camera's preview size. The 240 request gives a 240 by 240 matrix, but w and h are read
        // back from the matrix and not assumed.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        // The frame is NV21. Its first w*h bytes are luma (57600 for 240 by 240) and the next
        // w*h/2 are chroma (28800), so the whole frame is 86400 bytes. Filling it with 128 gives
        // neutral chroma; luma 0 marks a dark module and 255 a light one.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        // Decoding runs on its own thread, and its result is posted back to the main looper. The
        // loop therefore sleeps to let that thread work and idles to run the posted result, giving
        // up after 100 rounds of 50 ms, about 5 seconds.
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(scan.isFinishing());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(text, result.getStringExtra("result"));

        // The scanner's result is handed back as if it had returned to MainActivity. The reply to
        // the page is then expected to carry the callback id given to call as responseId and the
        // scanned text as responseData.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        pageFinished(webView);
        JSONObject response = sentToPage(webView);
        assertEquals("cb_scan", response.getString("responseId"));
        assertEquals(text, response.getString("responseData"));
    }
}
