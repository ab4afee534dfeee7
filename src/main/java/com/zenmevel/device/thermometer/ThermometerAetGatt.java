/*
 * Connects to a Bluetooth LE thermometer and turns its notifications into temperature readings or
 * error messages for an OnThermometerListener. The GATT callback drives the sequence: a successful
 * connection reports CONNECTED to gattListener and starts service discovery. Discovery then
 * triggers StartReceiveData, which on a worker thread enables notifications on
 * THER_AET_CHARACTER_01 by writing its DESCRIPTOR_01 descriptor. From then on each 13-byte
 * notification is decoded in onCharacteristicChanged. A failed status or a disconnect sets
 * bnadType to CONNECTION_BREAK, informs gattListener and closes; bnadType, gattListener,
 * mServiceList and bluetoothGatt are inherited state shared with the base class.
 */
package com.zenmevel.device.thermometer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenmevel.R;
import com.zenmevel.constant.drive.DeviceCommandConstant;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * 体温 ble Gatt
 */
public class ThermometerAetGatt extends ThermometerGattCommon {

    public ThermometerAetGatt(Context context) {
        super(context);
    }

    /**
     * Returns a new callback object on each call; all connection handling and data decoding for
     * this device lives inside it.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // Every callback logs what it received, but only connection changes, service discovery and
        // notifications from the thermometer characteristic change state or reach a listener.
        return new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);

                // A non-success status is handled like a disconnect whatever newState says, so the
                // listener sees CONNECTION_BREAK and the connection is closed.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        // 此时已经和配对的设备保持连接
                        bnadType = CONNECTED;
                        // The listener is optional; the state is still recorded in bnadType when
                        // none is set.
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
                        ThermometerAetGatt.this.close();
                    } else {
                        // Any other newState closes the connection without updating bnadType or
                        // telling the listener.
                        ThermometerAetGatt.this.close();
                    }
                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    bnadType = CONNECTION_BREAK;
                    if (gattListener != null)
                        gattListener.state(bnadType);
                    ThermometerAetGatt.this.close();
                }
            }

            // 发现服务后(BluetoothGatt.discoverServices()), 回调
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);

                // Runs whatever the status is: the service list is cached in the inherited
                // mServiceList, and StartReceiveData then looks the service up again through
                // bluetoothGatt.
                mServiceList = gatt.getServices();
                StartReceiveData();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Read results are only logged and never reach the thermometer listener.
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

                // Notifications from other characteristics, and frames of any length other than 13
                // bytes, are logged and then dropped.
                if (DeviceCommandConstant.THER_AET_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    if (data.length == 13) {//数据长度需要判断
                        LogUtil.i("蓝牙-->体温类型：" + (data[9] & 0xff) + "--" + (data[10] & 0xff));

                        if (thermometerListener != null) {//data[8]：报错代码或有效值，有效值=0，报错代码=1
                            // A data[8] value other than 0 or 1 reports nothing to the listener.
                            if (data[8] == 0) {//data[9]：体温整数部分，data[10]：体温小数部分
                                // Masking with 0xff turns the signed bytes into 0 to 255, so
                                // values above 127 such as 0xe0 compare correctly.
                                int therInt = data[9] & 0xff;
                                int therFloat = data[10] & 0xff;
                                // These two fixed byte pairs are checked before any number is
                                // built and are reported as the thermometer_body_low_hint and
                                // thermometer_body_high_hint strings rather than as readings.
                                if (therInt == 0xe0 && therFloat == 0) {
                                    thermometerListener.error(context.getString(R.string.thermometer_body_low_hint));
                                } else if (therInt == 0xf0 && therFloat == 0) {
                                    thermometerListener.error(context.getString(R.string.thermometer_body_high_hint));
                                } else {
                                    // Both bytes are joined as decimal text around a dot and later
                                    // truncated to one decimal: 36 and 5 give 36.5, while 36 and
                                    // 12 give "36.12", which ends as 36.1 because
                                    // RoundingMode.DOWN drops the extra digit.
                                    float thermometer = Float.parseFloat(therInt + "." + therFloat);
                                    // String.valueOf is used so BigDecimal starts from the float's
                                    // short decimal text rather than its exact binary value.
                                    BigDecimal b = new BigDecimal(String.valueOf(thermometer));
                                    BigDecimal setScale = b.setScale(1, RoundingMode.DOWN);
                                    thermometerListener.acquireThermometer(setScale.floatValue());
                                }
                            } else if (data[8] == 1) {
                                thermometerListener.error(context.getString(R.string.thermometer_body_hint));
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

                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                // Only logs; nothing changes state here and the listener learns nothing from this
                // write.
                if (DeviceCommandConstant.THER_AET_CHARACTER_01.equals(characteristic.getUuid().toString())) {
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
     * Enables notifications in two steps that are both needed: setCharacteristicNotification makes
     * Android deliver onCharacteristicChanged locally, and writing ENABLE_NOTIFICATION_VALUE to
     * the descriptor asks the device to send them. It must run after service discovery, since
     * getService finds nothing before that, and its work runs on a new thread so the GATT callback
     * that called it returns at once.
     */
    private void StartReceiveData() {
        LogUtil.i("蓝牙-->启动接收数据");

        new Thread() {
            @Override
            public void run() {
                super.run();

                BluetoothGattService Service = bluetoothGatt.getService(UUID
                        .fromString(DeviceCommandConstant.THER_AET_SERVICE_01));
                // A missing service or characteristic ends the thread after logging, leaving
                // notifications off and the connection open.
                if (Service == null) {
                    LogUtil.i("蓝牙-->service not found");
                    return;
                }
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID
                        .fromString(DeviceCommandConstant.THER_AET_CHARACTER_01));
                if (characteristic == null) {
                    LogUtil.i("蓝牙-->characteristic not found");
                    return;
                }

                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID
                        .fromString(DeviceCommandConstant.DESCRIPTOR_01));

                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The returned flag only says whether the write was started; its completion
                // arrives later in onDescriptorWrite.
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" +
                        HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" +
                        dp.getUuid());

            }
        }.start();
    }
}
