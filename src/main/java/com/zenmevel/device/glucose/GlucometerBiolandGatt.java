/*
 * Reads glucose results from a Bluetooth LE meter by supplying the GATT callback used by
 * GlucoseGattCommon and walking the link through a fixed order of steps. A successful connection
 * starts service discovery, and successful discovery runs startReceiveData, which enables
 * notifications on BGM_CHARACTER_02 by writing its descriptor. The descriptor write callback then
 * calls connectOk, which writes the getOk command to BGM_CHARACTER_01. Notifications on
 * BGM_CHARACTER_02 are decoded in onCharacteristicChanged into a countdown, a reading in mmol/L or
 * an error for glucometerListener. bluetoothGatt, mServiceList, bnadType and the listeners come
 * from the base classes and carry state across these steps.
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
import com.zenmevel.device.GattCommon;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.UUID;

public class GlucometerBiolandGatt extends GlucoseGattCommon {


    public GlucometerBiolandGatt(Context context) {
        super(context);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {//连接状态的改变
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);
                if (status == BluetoothGatt.GATT_SUCCESS) {//下面使用状态常量进行判断就是了
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        {//在这里去进行扫描设备的service
                            // Listeners see CONNECTED as soon as the link is up, before services
                            // are discovered or notifications are enabled.
                            bnadType = GattCommon.CONNECTED;
                            if (gattListener != null) {
                                gattListener.state(bnadType);
                            }
                            // Discovery completes asynchronously in onServicesDiscovered, the only
                            // place startReceiveData is started.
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
                        // disconnecting, closes the link without a listener update.
                        close();
                    }
                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    // A failed status is reported as CONNECTION_BREAK whatever newState says, and
                    // the connection is then closed.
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
                // Notification setup starts only when discovery succeeded.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                // The cached list is for the base class; startReceiveData looks up BGM_SERVICE_01
                // again on its own.
                mServiceList = gatt.getServices();
                LogUtil.i("蓝牙-->准备开启接收通知");
                startReceiveData();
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
                // Status 0 equals BluetoothGatt.GATT_SUCCESS; a successful write to
                // BGM_CHARACTER_01 is only logged, and no further step is triggered.
                if (status == 0) { // 写入数据
                    if (DeviceCommandConstant.BGM_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                        LogUtil.i("写入数据成功");
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {//uuid发生变化调用
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data));
                BluetoothGattService service = characteristic.getService();
                // Only BGM_CHARACTER_02 packets are decoded; notifications from other
                // characteristics are just logged.
                if (DeviceCommandConstant.BGM_CHARACTER_02.equals(characteristic.getUuid().toString())) {
                    if (data.length > 3) {
                        // The switch uses the signed byte, so case -18 matches a raw 0xEE byte;
                        // packet kinds not listed fall through with no action.
                        switch (data[2]) {
                            case 2:
                                // Byte 4 is passed to countDown as a signed byte widened to int.
                                glucometerListener.countDown(data[4]);
                                break;
                            case 3:
                                LogUtil.i("蓝牙-->测试结果：" + data[10] + "--" + data[9]);
                                // mg/dL 转换为 mmol/L
                                float d = ((data[10] & 0xff) * 256 + (data[9] & 0xff)) / 18f;
                                // Results at or below 1.0, for example a raw 18 giving exactly
                                // 1.0, are reported as LO and never reach acquireGlucometer.
                                if (d <= 1) {
                                    glucometerListener.error("LO-测量错误,请重新检测！");
                                    return;
                                }else if(d>=39.3){
                                    glucometerListener.error("HI-测量错误,请重新检测！");
                                    return;
                                }
                                // Only values strictly between 1 and 39.3 mmol/L are delivered as
                                // a reading.
                                glucometerListener.acquireGlucometer(d);
                                break;
                            case -18:
                                glucometerListener.error("获取数据错误");
                                break;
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
                BluetoothGattService service = descriptor.getCharacteristic().getService();
                // connectOk runs for any descriptor write on BGM_CHARACTER_02; the write status is
                // not examined here.
                if (DeviceCommandConstant.BGM_CHARACTER_02.equals(characteristic.getUuid().toString())) {//接收数据的串口
                    LogUtil.i("蓝牙-->启动接收数据成功");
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
        // Runs on a new thread; the command goes to BGM_CHARACTER_01 rather than the
        // characteristic that carries results, and uses the no-response write type.
        new Thread() {
            public void run() {
                super.run();
                // 处理连接成功的操作
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.BGM_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.BGM_CHARACTER_01));
                // This only turns on local delivery for BGM_CHARACTER_01; unlike startReceiveData,
                // no descriptor is written for it here.
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true); // true means enable, false means turn off.
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                characteristic.setValue(DeviceCommandConstant.getOk());
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                // A true result only means the stack accepted the write; nothing here depends on
                // it beyond the log line.
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));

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
                // Setup stops when BGM_SERVICE_01, BGM_CHARACTER_02 or BGM_DESCRIPTOR_02 is
                // missing on the device.
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.BGM_SERVICE_01));
                // Each missing piece ends the thread quietly, so onDescriptorWrite never fires and
                // connectOk is never reached.
                if (Service == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.BGM_CHARACTER_02));
                if (characteristic == null) {
                    return;
                }


                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.BGM_DESCRIPTOR_02));
                if (dp == null) {
                    return;
                }

                // Local notification delivery is turned on first, then the descriptor write asks
                // the device itself to start notifying.
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true); // true means enable, false means turn off.
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Completion arrives in onDescriptorWrite, which moves setup on to connectOk.
                boolean resBd = bluetoothGatt.writeDescriptor(dp);

                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());
            }
        }.start();
    }
}
