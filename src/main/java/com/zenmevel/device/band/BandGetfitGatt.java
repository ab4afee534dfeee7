/*
 * Drives one wristband model over GATT, sending each command to the first characteristic of
 * service GF_SERVICE_01 and reading replies from notifications on the second. startHeartRate,
 * stopHeartRate and syncData each start a thread that enables notifications on both
 * characteristics and writes ENABLE_NOTIFICATION_VALUE to the second one's descriptor, queuing an
 * order number. onDescriptorWrite then takes that number off the queue and writes the matching
 * command. Heart readings arriving as notifications go to both gattListener and heartListener. The
 * connection callback maps link changes onto bnadType, clears queued orders on each new connection
 * and closes the client on disconnect or failure, while shakeBand writes its command directly.
 */
package com.zenmevel.device.band;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenmevel.constant.drive.DeviceCommandConstant;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.LinkedList;
import java.util.UUID;

public class BandGetfitGatt extends BandGattCommon {

    public BandGetfitGatt(Context context) {
        super(context);
        initData();
    }

    private void initData() {
    }

    @Override
    public void showBoundStart() {
    }

    /**
     * 标记手环为已绑定状态
     */
    @Override
    public void showBoundSuccess() {
        // Moves to BOUND without calling gattListener, so isConnect turns true with no state
        // report.
        bnadType = BOUND;
    }

    @Override
    public void syncData() {
        LogUtil.i("蓝牙-->同步手环数据-->");
        // Returns at once; the sync command itself is written later from onDescriptorWrite, and a
        // refused write there can reach syncListener.error.
        new Thread() {
            public void run() {

                // Null until the first connect; the thread then ends with no report to any
                // listener.
                if (bluetoothGatt == null) {
                    return;
                }
                BluetoothGattService service01 = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.GF_SERVICE_01));
                // getService returns null until service discovery has filled the client's service
                // list, so calls made right after connecting can end here.
                if (service01 == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic01 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
                BluetoothGattCharacteristic characteristic02 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_02));
                // Both characteristics and the descriptor are expected to exist once the service
                // does; only the second characteristic's descriptor is written.
                BluetoothGattDescriptor dp02 = characteristic02.getDescriptor(UUID.fromString(DeviceCommandConstant.GF_DESCRIPTOR_02));

                // This only lets the local stack deliver notifications; the band starts sending
                // them once the descriptor write below goes through.
                boolean notification01 = bluetoothGatt.setCharacteristicNotification(characteristic01, true);
                boolean notification02 = bluetoothGatt.setCharacteristicNotification(characteristic02, true);
                LogUtil.i("蓝牙-->通知 notification01=" + notification01 + "---" + notification02);


                // The value is set first because writeDescriptor sends the value stored on the
                // descriptor object.
                dp02.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                // Queued with the write so the callback sends the sync command.
                boolean resBd02 = writeDescriptor(dp02, 3);
                LogUtil.i("蓝牙-->descriptors resBd02: " + resBd02 + " ,Value=" + HexStringUtils.bcd2Str16(dp02.getValue()) + ",UUID:"
                        + dp02.getUuid());

            }
        }.start();
    }

    @Override
    public void startHeartRate() {
        LogUtil.i("蓝牙-->开始心率测试-->");

        new Thread() {
            public void run() {

                // Same preconditions as in syncData: no client or no discovered service ends the
                // thread silently.
                if (bluetoothGatt == null) {
                    return;
                }
                BluetoothGattService service01 = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.GF_SERVICE_01));
                if (service01 == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic01 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
                BluetoothGattCharacteristic characteristic02 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_02));
                BluetoothGattDescriptor dp02 = characteristic02.getDescriptor(UUID.fromString(DeviceCommandConstant.GF_DESCRIPTOR_02));

                boolean notification01 = bluetoothGatt.setCharacteristicNotification(characteristic01, true);
                boolean notification02 = bluetoothGatt.setCharacteristicNotification(characteristic02, true);
                LogUtil.i("蓝牙-->通知 notification01=" + notification01 + "---" + notification02);


                dp02.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Queued with the write so the callback sends the heart-start command.
                boolean resBd02 = writeDescriptor(dp02, 1);
                LogUtil.i("蓝牙-->descriptors resBd02: " + resBd02 + " ,Value=" + HexStringUtils.bcd2Str16(dp02.getValue()) + ",UUID:"
                        + dp02.getUuid());

            }
        }.start();
    }

    @Override
    public void stopHeartRate() {
        LogUtil.i("蓝牙-->关闭心率测试-->");

        new Thread() {
            public void run() {
                if (bluetoothGatt != null) {
                    BluetoothGattService service01 = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.GF_SERVICE_01));
                    if (service01 != null) {
                        BluetoothGattCharacteristic characteristic01 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
                        BluetoothGattCharacteristic characteristic02 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_02));
                        BluetoothGattDescriptor dp02 = characteristic02.getDescriptor(UUID.fromString(DeviceCommandConstant.GF_DESCRIPTOR_02));

                        // Notifications are enabled even when stopping, because the stop command
                        // is only sent from onDescriptorWrite, which needs this descriptor write
                        // to run.
                        boolean notification01 = bluetoothGatt.setCharacteristicNotification(characteristic01, true);
                        boolean notification02 = bluetoothGatt.setCharacteristicNotification(characteristic02, true);
                        LogUtil.i("蓝牙-->通知 notification01=" + notification01 + "---" + notification02);


                        dp02.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Queued with the write so the callback sends the heart-stop command.
                        boolean resBd02 = writeDescriptor(dp02, 2);
                        LogUtil.i("蓝牙-->descriptors resBd02: " + resBd02 + " ,Value=" + HexStringUtils.bcd2Str16(dp02.getValue()) + ",UUID:"
                                + dp02.getUuid());
                    }

                }
            }
        }.start();
    }

    @Override
    public void getHearts() {
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice) {
        // Adds nothing to GattCommon.connect; the callback is still built afresh per connection by
        // getBluetoothGattCallback.
        super.connect(bluetoothDevice);
    }

    /**
     * Selects the command written after the notification descriptor write completes: 1 starts
     * heart rate, 2 stops it, 3 syncs data. onDescriptorWrite takes it from pendingOrders, which
     * holds one entry per accepted writeDescriptor, in order.
     */
    private int orderType;

    /**
     * FIFO of order numbers, one per descriptor write still in flight; worker threads add and the
     * GATT callback thread polls, so every access locks on the list itself.
     */
    private final LinkedList<Integer> pendingOrders = new LinkedList<Integer>();

    /**
     * Writes the notification descriptor with order queued for onDescriptorWrite; the order is
     * taken back when the write is refused.
     */
    private boolean writeDescriptor(BluetoothGattDescriptor descriptor, int order) {
        // The lock covers both the enqueue and the write, so the order is queued before
        // onDescriptorWrite can poll it, and removeLast drops exactly this call's entry. Example:
        // with queue [1], a refused write for order 3 gives [1, 3] and then back to [1].
        synchronized (pendingOrders) {
            pendingOrders.add(order);
            // BluetoothGatt refuses a new write while another GATT operation is still pending, for
            // example when two commands are started back to back.
            boolean written = bluetoothGatt.writeDescriptor(descriptor);
            if (!written) {
                pendingOrders.removeLast();
            }
            return written;
        }
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // A new callback object per connection, all of them sharing the fields of this instance.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->" + status + "--" + newState);
                // Any non-success status is treated as a broken link, whatever newState says.
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    //连接

                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");
                    if (BluetoothProfile.STATE_CONNECTED == newState) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        // Orders left from an earlier link are dropped so a stale order can't be
                        // applied to this link's first descriptor write.
                        synchronized (pendingOrders) {
                            pendingOrders.clear();
                        }
                        // The stored bound flag decides whether a fresh link counts as BOUND,
                        // which isConnect accepts, or only CONNECTED.
                        if (DeviceConstant.isBoundBand(context)) {
                            bnadType = BOUND;
                        } else {
                            bnadType = CONNECTED;
                        }
                        if (gattListener != null)
                            gattListener.state(bnadType);
                        // mServiceList is set in onServicesDiscovered and close does not reset it,
                        // so after a first discovery, later connections of this object skip
                        // discovery.
                        if (mServiceList == null) {
                            gatt.discoverServices();
                        }
                    } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                        bnadType = CONNECTION_BREAK;
                        if (gattListener != null)
                            gattListener.state(bnadType);
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> close");
                        // close goes through disconnect, so listeners see CONNECTION_BREAK
                        // followed by DISCONNECTING.
                        close();

                    } else {
                        // For any other newState the only report is DISCONNECTING from close.
                        close();
                    }

                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    bnadType = CONNECTION_BREAK;
                    if (gattListener != null)
                        gattListener.state(bnadType);
                    close();
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

                super.onServicesDiscovered(gatt, status);

                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);

                // Saved only to mark discovery as done; the status is not checked, so a failed
                // discovery still sets it.
                mServiceList = gatt.getServices();
			}


            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Reads and writes are only logged; replies are handled in
                // onCharacteristicChanged.
                byte[] data = characteristic.getValue();

                LogUtil.i("蓝牙-->读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" + HexStringUtils.bcd2Str16(data));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();

                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data));
                characteristic.getService();

                // UUID.toString gives lowercase hex, so this match needs the constant in
                // lowercase; the same holds for the comparisons in onDescriptorWrite.
                if (DeviceCommandConstant.GF_CHARACTER_02.equals(characteristic.getUuid().toString())) {
                    //通知的时候。数据走这
                    if (0xFE == (data[0] & 0xFF) && data.length == 5) {
                        // A second byte of 0xFF carries no heart value and is not forwarded.
                        if (0xFF != (data[1] & 0xFF)) {
                            int heart = (data[1] & 0xFF);
                            LogUtil.i("蓝牙-->心率测试结果-->" + heart);
                            // A zero reading is dropped before either listener hears it.
                            if (heart == 0) {
                                return;
                            }
                            heart = Math.abs(heart);
                            if (gattListener != null)
                                gattListener.bandHeart(heart);
                            if (heartListener != null) {
                                heartListener.bandHeart(heart);
                            }
                        } else if (0xFF != (data[2] & 0xFF) && 0xFF != (data[3] & 0xFF) || 0xFF == (data[4] & 0xFF)) {
                        }
                    }

                    if (0xF9 == (data[0] & 0xFF)) {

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
				// Only the notification descriptor of the second characteristic in GF_SERVICE_01
				// triggers a command; other descriptor writes are only logged.
				if (DeviceCommandConstant.GF_SERVICE_01.equals(service.getUuid().toString())){
					if(DeviceCommandConstant.GF_CHARACTER_02.equals(characteristic.getUuid().toString())){
						if(DeviceCommandConstant.GF_DESCRIPTOR_02.equals(descriptor.getUuid().toString())){
							synchronized (pendingOrders) {
								// poll takes the oldest queued order, matching the order in which
								// writeDescriptor queued them.
								Integer next = pendingOrders.poll();
								// With an empty queue orderType keeps its last value, so a
								// descriptor write not started through writeDescriptor repeats the
								// previous command; before any order it is 0 and nothing is sent.
								if (next != null) {
									orderType = next;
								}
							}
							// The command is sent whatever status the descriptor write reported.
							if (orderType == 1) {
								// 开启心率
								BluetoothGattCharacteristic characteristicHeart = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
								characteristicHeart.setValue(DeviceCommandConstant.GF_HEART_START);
								// The result of starting or stopping heart rate is only logged; no
								// listener hears of a refusal.
								boolean res1 = bluetoothGatt.writeCharacteristic(characteristicHeart);
								LogUtil.i("蓝牙-->开启心率检测结果写入 res1=" + res1 + ",uuid:" + characteristicHeart.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristicHeart.getValue()));
							} else if (orderType == 2) {
								// 关闭心率
								BluetoothGattCharacteristic characteristicHeart = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
								characteristicHeart.setValue(DeviceCommandConstant.GF_HEART_STOP);
								boolean res1 = bluetoothGatt.writeCharacteristic(characteristicHeart);
								LogUtil.i("蓝牙-->关闭心率检测结果写入 res1=" + res1 + ",uuid:" + characteristicHeart.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristicHeart.getValue()));
							} else if (orderType == 3) {
								// 同步运动数据
								BluetoothGattCharacteristic characteristicHeart = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
								characteristicHeart.setValue(DeviceCommandConstant.GF_SYNC_DATA);
								boolean res1 = bluetoothGatt.writeCharacteristic(characteristicHeart);
								// Only the sync path reports a refused write, and only when a sync
								// listener is set.
								if(!res1 && syncListener != null){
									syncListener.error("同步失败");
								}
								LogUtil.i("蓝牙-->同步数据写入 res1=" + res1 + ",uuid:" + characteristicHeart.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristicHeart.getValue()));
							}
						}
					}
				}
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                // RSSI, MTU and reliable-write results are only logged.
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

    @Override
    public void shakeBand() {
        LogUtil.i("蓝牙-->开始震动-->");

        // Unlike the other commands, vibration needs no descriptor write and queues no order, so
        // it does not touch orderType.
        new Thread() {
            public void run() {

                if (bluetoothGatt == null) {
                    return;
                }
                BluetoothGattService service01 = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.GF_SERVICE_01));
                if (service01 == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristicHeart = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.GF_CHARACTER_01));
                characteristicHeart.setValue(DeviceCommandConstant.GF_SHAKE);
                // A refused write, for example while a descriptor write is still pending, is only
                // logged.
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristicHeart);
                LogUtil.i("蓝牙-->开始震动 res1=" + res1 + ",uuid:" + characteristicHeart.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristicHeart.getValue()));
            }
        }.start();

    }


}
