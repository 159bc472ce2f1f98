/*
 * Shows the camera preview on a full-screen SurfaceView and tries each preview frame as a QR code,
 * ending with the first code read. The camera is opened in onResume, or after the permission
 * prompt, and released in onPause. The surface holder arrives through the SurfaceHolder callbacks.
 * openCamera and surfaceCreated both attach the holder, so the preview gets its display whichever
 * of them runs first.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads an activation QR code from the camera's preview frames. BillingActivity starts it for a
 * result and gets RESULT_OK with the String extra "code".
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the prompt is interrupted, counts as refused and closes the
        // scanner without setting a result.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) finish();
        else openCamera();
    }

    private void openCamera() {
        // Guards against opening twice, since onResume and the permission callback can both reach
        // here.
        if (camera != null) return;
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // Attaches the saved holder if the surface already exists; while holder is still null,
        // surfaceCreated attaches it later.
        surfaceCreated(holder);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so onPreviewFrame stops being called with
            // this camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Assumes the default NV21 preview format, whose first width×height bytes are the
        // luminance plane that PlanarYUVLuminanceSource reads; the crop covers the whole frame,
        // unmirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("code", code));
            finish();
        } catch (Exception e) {
            // No code in this frame: wait for the next one.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        try {
            if (camera != null && holder != null) camera.setPreviewDisplay(holder);
        } catch (java.io.IOException ignored) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder keeps a later openCamera from attaching a destroyed surface.
        holder = null;
    }
}
