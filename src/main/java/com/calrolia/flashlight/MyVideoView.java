package com.calrolia.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview surface, inflated from camera_layout. Once its surface exists it opens the
 * camera, starts the preview on it and hands the camera to BigActivity, whose flash loop waits
 * for cameraReady.
 */
public class MyVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public volatile boolean cameraReady;
    private Camera camera;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            DebugLog.log("MyVideoView-setPreviewDisplay: " + e.getMessage());
        }
        camera.startPreview();
        BigActivity.getInstance().setCameraInstance(camera);
        cameraReady = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void releaseFlashCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
