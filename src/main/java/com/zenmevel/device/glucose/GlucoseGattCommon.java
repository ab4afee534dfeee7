/*
 * Adds a glucose-reading listener to the shared GattCommon connection code; subclasses build the
 * callback and report readings through it.
 */
package com.zenmevel.device.glucose;

import android.content.Context;

import com.zenmevel.device.GattCommon;

public abstract class GlucoseGattCommon extends GattCommon {

    /**
     * Starts null; readings are dropped while it stays null.
     */
    OnGlucometerListener glucometerListener;

    public GlucoseGattCommon(Context context) {
        super(context);
    }

    /**
     * 设置血糖仪监听
     */
    public void setGlucometerListener(OnGlucometerListener listener) {
        glucometerListener = listener;
    }

    public interface OnGlucometerListener {
        void countDown(int progress);

        void error(String errorMsg);

        void acquireGlucometer(float glucometer);
    }
}
