/*
 * Watches BLE scan results for a DfuService until the target device appears. A result is dropped
 * once scanning has stopped or when its record is under 31 bytes. Otherwise bytes 25 to 30 are
 * formatted as a colon-separated address and compared with targetAddress, and a device named
 * "BeeTgt" also matches. On a match, the device's name and address go to the service, scanning
 * stops, and isScanTheDevice is set and announced on scanLock.
 */
package com.realsil.android.blehub.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Arrays;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    final DfuService service;
    DeviceScanCallback(DfuService dfuservice) {
        service = dfuservice;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte scanRecord[]) {
        if(!service.isScanning) {
            Log.e(DfuService.TAG, "is already stop the le scan, do not do anything");
            return;
        }

        // Ensures the copy below can read up to index 30.
        if (scanRecord.length < 31) {
            Log.e(DfuService.TAG, "the scan data is not right, do nothing");
            return;
        }
        Log.d(DfuService.TAG, (new StringBuilder("onLeScan() - scanRecord data is : ")).append(Arrays.toString(scanRecord)).toString());

        byte mac[] = new byte[6];
        System.arraycopy(scanRecord, 25, mac, 0, 6);

        // Format the 12 hex digits as XX:XX:XX:XX:XX:XX
        char[] macStr = DfuService.Bytes2HexString(mac).toCharArray();
        char out[] = new char[17];
        // j indexes the hex digits, and every third slot (i = 2, 5, 8, 11, 14) gets ':'. The 12
        // digits fill the remaining 12 slots, so "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6".
        for(int j = 0, i = 0; i < 17; i++) {
            if((i + 1) % 3 == 0)
                out[i] = ':';
            else
                out[i] = macStr[j++];
        }

        Log.d(DfuService.TAG, (new StringBuilder("onLeScan() -  mDeviceAddress = ")).append(service.targetAddress).append(" manufacturerDataAddress = ").append(String.valueOf(out)).toString());
        Log.d(DfuService.TAG, (new StringBuilder("onLeScan() - name = ")).append(bluetoothDevice.getName()).toString());

        if(!String.valueOf(out).toUpperCase().equals(service.targetAddress)) {
            if(!"BeeTgt".equals(bluetoothDevice.getName()))
                return;
        }

        service.deviceName = bluetoothDevice.getName();
        service.deviceAddress = bluetoothDevice.getAddress();
        if(service.isScanning)
            DfuService.setScanning(service, false);
        Log.d(DfuService.TAG, (new StringBuilder("onLeScan() - get BeeTgt device:")).append(service.deviceAddress).toString());
        synchronized(service.scanLock) {
            service.isScanTheDevice = true;
            service.scanLock.notifyAll();
        }
    }
}
