// Stand-in for CameraKit's camera callback (com.flurgle.camerakit, not served): receives the JPEG of a capture.
package com.flurgle.camerakit;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
