/*
 * Base for the thermometer device classes, adding to GattCommon one listener field through which
 * subclasses deliver a float reading or an error text; setting it again replaces the previous
 * listener.
 */
package com.zenmevel.device.thermometer;

import android.content.Context;

import com.zenmevel.device.GattCommon;

/**
 * 体温测量设备通用的Gatt
 */
public abstract class ThermometerGattCommon extends GattCommon {

    protected OnThermometerListener thermometerListener;

    public void setThermometerListener(OnThermometerListener thermometerListener) {
        this.thermometerListener = thermometerListener;
    }


    public interface OnThermometerListener {

        void acquireThermometer(float temperature);

        void error(String msg);
    }


    public ThermometerGattCommon(Context context) {
        super(context);
    }


}
