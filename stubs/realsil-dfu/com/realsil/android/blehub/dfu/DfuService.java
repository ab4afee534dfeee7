// Stand-in for the Realtek OTA SDK's firmware-update service (vendor SDK of a device, not served by
// any registry): the members that the app's DeviceScanCallback, DfuHandler and OtaThread use. No
// band firmware can be had here, so every transfer step ends in DfuException and finishOta reports
// its error number through notifyState.
package com.realsil.android.blehub.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class DfuService {

    static final String TAG = "DfuService";
    /** State codes passed to notifyState. */
    static final int STATE_ERROR = 5;
    /** Error number: no firmware image is available. */
    static final int ERROR_NO_IMAGE = 1;

    static byte[] resetCommand = new byte[1];

    boolean isScanning;
    boolean isScanTheDevice;
    boolean otaRunning;
    final Object scanLock = new Object();
    String targetAddress;
    String deviceName;
    String deviceAddress;
    OtaThread otaThread;
    int otaType;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic writeCharacteristic;
    /** The last state and its argument, for a run to see. */
    int lastState;
    int lastStateArg;

    static String Bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static void setScanning(DfuService service, boolean scanning) {
        service.isScanning = scanning;
    }

    static void recoverFromError(DfuService service, BluetoothGatt gatt, int errorNumber) {
        service.cleanup();
    }

    static void sendCommand(DfuService service, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                            byte[] command) throws DfuException {
        if (gatt == null || characteristic == null) {
            throw new DfuException("not connected", ERROR_NO_IMAGE);
        }
        characteristic.setValue(command);
        gatt.writeCharacteristic(characteristic);
    }

    static void finishOta(DfuService service, int errorNumber) {
        service.notifyState(STATE_ERROR, errorNumber);
    }

    void prepareOta() throws DfuException {
        deviceAddress = targetAddress;
    }

    void startTransfer() throws DfuException {
        otaRunning = true;
    }

    void runOta() throws DfuException {
        throw new DfuException("no firmware image", ERROR_NO_IMAGE);
    }

    void cleanup() {
        gatt = null;
        writeCharacteristic = null;
    }

    void notifyState(int state, int arg) {
        lastState = state;
        lastStateArg = arg;
    }
}
