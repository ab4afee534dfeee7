// Stand-in for a Bong wristband within reach of the phone (a device): it advertises itself to the LE scans
// that are running, through Robolectric's Bluetooth shadows, and answers the Bong SDK stand-in as
// com.dalrerel.sdk.BongBand with the readings its caller gives.
package com.zenmevel.stub.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.dalrerel.sdk.BongBand;

import static org.robolectric.Shadows.shadowOf;

public class BongWristband {

    /** Puts the band within reach and reports it to each running LE scan; returns its SDK side. */
    public static BongBand appear(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        BongBand band = BongBand.add(mac, name);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        return band;
    }
}
