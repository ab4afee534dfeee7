// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// names of the SDK's settings file and keys.
package com.yc.pedometer.utils;

public class GlobalVariable {

    /** SharedPreferences file the SDK keeps its settings in. */
    public static final String SettingSP = "SettingSP";
    /** boolean in SettingSP: the band is connected. Written by the SDK on connect and disconnect. */
    public static final String BLE_CONNECTED_SP = "ble_connected";
}
