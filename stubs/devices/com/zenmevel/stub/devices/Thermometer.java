// Stand-in for the "Thermometer" LE thermometer (8-byte frames 1A 01, tenths of a degree at bytes 4-5): see LeMeter.
package com.zenmevel.stub.devices;

import com.zenmevel.constant.drive.DeviceCommandConstant;

public class Thermometer extends LeMeter {

    public Thermometer(String mac) {
        super("Thermometer", mac, DeviceCommandConstant.THER_SERVICE_01, DeviceCommandConstant.THER_CHARACTER_01, null);
    }

    /** A body temperature in °C. */
    public void measure(float celsius) {
        int tenths = Math.round(celsius * 10);
        send(bytes(0x00, 0x00, 0x1A, 0x01, tenths >> 8, tenths & 0xFF, 0x00, 0x00));
    }
}
