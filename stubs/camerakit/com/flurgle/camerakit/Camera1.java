// Stand-in for the patched CameraKit's camera engine (com.flurgle.camerakit, not served). It opens only with
// the CAMERA permission and tells its listener whether it could; it sends no preview frames for face
// detection (the platform's FaceDetector does not run here), so pictures come from CameraView.captureImage.
package com.flurgle.camerakit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class Camera1 {

    public interface CallCameraListener {
        void isCameraPermission(boolean isPermission);
    }

    public interface CallFaceListener {
        void finishCallFace(byte[] jpegFrame);
    }

    private final Context context;
    private CallCameraListener listener;
    private CallFaceListener callFaceListener;
    private boolean started;

    Camera1(Context context) {
        this.context = context;
    }

    public void setListener(CallCameraListener listener) {
        this.listener = listener;
    }

    public void setCallFaceListener(CallFaceListener callFaceListener) {
        this.callFaceListener = callFaceListener;
    }

    void start() {
        started = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (listener != null) {
            listener.isCameraPermission(started);
        }
    }

    void stop() {
        started = false;
    }

    boolean isStarted() {
        return started;
    }
}
