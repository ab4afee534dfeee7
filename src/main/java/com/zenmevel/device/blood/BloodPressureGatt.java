/*
 * Drives a second kind of blood-pressure meter over Bluetooth LE and decodes its notifications
 * into start, progress, result and error listener calls. After connecting, a successful discovery
 * subscribes to BLOOD_CHARACTER_01, and the descriptor write for that characteristic triggers
 * writing ContentConfig.START to BLOOD_CHARACTER_02. Each later notification on BLOOD_CHARACTER_01
 * is converted to ints by CodeFormat, classified by Head and dispatched by its type. State is
 * shared with the base class through bluetoothGatt, bnadType, gattListener and bloodListener, and
 * each handshake step waits for the callback of the one before it.
 */
package com.zenmevel.device.blood;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenmevel.blood.content.ContentConfig;
import com.zenmevel.blood.util.CodeFormat;
import com.zenmevel.blood.widget.Head;
import com.zenmevel.device.GattCommon;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.UUID;

public class BloodPressureGatt extends BloodGattCommon {

    public BloodPressureGatt(Context mContext) {
        super(mContext);

    }


    /**
     * Returns a new callback whose connection handling matches BloodBiolandGatt. Discovery,
     * descriptor-write and notification handling follow this meter's own UUIDs and packet types.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);
                // A non-success status counts as a break whatever newState says: the listener
                // hears CONNECTION_BREAK and the link is closed.
                if (status == BluetoothGatt.GATT_SUCCESS) {//连接成功
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功状态
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        bnadType = GattCommon.CONNECTED;
                        if (gattListener != null) gattListener.state(bnadType);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                        bnadType = GattCommon.CONNECTION_BREAK;
                        if (gattListener != null) gattListener.state(bnadType);
                        close();
                    } else {
                        // Intermediate states close the link silently, leaving bnadType unchanged.
                        close();
                    }
                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    bnadType = GattCommon.CONNECTION_BREAK;
                    if (gattListener != null) gattListener.state(bnadType);
                    close();

                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);
                // The subscription starts only when discovery succeeded.
                if (status != BluetoothGatt.GATT_SUCCESS) return;
                // On failure the method has already returned without closing or changing bnadType,
                // so gattListener was last told CONNECTED.
                mServiceList = gatt.getServices();
                startBlood();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] data = characteristic.getValue(); //读取结果
                LogUtil.i("蓝牙-->读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----" + HexStringUtils.bcd2Str16(data));
            }


            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue(); //写入结果
                LogUtil.i("蓝牙-->onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data));

                // Packets from BLOOD_CHARACTER_01 need at least 5 bytes, and shorter ones are
                // dropped silently.
                if (data.length > 1 && ContentConfig.BLOOD_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    if (data.length >= 5) {
                        // CodeFormat turns the raw bytes into the int array f. Head.analysis
                        // classifies f, and every branch below passes it on or indexes into it.
                        int[] f = CodeFormat.bytesToHexStringTwo(data, 6);
                        Head head = new Head();
                        head.analysis(f);
                        // The type checks run in order and each branch ends the method, so one
                        // packet yields at most one listener call. Unknown types are ignored. For
                        // an error packet, ContentConfig.getError builds the message from the
                        // whole array.
                        if (head.getType() == 0xFD) {//测量错误
                            if (bloodListener != null) bloodListener.error(ContentConfig.getError(f));
                            return;
                        }
                        //测量完成
                        if (head.getType() == 0xFC) {
                            // f[3], f[4] and f[5] go out as systolic, diastolic and pulse in the
                            // listener's parameter order. The length check keeps index 5 in range.
                            if (f != null && f.length >= 6) {
                                if (bloodListener != null) bloodListener.bloodEnd(f[3], f[4], f[5]);
                            }
                            return;
                        }
                        if (head.getType() == 0x06) {//收到测量数据
                            // The whole converted array goes to bloodStart, whereas
                            // BloodBiolandGatt passes an array of zeros.
                            if (bloodListener != null) bloodListener.bloodStart(f);
                            return;
                        }
                        if (head.getType() == 0xFB) {
                            // The progress value is big-endian across f[4] and f[5]. For example,
                            // f[4]=1 and f[5]=44 give blooding(1*256+44) = blooding(300).
                            if (bloodListener != null && f != null && f.length >= 6)
                                bloodListener.blooding(f[4] * 256 + f[5]);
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
                // Any completed write to a descriptor of BLOOD_CHARACTER_01 sends the start
                // command, whatever status reports. This is the only caller of sendBloodCode.
                if (ContentConfig.BLOOD_CHARACTER_01.equals(characteristic.getUuid().toString())) {
                    LogUtil.i("蓝牙-->onDescriptorWrite-->启动接收数据成功");
                    sendBloodCode();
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
     * Reached only from a successful onServicesDiscovered. On a new thread it enables local
     * notification on BLOOD_CHARACTER_01 and writes ENABLE_NOTIFICATION_VALUE to
     * BLOOD_DESCRIPTOR_01 so the meter starts notifying. onDescriptorWrite continues once that
     * write completes.
     */
    private void startBlood() {
        LogUtil.i("蓝牙-->startBlood-->开始启动接收数据");
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(ContentConfig.BLOOD_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(ContentConfig.BLOOD_CHARACTER_01));

                //通过UUID获取Descriptor
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(ContentConfig.BLOOD_DESCRIPTOR_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // resBd is only logged. A false result means onDescriptorWrite never arrives and
                // START is never sent.
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());
            }
        }.start();
    }

    /**
     * 发送开始检测血压的指令
     */
    private void sendBloodCode() {
        // Runs on a new thread and writes ContentConfig.START to BLOOD_CHARACTER_02 using whatever
        // write type the characteristic already has. Measurement packets then arrive as
        // notifications on BLOOD_CHARACTER_01.
        LogUtil.i("蓝牙-->sendBloodCode-->发送开始检测血压指令");
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(ContentConfig.BLOOD_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(ContentConfig.BLOOD_CHARACTER_02));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                characteristic.setValue(ContentConfig.START);
                // res1 being true only means the write was started. Nothing here depends on it
                // beyond the log, and the write outcome appears only in onCharacteristicWrite.
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                LogUtil.i("蓝牙-->sendBloodCode  res1: " + res1 + " 发送的指令: " + HexStringUtils.bcd2Str16(characteristic.getValue()) + ",UUID:" + characteristic.getUuid());
            }
        }.start();
    }
}
