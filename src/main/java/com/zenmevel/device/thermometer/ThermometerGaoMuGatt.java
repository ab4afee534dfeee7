/*
 * Connects to a Bluetooth LE thermometer and delivers each decoded temperature to an
 * OnThermometerListener. Control runs through the GATT callback: a successful connection reports
 * CONNECTED to gattListener and starts service discovery. onServicesDiscovered caches the services
 * and calls StartReceiveData, which on a worker thread enables notifications on
 * THER_BF_CHARACTER_01 through its THER_DESCRIPTOR_01 descriptor. onCharacteristicChanged then
 * turns every 4-byte notification into a reading. A failed status or a disconnect sets the
 * inherited bnadType to CONNECTION_BREAK, informs gattListener and closes; this device path
 * reports readings only, never error messages.
 */
package com.zenmevel.device.thermometer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenmevel.constant.drive.DeviceCommandConstant;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.UUID;

/**
 * 体温 ble Gatt
 */
public class ThermometerGaoMuGatt extends ThermometerGattCommon {

    public ThermometerGaoMuGatt(Context context) {
        super(context);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // Each call builds a fresh callback; apart from connection handling, discovery and
        // notification decoding, its methods only log.
        return new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);

                // A non-success status is treated as a break no matter what newState is, and the
                // connection is closed.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        // 此时已经和配对的设备保持连接
                        bnadType = CONNECTED;
                        // The listener is optional; bnadType is updated even when no listener is
                        // set.
                        if (gattListener != null)
                            gattListener.state(bnadType);

                        // 发现蓝牙服务，成功发现服务后才可以调用API(如readCharacteristic、
                        // writeCharacteristic等)
                        gatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                        bnadType = CONNECTION_BREAK;
                        if (gattListener != null)
                            gattListener.state(bnadType);
                        ThermometerGaoMuGatt.this.close();
                    } else {
                        // Any other newState only closes, without changing bnadType or informing
                        // the listener.
                        ThermometerGaoMuGatt.this.close();
                    }
                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    bnadType = CONNECTION_BREAK;
                    if (gattListener != null)
                        gattListener.state(bnadType);
                    ThermometerGaoMuGatt.this.close();
                }
            }

            // 发现服务后(BluetoothGatt.discoverServices()), 回调
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);

                // Runs regardless of the discovery status; the services are cached in mServiceList
                // before notifications are requested.
                mServiceList = gatt.getServices();
                StartReceiveData();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Read results are logged only and do not reach the thermometer listener.
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----"
                        + HexStringUtils.bcd2Str16(data));

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue();

                LogUtil.i("蓝牙-->onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" +
                        HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();

                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" +
                        HexStringUtils.bcd2Str16(data));

                // Only notifications from the thermometer characteristic with exactly 4 bytes are
                // decoded; everything else is logged and ignored.
                if (DeviceCommandConstant.THER_BF_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    if (data.length == 4) {//数据长度需要判断
                        // Bytes 1 and 2 form the reading, high byte first; bytes 0 and 3 of the
                        // frame are not used.
                        byte[] re = new byte[2];
                        re[0] = data[1];
                        re[1] = data[2];
                        String result = HexStringUtils.bytes2HexString(re);
                        LogUtil.i("蓝牙-->体温：" + data[1] + "--" + data[2] + "--" + result);

                        // The two bytes as hex text are read as one base-16 number and divided by
                        // 10: if the text is 016D, parseInt gives 365 and the reading is 36.5.
                        float thermometer = (float) Integer.parseInt(result, 16) / 10f;
                        thermometerListener.acquireThermometer(thermometer);
                    }
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                byte[] data = descriptor.getValue();
                LogUtil.i("蓝牙-->onDescriptorRead 读取 uuid:" + HexStringUtils.bcd2Str16(data) + "----" + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                byte[] data = descriptor.getValue();
                LogUtil.i("蓝牙-->onDescriptorWrite 写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);

                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                // Only logs; no state changes and no listener call come from this write.
                if (DeviceCommandConstant.THER_BF_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    LogUtil.i("启动接收数据成功");
                }
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                LogUtil.i("蓝牙-->onReliableWriteCompleted----" + status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                LogUtil.i("蓝牙-->onReadRemoteRssi----" + status + "---" + rssi);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                LogUtil.i("蓝牙-->onMtuChanged----" + status + "---" + mtu);
            }
        };
    }

    /**
     * Enables notifications in two needed steps: setCharacteristicNotification makes Android
     * deliver onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the descriptor
     * asks the device to send them. It depends on discovery having finished, which is why
     * onServicesDiscovered calls it, and the work runs on a new thread so the callback returns at
     * once.
     */
    private void StartReceiveData() {
        LogUtil.i("蓝牙-->启动接收数据");

        new Thread() {
            @Override
            public void run() {
                super.run();

                BluetoothGattService Service = bluetoothGatt.getService(UUID
                        .fromString(DeviceCommandConstant.THER_BF_SERVICE_01));
                // If the service or characteristic is missing, the thread logs and stops, so
                // notifications stay off while the connection remains open.
                if (Service == null) {
                    LogUtil.i("蓝牙-->service not found");
                    return;
                }
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID
                        .fromString(DeviceCommandConstant.THER_BF_CHARACTER_01));
                if (characteristic == null) {
                    LogUtil.i("蓝牙-->characteristic not found");
                    return;
                }

                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID
                        .fromString(DeviceCommandConstant.THER_DESCRIPTOR_01));

                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The returned flag only tells whether the write was started; its completion is
                // reported in onDescriptorWrite.
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" +
                        HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" +
                        dp.getUuid());

            }
        }.start();
    }
}
