// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): a device found by
// Bong.startLeScan.
package com.dalrerel.ble.scan;

public class BleDevice {

    public String name;
    public String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }
}
