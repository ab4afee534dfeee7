/*
 * Reads glucose values from a meter over Bluetooth LE and hands them to glucometerListener. The
 * connection callback reports state through the inherited bnadType and gattListener and then
 * starts service discovery. Once services are found, startReceiveData subscribes to
 * BJYC_CHARACTER_01 on a worker thread. Each notification from that characteristic is then checked
 * for a 13-byte frame and decoded. The inherited bluetoothGatt and mServiceList are shared between
 * the callback and that thread.
 */
package com.zenmevel.device.glucose;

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
 * 血糖仪
 */

public class GlucometerYCGatt extends GlucoseGattCommon {

    public GlucometerYCGatt(Context context) {
        super(context);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // The returned callback receives every GATT event for this device; connection, discovery,
        // characteristic-change and descriptor-write events drive the flow, and the rest only log.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { //这里是一个CallBack
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);
                // A non-success status skips the switch and is treated as a broken connection
                // whatever newState holds.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    //连接成功
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                            bnadType = CONNECTED;
                            if (gattListener != null) {
                                gattListener.state(bnadType);
                            }
                            // startReceiveData depends on the discovered services, so discovery is
                            // requested here and receiving begins only in onServicesDiscovered.
                            gatt.discoverServices();
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                            bnadType = CONNECTION_BREAK;
                            if (gattListener != null) {
                                gattListener.state(bnadType);
                            }
                            close();
                            break;
                        // Intermediate states close the connection but leave bnadType and the
                        // listener untouched.
                        default:
                            close();
                            break;
                    }
                } else {
                    //连接失败
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    // gattListener hears CONNECTION_BREAK before close() is called.
                    bnadType = CONNECTION_BREAK;
                    if (gattListener != null) {
                        gattListener.state(bnadType);
                    }
                    close();
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, int status) { //发现服务的时候回调
                super.onServicesDiscovered(gatt, status);
                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);
                // The discovery status is logged and not checked, so receiving is started even
                // after a failed discovery.
                mServiceList = gatt.getServices();
                LogUtil.i("蓝牙-->准备开启接收通知");
                startReceiveData();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) { //读取Characteristic时回调
                // Read results are logged only and never reach glucometerListener.
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" + HexStringUtils.bcd2Str16(data));
                // The match on BGM_CHARACTER_01 compares against UUID.toString's lowercase form
                // and only leads to a log line.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    //写入数据成功
                    if (DeviceCommandConstant.BGM_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                        LogUtil.i("写入数据成功");
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) { //特征值变化时回调
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data));
                // Notifications from any characteristic other than BJYC_CHARACTER_01 are logged
                // and dropped.
                if (DeviceCommandConstant.BJYC_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    // The frame must be exactly 13 bytes; a shorter or longer one is dropped
                    // without telling the listener.
                    if (data.length == 13) {
                        // Byte 10 is read unsigned and divided by ten: raw 0x3C (60) gives 6.0,
                        // and the largest possible value is 25.5.
                        float value = (data[10] & 0xff) / 10f;
                        if (glucometerListener != null) {
                            // Values under 1, meaning raw bytes 0 to 9, go to error instead of
                            // acquireGlucometer; with no listener set, the value is dropped.
                            if (value >= 1) {
                                glucometerListener.acquireGlucometer(value);
                            } else {
                                glucometerListener.error("测量错误,请重新检测！");
                            }
                        }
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
                // This confirms that the notification request from startReceiveData reached
                // BJYC_CHARACTER_01's descriptor; the status is logged, not checked.
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                if (DeviceCommandConstant.BJYC_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    LogUtil.i("蓝牙-->启动接收数据成功");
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

    private void startReceiveData() {
        LogUtil.i("蓝牙-->启动接收数据");
        // The service lookup and descriptor write run on a separate thread instead of the callback
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // BJYC_SERVICE_01
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.BJYC_SERVICE_01));
                // A missing service ends the thread after logging, with no retry.
                if (Service == null) {
                    LogUtil.i("蓝牙-->未找到服务 BJYC_SERVICE_01");
                    return;
                }
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.BJYC_CHARACTER_01));
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.DESCRIPTOR_01));
                // setCharacteristicNotification only turns on local delivery, and the descriptor
                // write of ENABLE_NOTIFICATION_VALUE asks the device itself to send; both are
                // needed before onCharacteristicChanged receives data.
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());
            }
        }.start();
    }
}
