// Stand-in for the "BJYC" glucometer (LE, 13-byte frames, value in tenths of mmol/L at byte 10): see LeMeter.
package com.zenmevel.stub.devices;

import com.zenmevel.constant.drive.DeviceCommandConstant;

public class GlucoseMeter extends LeMeter {

    public GlucoseMeter(String mac) {
        super("BJYC", mac, DeviceCommandConstant.BJYC_SERVICE_01, DeviceCommandConstant.BJYC_CHARACTER_01, null);
    }

    /** A reading in mmol/L (one decimal, below 25.6). */
    public void measure(float mmol) {
        byte[] frame = new byte[13];
        frame[10] = (byte) Math.round(mmol * 10);
        send(frame);
    }
}
