/*
 * Drives one blood-pressure cuff over Bluetooth LE by supplying the GATT callback that the
 * BloodGattCommon base class uses, then reacting to each stage of the link in turn. A successful
 * connection triggers service discovery, and successful discovery runs startReceiveData to enable
 * notifications on ZK_CHARACTER_01 through its descriptor. The successful descriptor write then
 * calls connectOk, which sends cmdStartZK, and from then on each notification packet is parsed in
 * onCharacteristicChanged. State shared with the base class includes bluetoothGatt, mServiceList,
 * bnadType and the two listeners, which are null-checked before each call. Setup writes run on
 * fresh worker threads rather than inside the callbacks.
 */
package com.zenmevel.device.blood;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenmevel.constant.drive.DeviceCommandConstant;
import com.zenmevel.device.GattCommon;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.UUID;

public class BloodZKGatt extends BloodGattCommon {


    public BloodZKGatt(Context context) {
        super(context);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // The anonymous callback reads the listener and GATT fields of this instance at event
        // time, so a listener set after connecting is still used.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {//连接状态的改变
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);
                // Any status other than GATT_SUCCESS skips the newState checks entirely and goes
                // to the failure branch below, which reports CONNECTION_BREAK and closes.
                if (status == BluetoothGatt.GATT_SUCCESS) {//下面使用状态常量进行判断就是了
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        {//在这里去进行扫描设备的service
                            // The listener hears CONNECTED before services are known; no data can
                            // flow until the descriptor write later completes and connectOk runs.
                            bnadType = GattCommon.CONNECTED;
                            if (gattListener != null) {
                                gattListener.state(bnadType);
                            }
                            // The discovery result arrives asynchronously in onServicesDiscovered,
                            // which is the only place notification setup is started.
                            gatt.discoverServices();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                        {
                            bnadType = GattCommon.CONNECTION_BREAK;
                            if (gattListener != null) {
                                gattListener.state(bnadType);
                            }
                            close();
                        }
                    } else {
                        // A successful status with any other state, such as connecting or
                        // disconnecting, closes the link without telling gattListener.
                        close();
                    }
                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    bnadType = GattCommon.CONNECTION_BREAK;
                    if (gattListener != null) {
                        gattListener.state(bnadType);
                    }
                    close();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {//在调用到这个方法后一般化可以使用getservices进行获取到相应的serial
                super.onServicesDiscovered(gatt, status);
                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);
                // Only on success is the service list cached and notification setup started.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // mServiceList keeps the discovered services for the base class;
                    // startReceiveData looks the service up again through
                    // bluetoothGatt.getService.
                    mServiceList = gatt.getServices();
                    startReceiveData();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {//读取到结果
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {//uuid发生变化调用
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data));
                // Packets shorter than eight bytes are ignored; the parsing below reads indices 3
                // to 6.
                if (data.length >= 8) {
                    // Notifications from any other characteristic are only logged.
                    if (DeviceCommandConstant.ZK_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                        // Byte 3 selects how the packet is handled: 0xcb goes to blooding, 0xcc
                        // goes to error or bloodEnd, and any other value is ignored.
                        if ((data[3] & 0xff) == 0xcb) {
                            if (bloodListener != null) {
                                // Bytes 4 and 5 form a big-endian unsigned 16-bit value; for
                                // example 0x01 and 0x2C give 1 * 256 + 44 = 300.
                                bloodListener.blooding((data[4] & 0xff) * 256 + (data[5] & 0xff));
                            }
                        } else if ((data[3] & 0xff) == 0xcc) {
                            // Bytes 5 and 6 both being zero marks the packet as an error, with the
                            // error code in byte 4; a non-zero byte 5 or 6 makes it a result
                            // instead.
                            if ((data[5] & 0xff) == 0 && (data[6] & 0xff) == 0) {//error
                                String error = "检测异常";
                                // Codes 1 to 7 get a specific message; any other code keeps the
                                // generic text set just above.
                                switch (data[4] & 0xff) {
                                    case 1:
                                        error = "传感器震荡异常";
                                        break;
                                    case 2:
                                        error = "检测不到足够的心跳或算不出血压";
                                        break;
                                    case 3:
                                        error = "测量结果异常";
                                        break;
                                    case 4:
                                        error = "袖带过松或漏气(10秒内加压不到30mmHg)";
                                        break;
                                    case 5:
                                        error = "气管被堵住";
                                        break;
                                    case 6:
                                        error = "测量时压力波动大";
                                        break;
                                    case 7:
                                        error = "压力超过上限";
                                        break;
                                }
                                if (bloodListener != null) {
                                    bloodListener.error(error);
                                }
                            } else if (bloodListener != null) {
                                // The three bytes are masked to unsigned values from 0 to 255 and
                                // passed in order; for example 0x78, 0x50 and 0x48 arrive as 120,
                                // 80 and 72.
                                bloodListener.bloodEnd(data[4] & 0xff, data[5] & 0xff, data[6] & 0xff);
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
                // Only a successful descriptor write for ZK_CHARACTER_01 moves setup on.
                if (status == BluetoothGatt.GATT_SUCCESS && DeviceCommandConstant.ZK_CHARACTER_01.equals(characteristic.getUuid().toString())) {//接收血压数据的串口
                    LogUtil.i("蓝牙-->onDescriptorWrite-->启动接收数据成功");
                    // Reaching here means the descriptor write from startReceiveData succeeded, so
                    // the start command is sent only after notifications on ZK_CHARACTER_01 are
                    // enabled.
                    connectOk();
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

    private void connectOk() {
        LogUtil.i("蓝牙-->连接确定");
        // A new thread runs for each call; it needs discovery to have completed, since the
        // getService and getCharacteristic results are used directly.
        new Thread() {
            public void run() {
                super.run();
                // 处理连接成功的操作
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.ZK_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.ZK_CHARACTER_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true); // true means enable, false means turn off.
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                // cmdStartZK is written to the same ZK_CHARACTER_01 that delivers the result
                // notifications, without asking the device for a write response.
                characteristic.setValue(DeviceCommandConstant.cmdStartZK);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));
                // writeCharacteristic returning true only means the stack accepted the write, so
                // bloodStart is triggered by that and not by any reply from the device.
                if(res1&&bloodListener!=null){
                    // The array handed to bloodStart is newly created, has ten elements and holds
                    // only zeros.
                    int[]f=new int[10];
                    bloodListener.bloodStart(f);
                }
            }
        }.start();
    }


    /**
     * 接收数据
     */
    private void startReceiveData() {
        LogUtil.i("蓝牙-->启动接收数据");
        new Thread() {
            public void run() {
                super.run();
                // Like connectOk, this runs on its own thread and relies on ZK_SERVICE_01,
                // ZK_CHARACTER_01 and DESCRIPTOR_01 being present after discovery.
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.ZK_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.ZK_CHARACTER_01));
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.DESCRIPTOR_01));
                // setCharacteristicNotification only changes local delivery on the phone; the
                // descriptor write below is what asks the device to send notifications.
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true); // true means enable, false means turn off.
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The write completes asynchronously in onDescriptorWrite, which calls connectOk
                // only on success for ZK_CHARACTER_01.
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());
            }
        }.start();
    }

    @Override
    public void setBloodListener(BloodGattCommon.BloodListener bloodListener) {
        // Replaces any earlier listener; null is accepted, since every use of bloodListener in the
        // callback and in connectOk checks it first.
        this.bloodListener = bloodListener;
    }
}
