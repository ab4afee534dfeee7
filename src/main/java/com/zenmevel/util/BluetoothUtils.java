/*
 * Static checks around the default Bluetooth adapter: whether one exists, whether it is on, and a
 * request to switch it on. A missing adapter makes each method return false.
 */
package com.zenmevel.util;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙工具类
 */
public class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * 设备是否支持蓝牙
     */
    public static boolean isBluetoothSupported() {
        // A null default adapter means the device has no Bluetooth hardware.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 打开蓝牙，返回是否成功发起
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // enable() returning true means turning on has started, not that it has finished. The
        // adapter comes on asynchronously, so isBluetoothEnabled may still be false right after
        // this call.
        return adapter != null && adapter.enable();
    }
}
