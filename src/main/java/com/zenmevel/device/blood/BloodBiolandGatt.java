/*
 * Drives a blood-pressure meter over Bluetooth LE through a fixed handshake and turns its
 * notifications into listener calls. A successful connection starts service discovery, and a
 * successful discovery stores the service list and subscribes to BPM_CHARACTER_02. The confirmed
 * descriptor write then triggers a write of getOkBPM() to BPM_CHARACTER_01 and a bloodStart call.
 * Result and error packets arriving on BPM_CHARACTER_02 become bloodEnd or error calls. The
 * callback, the two helper threads and the base class share bluetoothGatt, bnadType, gattListener
 * and bloodListener, and each handshake step waits for the callback of the step before it.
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

/**
 * All behaviour lives in the callback handed to the base class, plus two private steps that each
 * do their GATT work on a new thread.
 */
public class BloodBiolandGatt extends BloodGattCommon {

    public BloodBiolandGatt(Context mContext) {
        super(mContext);

    }


    /**
     * Builds a new callback object on each call. Every handler logs its event, but only the
     * connection, discovery, notification and descriptor-write handlers change state or move the
     * handshake on.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);
                // Any non-success status is reported as CONNECTION_BREAK and the link is closed,
                // whatever newState says.
                if (status == BluetoothGatt.GATT_SUCCESS) {//连接成功
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功状态
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        bnadType = GattCommon.CONNECTED;
                        if (gattListener != null) gattListener.state(bnadType);
                        // Discovery is asynchronous, and its outcome arrives in
                        // onServicesDiscovered, which continues the handshake.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                        bnadType = GattCommon.CONNECTION_BREAK;
                        if (gattListener != null) gattListener.state(bnadType);
                        close();
                    } else {
                        // States other than connected or disconnected close the link without
                        // telling gattListener, so bnadType keeps its previous value.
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
                // The list is stored and the subscription started only when discovery succeeded.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // A failed discovery is treated like a dropped link, so the listener sees
                    // CONNECTION_BREAK.
                    bnadType = GattCommon.CONNECTION_BREAK;
                    if (gattListener != null) gattListener.state(bnadType);
                    close();
                    return;
                }
                mServiceList = gatt.getServices();
                startReceiveData();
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

                // Only notifications longer than 3 bytes from BPM_CHARACTER_02 are decoded. The
                // UUID is compared in the lowercase form UUID.toString() yields, so the constant
                // must be written the same way.
                if (data.length > 3 && DeviceCommandConstant.BPM_CHARACTER_02.equals(characteristic.getUuid().toString())) {
                    if (data.length > 3 && data[0] == (byte) 0x55) {
                        // data[0] must be 0x55, and data[2] selects the packet kind. The cases
                        // cast 0xEE to byte because Java bytes are signed: 0xEE is held as -18 and
                        // would never equal the int 238.
                        switch (data[2]) {
                            // The error code in data[3] is masked with 0xff so it reads as 0 to
                            // 255. For example, byte 0x81 gives 129 rather than -127.
                            case (byte) 0xEE:
                                //测量错误
                                if (bloodListener != null)
                                    bloodListener.error("血压计测量出错-" + (data[3] & 0xff));
                                break;
                            case 0x03:
                                //测量完成
                                if (bloodListener != null && data[1] == 0x0e && data.length > 12) {
                                    // Systolic is little-endian across data[9] and data[10], while
                                    // diastolic and pulse are single unsigned bytes. For example,
                                    // bytes 9 to 12 = 0x78 0x00 0x50 0x48 give bloodEnd(120 +
                                    // 0*256, 80, 72). The packet must also have data[1] == 0x0e,
                                    // and length > 12 keeps index 12 in range.
                                    bloodListener.bloodEnd((data[9] & 0xff) + ((data[10] & 0xff) * 256), data[11] & 0xff, data[12] & 0xff);
                                }
                                break;
                            default:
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
                // getCharacteristic() returns the characteristic that owns the descriptor, so the
                // check below matches only the subscription made in startReceiveData.
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                if (status == BluetoothGatt.GATT_SUCCESS && DeviceCommandConstant.BPM_CHARACTER_02.equals(characteristic.getUuid().toString())) {
                    LogUtil.i("蓝牙-->onDescriptorWrite-->启动接收数据成功");
                    // Only a successful descriptor write for BPM_CHARACTER_02 moves the handshake on.
                    // connectOk() must wait for it because a write issued while the descriptor
                    // write is pending would be refused.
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


    /**
     * Runs on a new thread. It turns on local notification for BPM_CHARACTER_01, writes the
     * getOkBPM() bytes there and, if writeCharacteristic accepted the request, calls bloodStart
     * with a new ten-element array of zeros. A true result only means the write was started, not
     * that the meter received it.
     */
    private void connectOk() {
        LogUtil.i("蓝牙-->连接确定");
        new Thread() {
            @Override
            public void run() {
                super.run();

                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.BPM_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.BPM_CHARACTER_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                characteristic.setValue(DeviceCommandConstant.getOkBPM());
                // The write type must be set before writeCharacteristic, which reads it from the
                // characteristic. WRITE_TYPE_NO_RESPONSE asks for a write that the meter does not
                // acknowledge.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));
                if (res1) {
                    if (bloodListener != null) {
                        int[] f = new int[10];
                        bloodListener.bloodStart(f);
                    }
                }
            }
        }.start();
    }

    /**
     * 启动接收数据
     */
    private void startReceiveData() {
        // Called only from onServicesDiscovered after a successful discovery. The GATT work runs
        // on a new thread, and its result comes back through onDescriptorWrite.
        LogUtil.i("蓝牙-->启动接收数据");
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService Service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.BPM_SERVICE_01));
                BluetoothGattCharacteristic characteristic = Service.getCharacteristic(UUID.fromString(DeviceCommandConstant.BPM_CHARACTER_02));

                //通过UUID获取Descriptor
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.BPM_DESCRIPTOR_02));
                // setCharacteristicNotification only enables delivery on the phone side. Writing
                // ENABLE_NOTIFICATION_VALUE to the descriptor below is what asks the meter to
                // notify.
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // resBd is only logged. If the descriptor write is not started, onDescriptorWrite
                // never fires and connectOk is never reached.
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());
            }
        }.start();
    }

    /**
     * Stores the listener in the inherited field, exactly as the base class does. The callbacks
     * read that field afresh on each event.
     */
    @Override
    public void setBloodListener(BloodGattCommon.BloodListener bloodListener) {
        this.bloodListener = bloodListener;
    }
}
