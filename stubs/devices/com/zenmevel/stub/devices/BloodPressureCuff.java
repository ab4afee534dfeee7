// Stand-in for the "Bluetooth BP" blood-pressure cuff (LE, FD FD frames on 0000fff1): see LeMeter.
package com.zenmevel.stub.devices;

import com.zenmevel.blood.content.ContentConfig;

public class BloodPressureCuff extends LeMeter {

    public BloodPressureCuff(String mac) {
        super("Bluetooth BP", mac, ContentConfig.BLOOD_SERVICE_01, ContentConfig.BLOOD_CHARACTER_01,
                ContentConfig.BLOOD_CHARACTER_02);
    }

    /** A measurement: the start frame, then the result (mmHg, beats a minute). */
    public void measure(int shrink, int diastole, int pulse) {
        send(bytes(0xFD, 0xFD, 0x06, 0x0D, 0x0A));
        send(bytes(0xFD, 0xFD, 0xFC, shrink, diastole, pulse, 0x0D, 0x0A));
    }
}
