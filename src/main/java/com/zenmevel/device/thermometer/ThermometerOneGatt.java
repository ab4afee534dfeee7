/*
 * Connects to a Bluetooth LE thermometer and turns its notifications into temperature readings or
 * error messages. The callback from getBluetoothGattCallback drives the flow. A successful
 * connection reports CONNECTED to gattListener and starts service discovery. Discovery calls
 * StartReceiveData, which on a background thread enables notifications on the THER_CHARACTER_01
 * characteristic, and each 8-byte notification is decoded in onCharacteristicChanged and passed to
 * thermometerListener. Connection state is kept in the inherited bnadType field, and
 * StartReceiveData uses the inherited bluetoothGatt field rather than the callback's gatt, so that
 * field must refer to the same connection.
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
import com.zenmevel.device.GattCommon;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.UUID;

/**
 * Only the GATT callback and the notification setup live here; the listeners, context,
 * bluetoothGatt and close() are inherited from ThermometerGattCommon.
 */
public class ThermometerOneGatt extends ThermometerGattCommon {


    public ThermometerOneGatt(Context context) {
        super(context);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // A new callback object is built on each call, and its methods run on whatever thread
        // Android delivers them on, so listener calls below are not necessarily on the main
        // thread.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // A success status alone does not mean connected; newState decides between
                // starting discovery and tearing down, and any other newState with a success
                // status closes without telling gattListener.
                LogUtil.i("蓝牙-->" + "gatt-->onConnectionStateChange-->" + status + "--" + newState);
                //连接GATT服务成功
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.i("蓝牙-->" + "onConnectionStateChange:status ---> success");
                    //连接成功后，获取服务
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.i("蓝牙-->" + "onConnectionStateChange:newState ---> 连接着");
                        // bnadType is set before the listener is told, so a listener that reads
                        // the shared state sees the new value.
                        bnadType = GattCommon.CONNECTED;
                        if (gattListener != null) {
                            gattListener.state(bnadType);
                        }
                        // Discovery is asynchronous; its result arrives in onServicesDiscovered,
                        // which starts the notification setup.
                        gatt.discoverServices();
                        //断开连接成功
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtil.i("蓝牙-->" + "onConnectionStateChange:newState ---> 断开");
                        // A clean disconnect reports CONNECTION_BREAK and then releases the
                        // connection through close().
                        bnadType = GattCommon.CONNECTION_BREAK;
                        if (gattListener != null) {
                            gattListener.state(bnadType);
                        }
                        close();

                    } else {
                        //连接失败
                        close();
                    }
                } else {
                    //连接失败
                    LogUtil.i("蓝牙-->" + "onConnectionStateChange:status ---> failed");
                    // A non-success status counts as a broken connection whatever newState is, so
                    // the listener hears CONNECTION_BREAK and the connection is closed.
                    bnadType = GattCommon.CONNECTION_BREAK;
                    if (gattListener != null) {
                        gattListener.state(bnadType);
                    }
                    close();

                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // status is only logged: the service list is cached in mServiceList and
                // notification setup starts even if discovery reported failure, and
                // StartReceiveData then stops early if the service or characteristic is absent.
                LogUtil.i("蓝牙-->" + "onServicesDiscovered status" + status);
                //连接成功后，准备接收数据
                mServiceList = gatt.getServices();
                StartReceiveData();

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Read and write results are only logged; they change neither connection state nor
                // readings.
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->" + "读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->" + "onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->" + "onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data));
                // Only notifications from THER_CHARACTER_01 are decoded; the UUID is compared as a
                // string, so the constant must match the lower-case form that UUID.toString()
                // produces.
                if (DeviceCommandConstant.THER_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    // Frames of any length other than 8 are dropped silently; byte 2 selects the
                    // frame kind, byte 3 the result code, and unknown values of either end with no
                    // listener call.
                    if (data.length == 8) {
                        LogUtil.i("蓝牙-->" + "体温类型：" + data[2] + "--" + data[3] + "--" + Integer.toHexString(data[3]) + "--" + (data[3] & 0xFF));
                        // Masking with 0xff makes the signed byte compare as 0 to 255, so codes of
                        // 0x80 and above, such as 0x81, can match their cases.
                        switch (data[2] & 0xff) {
                            // A 0x15 frame carries no reading; the user gets the
                            // thermometer_unit_hint message instead.
                            case 0x15:
                                if (thermometerListener != null) {
                                    thermometerListener.error(context.getString(R.string.thermometer_unit_hint));
                                }
                                break;
                            case 0x1A:

                                // For 0x1A frames, 0x01 is a reading and the other codes map to
                                // error strings; 0x00, 0x87 and 0x88 all give
                                // thermometer_body_hint.
                                switch (data[3] & 0xff) {
                                    case 0x00:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_body_hint));
                                        }
                                        break;
                                    case 0x01:
                                        if (thermometerListener != null) {
                                            // Bytes 4 and 5 form a big-endian count of tenths:
                                            // data[4]=0x01 and data[5]=0x6F give 1*256+111=367,
                                            // which becomes 36.7f. Both bytes are masked so values
                                            // of 0x80 and up are not sign-extended.
                                            float thermometer = (((data[4] & 0xff) * 256 + (data[5] & 0xff)) / 10f);
                                            thermometerListener.acquireThermometer(thermometer);
                                        }
                                        break;
                                    case 0x81:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_body_high_hint));
                                        }
                                        break;
                                    case 0x82:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_body_low_hint));
                                        }
                                        break;
                                    case 0x83:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_environment_high_hint));
                                        }
                                        break;
                                    case 0x84:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_environment_low_hint));
                                        }
                                        break;
                                    case 0x85:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_hardware_error_hint));
                                        }
                                        break;
                                    case 0x86:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_pressure_error_hint));
                                        }
                                        break;
                                    case 0x87:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_body_hint));
                                        }
                                        break;
                                    case 0x88:
                                        if (thermometerListener != null) {
                                            thermometerListener.error(context.getString(R.string.thermometer_body_hint));
                                        }
                                        break;
                                }
                                break;
                        }

                    }
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                byte[] data = descriptor.getValue();
                LogUtil.i("蓝牙-->" + "onDescriptorRead 读取 uuid:" + HexStringUtils.bcd2Str16(data) + "----" + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                byte[] data = descriptor.getValue();
                LogUtil.i("蓝牙-->" + "onDescriptorWrite 写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);
                // This completes the writeDescriptor issued in StartReceiveData; status is not
                // checked, so a failed write only shows in the log above and reaches no listener.
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                if (DeviceCommandConstant.THER_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    LogUtil.i("启动接收数据成功");
                }
            }

            // Reliable-write, RSSI and MTU callbacks are log-only.
            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                LogUtil.i("蓝牙-->" + "onReliableWriteCompleted----" + status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                LogUtil.i("蓝牙-->" + "onReadRemoteRssi----" + status + "---" + rssi);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                LogUtil.i("蓝牙-->" + "onMtuChanged----" + status + "---" + mtu);
            }

        };
    }


    /**
     * Runs on a new thread so the discovery callback returns at once. The order matters: find the
     * service, then the characteristic, then turn on local delivery, then write
     * ENABLE_NOTIFICATION_VALUE to the descriptor so the device starts sending. A missing service
     * or characteristic only logs and stops, leaving no notifications and no listener call.
     */
    private void StartReceiveData() {
        LogUtil.i("蓝牙-->" + "启动接收数据");
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.THER_SERVICE_01));
                if (service == null) {
                    LogUtil.i("蓝牙-->" + "service not found");
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.THER_CHARACTER_01));
                if (characteristic == null) {
                    LogUtil.i("蓝牙-->" + "characteristic not found");
                    return;
                }
                BluetoothGattDescriptor descriptorRead = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.THER_DESCRIPTOR_01));
                // This only routes notifications to onCharacteristicChanged on the phone side; the
                // device starts sending only after the descriptor write below.
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);//启动接收数据
                LogUtil.i("蓝牙-->" + "通知 notification=" + notification);
                descriptorRead.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The returned flag only says whether the write was started; the device's answer
                // arrives later in onDescriptorWrite.
                boolean resBd = bluetoothGatt.writeDescriptor(descriptorRead);//把通知的开关打开
                LogUtil.i("蓝牙-->" + "descriptors" + " resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(descriptorRead.getValue()) + ",UUID:" + descriptorRead.getUuid());
            }
        }.start();
    }


}
