// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat): the camera helper that drives
// capture through the local preview surface. It keeps the chosen camera; no frames are captured.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    private Context context;
    private int cameraIndex;

    public void SetContext(Context context) {
        this.context = context;
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void SelectVideoCapture(int index) {
        cameraIndex = index;
    }

    public void SwitchCamera() {
        int number = GetCameraNumber();
        cameraIndex = number == 0 ? 0 : (cameraIndex + 1) % number;
    }

    public void setCameraDisplayOrientation() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
