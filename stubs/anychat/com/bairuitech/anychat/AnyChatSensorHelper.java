// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat): the orientation-sensor helper
// that rotates captured video. Nothing is captured here, so it only holds its context.
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    private Context context;

    public void InitSensor(Context context) {
        this.context = context;
    }

    public void DestroySensor() {
        context = null;
    }
}
