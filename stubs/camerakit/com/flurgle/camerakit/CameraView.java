// Stand-in for the camera view of the app's patched CameraKit (com.flurgle.camerakit, not served by any
// registry). A camera is a device: what the lens sees is the JPEG that its caller (a test, a run) hands to
// setScene; captureImage delivers that picture to the CameraListener while the camera is started.
package com.flurgle.camerakit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    /** The picture in front of the lens, handed in by the caller. */
    private static byte[] scene;

    private final Camera1 camera1;
    private CameraListener cameraListener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        camera1 = new Camera1(context);
    }

    public static void setScene(byte[] jpeg) {
        scene = jpeg;
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public Camera1 getmCameraImpl() {
        return camera1;
    }

    /** The screens use the front (selfie) camera. */
    public int getFacing() {
        return 1;
    }

    public void start() {
        camera1.start();
    }

    public void stop() {
        camera1.stop();
    }

    public void captureImage() {
        if (camera1.isStarted() && scene != null && cameraListener != null) {
            cameraListener.onPictureTaken(scene.clone());
        }
    }
}
