// Stand-in for a Bluetooth LE meter (the devices themselves are not here): a named LE device with one GATT service
// and a notify characteristic, played through Robolectric's Bluetooth shadows. It shows itself to the LE scans
// running now, answers the app's connect, service discovery and descriptor write, keeps what the app writes, and
// sends the frames that its subclass builds from the reading the caller gives.
package com.zenmevel.stub.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class LeMeter {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;

    /** write may be null (a meter that only notifies) or the notify characteristic itself. */
    public LeMeter(String name, String mac, String serviceUuid, String notifyUuid, String writeUuid) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = characteristic(notifyUuid);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        if (writeUuid != null && !writeUuid.equals(notifyUuid)) {
            characteristic(writeUuid);
        }
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    private BluetoothGattCharacteristic characteristic(String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        return c;
    }

    /** The app called connectGatt: the link comes up a moment later, as a real one would. */
    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        shadowOf(newGatt).addDiscoverableService(service);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).getGattCallback()
                .onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Shows the meter to every LE scan that runs now. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[5 + name.length];
        advertisement[0] = 2;                               // flags: LE general discoverable, no BR/EDR
        advertisement[1] = 0x01;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (name.length + 1);        // complete local name
        advertisement[4] = 0x09;
        System.arraycopy(name, 0, advertisement, 5, name.length);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
        }
    }

    /** True once the app has turned on the meter's notifications. */
    public boolean listening() {
        byte[] value = notify.getDescriptor(CCCD).getValue();
        return gatt != null && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** The last command that the app wrote to the meter, or null. */
    public byte[] lastWrite() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** Notifies one frame. */
    public void send(byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    static byte[] bytes(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        return frame;
    }
}
