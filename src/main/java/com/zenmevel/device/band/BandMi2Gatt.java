/*
 * Drives a wrist band over GATT through three exchanges: a three-step authentication that
 * AES-encrypts a 16-byte value from the band, a live heart-rate reading, and a two-phase history
 * sync that reads step and sleep records and then heart records. Public actions and callbacks
 * start worker threads that turn notifications on or off or write a command. The resulting
 * onDescriptorWrite or onCharacteristicChanged callback picks the next step from the service,
 * characteristic and descriptor UUIDs plus the shared orderStep code. Results leave through
 * gattListener, heartListener and syncListener.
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
import android.text.TextUtils;
import android.util.Log;

import com.zenmevel.constant.drive.DeviceCommandConstant;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.GattCommon;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * All protocol progress lives in instance fields, and orderStep holds 1001 to 1003 during
 * authentication, 2001 to 2005 during a sync, and 0 after a sync phase completes. An
 * authentication and a sync running together would overwrite each other's step codes.
 */
public class BandMi2Gatt extends BandGattCommon {

    //步骤标识
    private int orderStep;
    /**
     * Set only in syncDataStep03: the step-sync command selects 0 and any other command byte
     * selects 1. The completion handler reads it to choose which record layout to parse.
     */
    private int syncType=0;//0  步数  1   心率
    /**
     * Sum of byte 2 of every 4-byte activity record in the step phase. Each record adds 0 to 255,
     * and the total grows until initData resets it.
     */
    private long step=0;
    int a79=0,a7b=0,a7970=0,a7b70=0,a797a=0,a7b7a=0,a7950=0,a7b50=0,e=0;
    /**
     * Number of records classed as light sleep, including 0x70 and 0x7A records that continue a
     * light-sleep run.
     */
    private int lightSleep = 0;
    /**
     * Number of records classed as deep sleep, counted by the same run rule as lightSleep.
     */
    private int deepSleep = 0;
    //睡眠数据
    private int sleepType = 0;
    /**
     * One raw signed byte per heart record from the heart phase. The list goes to syncListener in
     * both phases, so the step-phase call gets it empty after syncData has reset it.
     */
    private List<Byte> syncsHeart = new ArrayList<>() ;
    /**
     * Raw notification payloads from the data characteristic. They are appended only in state 2005
     * and cleared when the 2004 descriptor write completes, so each phase parses only its own
     * packets.
     */
    private List<byte[]> syncs = new ArrayList<>() ;



    /**
     * Calls DeviceCommandConstant.loadMi2Key with the context, then zeroes all sync state.
     */
    public BandMi2Gatt(Context context) {
        super(context);
        DeviceCommandConstant.loadMi2Key(context);
        initData();
    }

    /**
     * Resets orderStep, the totals and both buffers. sleepType is reset as well, so a sleep run
     * from an earlier sync cannot decide how the first record of the next one is counted.
     */
    private void initData(){
        sleepType = 0;
        orderStep = 0;
        syncType=0;
        syncs.clear();
        syncsHeart.clear();
        step = 0L;
        lightSleep = 0;
        deepSleep = 0;
    }


    @Override
    public void connect(BluetoothDevice device) {
        LogUtil.i("蓝牙-->bluetoothGatt-->2333-->"+device.getAddress()+"--"+device.getName());
        super.connect(device);
    }


    /**
     * One callback routes every GATT event, and each protocol step after a write is decided here
     * from the band's replies.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                LogUtil.i("蓝牙-->gatt-->onConnectionStateChange-->"+status+"--"+newState);
                //status是操作状态
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Reached only with GATT_SUCCESS; any other status falls to the final else,
                    // which reports CONNECTION_BREAK and closes whatever newState says.
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> success");

                    //连接状态
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 连接着");
                        // The reported state depends on DeviceConstant.isBoundBand: BOUND if it
                        // returns true, otherwise CONNECTED until the auth step-three reply
                        // reports BOUND.
                        if (DeviceConstant.isBoundBand(context)) {
                            //状态一  已绑定
                            bnadType = GattCommon.BOUND;
                        } else {
                            //状态二  已连接 未绑定
                            bnadType = GattCommon.CONNECTED;
                        }
                        // Listeners are optional, so every listener call in this class is guarded
                        // against null.
                        if (gattListener != null) {
                            gattListener.state(bnadType);
                        }

                        //进行服务发现
                        if (mServiceList == null) {
                            // Discovery runs only while mServiceList is null, and
                            // onServicesDiscovered is what starts authentication.
                            gatt.discoverServices();
                        }
                    }
                    //连接断开
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> 断开");
                        bnadType = GattCommon.CONNECTION_BREAK;
                        if (gattListener != null) {
                            gattListener.state(bnadType);
                        }
                        LogUtil.i("蓝牙-->onConnectionStateChange:newState ---> close");
                        close();
                    } else {
                        // Any other newState, such as connecting or disconnecting, also closes the
                        // connection.
                        close();
                    }
                } else {
                    LogUtil.i("蓝牙-->onConnectionStateChange:status ---> failed");
                    //状态 蓝牙连接断开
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
                LogUtil.i("蓝牙-->onServicesDiscovered status" + status);
                // Authentication starts without checking status. If discovery failed, the auth
                // service lookup returns null and the step thread returns early.
                sendMiStep00();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                String s = characteristic.getStringValue(0);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->读取结果onCharacteristicRead UUID : " + status + "--" + characteristic.getUuid() + "----" + HexStringUtils.bcd2Str16(data) + "--" + s);
            }

            //得到结果  写入成功
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] data = characteristic.getValue();
                //写入之后 并不返回 这次写入的结果 还需要订阅通知  来 返回值
                LogUtil.i("蓝牙-->onCharacteristicWrite写入结果 uuid:" + characteristic.getUuid() + "---" + status + "---" + HexStringUtils.bcd2Str16(data));
            }

            /**
             * 得到设备返回结果  通知数据
             * @param gatt
             * @param characteristic
             */
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Every protocol reply arrives as a notification here. onCharacteristicWrite only
                // logs, so a step advances only when the band answers.
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                LogUtil.i("蓝牙-->onCharacteristicChanged 变化了 uuid:" + characteristic.getUuid() + "#####" + HexStringUtils.bcd2Str16(data) + "---" + orderStep);

                // Dispatch needs both the characteristic and its service UUID to match. A
                // notification matching none of the four pairs is only logged above.
                BluetoothGattService service = characteristic.getService();
                try {
                 //身份认证
                    if (DeviceCommandConstant.MI2_CHARACTER_01.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_SERVICE_01.equals(service.getUuid().toString())) {
                        // Auth replies are 0x10, then the number of the step being answered, then
                        // 0x01. The three ifs are independent, but byte 1 differs between them, so
                        // one packet triggers at most one step.
                        if (data.length >= 3 && data[0] == 0x10 && data[1] == 0x01 && data[2] == 0x01) {
                            //已经写入成功
                            LogUtil.i("蓝牙-->01-->第一步完成");
                            // Step one answered, so step two follows: it rewrites the notification
                            // descriptor, and onDescriptorWrite then sends MI2_COMMAND_STEP_02.
                            sendMiStep02();
                        }

                        if(data.length >= 3 && data[0] == 0x10 && data[1] == 0x02 && data[2] == 0x01){

                            //已经写入成功
                            LogUtil.i("蓝牙-->01-->第二步完成");
                            // The reply carries 16 bytes after its 3-byte header, and
                            // handleAESAuth encrypts bytes 3 to 18 with MI2_COMMAND_KEY. For
                            // example, a 19-byte reply 10 02 01 followed by 16 bytes yields 16
                            // encrypted bytes, which are appended to the MI2_COMMAND_STEP_03
                            // prefix and written in step three.
                            byte[] eValue = handleAESAuth(data, DeviceCommandConstant.MI2_COMMAND_KEY);
                            byte[] responseValue = StringUtil.addAll(DeviceCommandConstant.MI2_COMMAND_STEP_03, eValue);
                            Log.i("认证", "蓝牙-->01-->第三步前 数据处理-->" + HexStringUtils.bcd2Str16(responseValue));
                            sendMiStep03(responseValue);
                        }
                        if(data.length >= 3 && data[0] == 0x10 && data[1] == 0x03 && data[2] == 0x01){
                            LogUtil.i("蓝牙-->01-->第三步完成-->认证成功");
                            // Only this reply reports BOUND after a fresh authentication;
                            // orderStep is left at 1003.
                            bnadType = GattCommon.BOUND;
                            if (gattListener != null) {
                                gattListener.state(bnadType);
                            }
                        }
                    } else if (DeviceCommandConstant.MI2_CHARACTER_02_01.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_SERVICE_02.equals(service.getUuid().toString())) {//心率测试
                        // Heart notifications need at least two bytes, and byte 1 holds the rate.
                        if (data.length >= 2) {
                            int heart = data[1];
                            LogUtil.i("蓝牙-->心率测试结果-->" + heart);
                            // Masking with 0xff reads the byte as unsigned, 0 to 255. For example,
                            // byte 0xC8 is logged above as -56 and becomes 200 here.
                            heart = Math.abs(heart & 0xff);
                            // When both listeners are set, the rate goes to both.
                            if(gattListener != null){
                                gattListener.bandHeart(heart);
                            }
                            if (heartListener != null) {
                                heartListener.bandHeart(heart);
                            }
                        }
                    } else if (DeviceCommandConstant.MI2_CHARACTER_03_01.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_SERVICE_03.equals(service.getUuid().toString())) {//数据同步
                        // In state 2003, any notification on the control characteristic counts as
                        // the reply to the sync command, whatever its bytes, and moves on to step
                        // 2004.
                        if (orderStep == 2003) {
                            LogUtil.i("蓝牙-->同步第三步成功");
                            syncDataStep04();
                        } else {
                            // Completion needs state 2005 and a reply of 10 02 with byte 2 equal
                            // to 0x01 or 0x04. Any other packet here, including those in states
                            // 2001, 2002 and 2004, is reported through syncListener.error.
                            if (data.length >= 3 && data[0] == (byte) 0x10 && data[1] == (byte) 0x02 && (data[2] == (byte) 0x01 || data[2] == (byte) 0x04) && orderStep == 2005) {
                                //已经写入成功
                                LogUtil.i("蓝牙-->同步完成"+syncs.size());
                                // orderStep is reset before parsing, so a repeated completion
                                // reply takes the error branch instead of being parsed twice; the
                                // heart phase then sets 2003 again.
                                orderStep = 0;
                                //步数同步
                                if (syncType == 0) {
                                    // Step packets are a 1-byte header followed by 4-byte records,
                                    // and only packets whose length is one more than a multiple of
                                    // 4 are read; others are skipped whole. For example, a 9-byte
                                    // packet holds records at offsets 1 and 5 and adds bytes 3 and
                                    // 7 to step.
                                    for (byte[] b : syncs) {
                                        if (b.length % 4 == 1) {
                                            for (int i = 1; i < b.length; i += 4) {
                                                step += (b[i + 2] & 0xff);
                                                // Record byte 0 sets the class: 0x79 counts as light
                                                // and 0x7B as deep, 0x70 and 0x7A extend the run of
                                                // the previous record, and any other value ends the
                                                // run. Runs carry across packets. For example, 0x79,
                                                // 0x70, 0x7A, 0x00, 0x70 gives lightSleep 3, and the
                                                // last 0x70 counts for nothing because the run was
                                                // reset.
                                                if (b[i + 0] == 0x79 || (b[i + 0] == 0x70 && sleepType == 1) || (b[i + 0] == 0x7A && sleepType == 1)) {//轻度睡眠
                                                    lightSleep++;
                                                    sleepType = 1;
                                                } else if (b[i + 0] == 0x7B || (b[i + 0] == 0x70 && sleepType == 2) || (b[i + 0] == 0x7A && sleepType == 2)) {//深度睡眠
                                                    deepSleep++;
                                                    sleepType = 2;
                                                } else {
                                                    sleepType = 0;
                                                }
                                            }

                                        }
                                    }
                                    // Step and sleep totals are reported at the end of the step
                                    // phase, before any heart records exist.
                                    if (syncListener != null) {
                                        syncListener.bandSync(step, lightSleep, deepSleep, syncsHeart);
                                    }
                                    LogUtil.i("蓝牙-->同步步数完成");
                                    //结束步数同步 ，开始 同步心率数据
                                    syncDataStep03(DeviceCommandConstant.MI2_COMMAND_SYNC_02);

                                    //心率同步
                                } else {
                                    // A byte 2 of 0x04 ends the heart phase without parsing or
                                    // calling syncListener; only 0x01 rebuilds the list from the
                                    // buffer.
                                    if (data[2] != (byte) 0x04) {
                                        //心率清空所有的数据
                                        syncsHeart.clear();
                                        for (byte[] b : syncs ) {
                                            //心率数据
                                            if (b.length % 6 == 1) {
                                                // Heart packets are a 1-byte header plus 6-byte
                                                // records, read only when the length is one more
                                                // than a multiple of 6, and the last byte of each
                                                // record is kept. For example, a 13-byte packet
                                                // contributes bytes 6 and 12.
                                                for (int i = 1; i < b.length; i += 6) {
                                                    syncsHeart.add(b[i + 5]);
                                                }

                                            }
                                        }
                                            LogUtil.i("蓝牙-->同步心率完成");
                                            if (syncListener != null) {
                                                // The totals passed here are the step-phase results
                                                // of the same sync, now paired with the filled heart
                                                // list.
                                                syncListener.bandSync(step, lightSleep, deepSleep, syncsHeart);
                                            }
                                    }
                                }
                            } else {
                                //发送错误原因
                                if (syncListener != null) {
                                    syncListener.error("同步失败：" + HexStringUtils.bcd2Str16(data) + ",UUID:" + characteristic.getUuid());
                                }
                            }
                        }
                    } else if (DeviceCommandConstant.MI2_CHARACTER_03_02.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_SERVICE_03.equals(service.getUuid().toString())) {
                        // Data packets are buffered only in state 2005, after the sync-end command
                        // has been written. Packets arriving in other states are reported as
                        // errors and not kept.
                        if (orderStep == 2005) {
                            syncs.add(data);
                        } else {
                            //发送错误原因
                            if (syncListener != null) {
                                syncListener.error("同步失败：" + HexStringUtils.bcd2Str16(data) + ",UUID:" + characteristic.getUuid());
                            }
                        }
                    }
                } catch (InvalidKeyException e) {
                    // These checked exceptions come only from handleAESAuth. After printing, no
                    // step-three write is sent, so authentication stops with orderStep at 1002.
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                byte[] data = descriptor.getValue();
                LogUtil.i("蓝牙-->onDescriptorRead 读取 uuid:" + HexStringUtils.bcd2Str16(data) + "----" + status);
            }

            /**
             * 订阅通知之后 返回 该方法
             * @param gatt
             * @param descriptor
             * @param status
             */
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                byte[] data = descriptor.getValue();
                LogUtil.i("蓝牙-->onDescriptorWrite 写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);

                // Each notification toggle ends here. The follow-up write is chosen from the
                // descriptor's service, characteristic and descriptor UUIDs, plus orderStep where
                // several steps share one descriptor.
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                BluetoothGattService service = descriptor.getCharacteristic().getService();
                if (DeviceCommandConstant.MI2_SERVICE_01.equals(service.getUuid().toString()) && DeviceCommandConstant.MI2_CHARACTER_01.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_DESCRIPTOR_01.equals(descriptor.getUuid().toString())) {
                    // State 1001 comes from sendMiStep01 and writes the first auth command; 1002
                    // comes from sendMiStep02 and writes the second. In any other state nothing is
                    // written here.
                    if (orderStep == 1001) {
                        LogUtil.i("蓝牙-->onDescriptorWrite 身份认证第一步-->写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);
                        characteristic.setValue(DeviceCommandConstant.MI2_COMMAND_STEP_01);
                        // The write result is only logged. If it is false, no reply notification
                        // follows and authentication does not advance.
                        boolean res = bluetoothGatt.writeCharacteristic(characteristic);
                        LogUtil.i("蓝牙-->结果写入 res=" + res + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));
                    } else if (orderStep == 1002) {
                        characteristic.setValue(DeviceCommandConstant.MI2_COMMAND_STEP_02);
                        boolean res = bluetoothGatt.writeCharacteristic(characteristic);
                        LogUtil.i("蓝牙-->结果写入 res=" + res + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));
                    }

                } else if (DeviceCommandConstant.MI2_SERVICE_02.equals(service.getUuid().toString()) && DeviceCommandConstant.MI2_CHARACTER_02_01.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_DESCRIPTOR_02_01.equals(descriptor.getUuid().toString())) {
                    // Once notifications on the heart-rate characteristic are enabled, the
                    // measurement command is written to the second heart characteristic. There is
                    // no orderStep check, so every completed write to this descriptor sends it.
                    BluetoothGattCharacteristic characteristic1 = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_02_02));
                    characteristic1.setValue(DeviceCommandConstant.MI2_COMMAND_HEART);
                    boolean res1 = bluetoothGatt.writeCharacteristic(characteristic1);
                    LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic1.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic1.getValue()));
                } else if (DeviceCommandConstant.MI2_SERVICE_03.equals(service.getUuid().toString()) && DeviceCommandConstant.MI2_CHARACTER_03_02.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_DESCRIPTOR_03_02.equals(descriptor.getUuid().toString())) {
                    // The data descriptor is written twice per sync. After 2001 turned
                    // notifications off, step 2002 enables the control characteristic; after 2004
                    // turned them on, the buffer is cleared and the sync-end command is sent.
                    if (orderStep == 2001) {
                        LogUtil.i("蓝牙-->onDescriptorWrite 关闭通知第一步完成。-->写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);
                        syncDataStep02();
                    } else if (orderStep == 2004) {
                        LogUtil.i("蓝牙-->onDescriptorWrite 关闭通知第四步完成。-->写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);
                        syncs.clear();
                        syncDataStep05();
                    }
                } else if (DeviceCommandConstant.MI2_SERVICE_03.equals(service.getUuid().toString()) && DeviceCommandConstant.MI2_CHARACTER_03_01.equals(characteristic.getUuid().toString()) && DeviceCommandConstant.MI2_DESCRIPTOR_03_01.equals(descriptor.getUuid().toString())) {
                    // In this class only syncDataStep02 writes this descriptor, so the step-phase
                    // command is sent without an orderStep check.
                    LogUtil.i("蓝牙-->onDescriptorWrite 关闭通知第二步完成。-->写入:" + HexStringUtils.bcd2Str16(data) + "----" + status);
                    syncDataStep03(DeviceCommandConstant.MI2_COMMAND_SYNC_01);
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
     * Encrypts bytes 3 to 18 of value, exactly 16 bytes, as one AES block in ECB mode without
     * padding. Arrays.copyOfRange fills with zeros when value is shorter than 19 bytes. secretKey
     * must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
     */
    protected byte[] handleAESAuth(byte[] value, byte[] secretKey) throws
            InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
            LogUtil.i("handleAESAuth-->value-->"+ HexStringUtils.bcd2Str16(value));
            byte[] mValue = Arrays.copyOfRange(value, 3, 19);


        Cipher ecipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec newKey = new SecretKeySpec(secretKey, "AES");
            ecipher.init(Cipher.ENCRYPT_MODE, newKey);
            byte[] enc = ecipher.doFinal(mValue);
            LogUtil.i("handleAESAuth-->enc-->"+ HexStringUtils.bcd2Str16(enc));
            return enc;
        }

    /**
     * Picks the auth entry point from the saved band MAC and name. When both are present and the
     * name equals the model string checked below, authentication goes straight to step two;
     * otherwise it runs the full sequence from step one.
     */
    private void sendMiStep00(){
        String mac = (String) SPUtil.get(context,"band_mac","");
        String bandName = (String)SPUtil.get(context,"band_name","");
        LogUtil.i("蓝牙-->认证前准备-->mac："+mac+"--"+bandName);
        if(mac==null||bandName==null||!"MI Band 2".equals(bandName)||TextUtils.isEmpty(mac)){
            //第一步认证
            LogUtil.i("蓝牙-->未绑定过-->开始绑定并认证");
            sendMiStep01();
        }else{
            LogUtil.i("蓝牙-->绑定过-->开始认证");
            //第二步认证
             sendMiStep02();
        }
    }
    private void sendMiStep01() {
        LogUtil.i("蓝牙-->认证的第一步");
        // Set before the worker starts, so onDescriptorWrite reads 1001 when the descriptor write
        // completes.
        orderStep = 1001;

        // Each step makes its GATT calls on a new thread. The command is written only in
        // onDescriptorWrite, after the band confirms the descriptor write.
        new Thread(){
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_01));
                if (service == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_01));
                //订阅通知
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification02=" + notification);
                // Writing ENABLE_NOTIFICATION_VALUE to the descriptor is what makes the band send
                // notifications; setCharacteristicNotification only routes them to this callback
                // on the phone.
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());

            }
        }.start();

    }

    private void sendMiStep02() {
        // Guards against re-entry: a second call while already in 1002 is ignored, so the
        // descriptor is not rewritten and the second command is not sent twice.
        if (this.orderStep != 1002) {
            this.orderStep = 1002;
            LogUtil.i("蓝牙-->认证的第二步");
            new Thread(){
                @Override
                public void run(){
                    super.run();
                    BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_01));
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_01));
                        BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_01));
                        boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                        LogUtil.i("蓝牙-->通知 notification=" + notification);
                        dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        boolean resBd = bluetoothGatt.writeDescriptor(dp);
                        LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());
                    }
                }
            }.start();
        }
    }

    private void sendMiStep03(final byte[] value) {
        // Reached only from the step-two reply on the auth characteristic, so this service has
        // already answered on the current connection.
        this.orderStep = 1003;
        LogUtil.i("蓝牙-->认证的第三步");
        new Thread(){
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_01));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_01));
                //订阅通知
                characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                // The value is the STEP_03 prefix plus the encrypted block. The band answers with
                // 10 03 01, which onCharacteristicChanged handles.
                characteristic.setValue(value);
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));

            }
        }.start();


    }

    @Override
    public void showBoundStart() {

    }

    @Override
    public void showBoundSuccess() {

    }

    /**
     * 开始心率测试
     */
    @Override
    public void startHeartRate() {
        LogUtil.i("蓝牙-->开始心率测试-->Mi ");
        // Does nothing while bluetoothGatt is null. Only the first characteristic's descriptor is
        // written; the measurement command follows from onDescriptorWrite, and each rate then
        // arrives as a notification on that characteristic.
        if(bluetoothGatt!=null){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    BluetoothGattService service01 = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_02));
                    if(service01!=null){
                        BluetoothGattCharacteristic characteristic01 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_02_01));
                        BluetoothGattCharacteristic characteristic02 = service01.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_02_02));

                        // notify
                        BluetoothGattDescriptor dp01 = characteristic01.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_02_01));
                        boolean notification01 = bluetoothGatt.setCharacteristicNotification(characteristic01, true);
                        boolean notification02 = bluetoothGatt.setCharacteristicNotification(characteristic02, true);
                        LogUtil.i("蓝牙-->通知 notification01=" + notification01+"---"+notification02);

                        dp01.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        boolean resBd01 = bluetoothGatt.writeDescriptor(dp01);
                        LogUtil.i("蓝牙-->descriptors resBd01: " + resBd01 + " ,Value=" + HexStringUtils.bcd2Str16(dp01.getValue()) + ",UUID:" + dp01.getUuid());
                    }
                }
            }.start();
        }

    }

    /**
     * 停止心率测试
     */
    @Override
    public void stopHeartRate() {

    }

    /**
     * 同步数据
     */
    @Override
    public void syncData() {
        // Resets every total and buffer before step 2001, so each sync reports only its own data.
        syncs.clear();
        initData();
        syncDataStep01();
    }

    /**
     * Step 2001 of the sync chain; the confirming onDescriptorWrite moves on to step 2002.
     */
    public void syncDataStep01() {
        orderStep = 2001;
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_03));
                if (service == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_03_02));
                //订阅通知
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_03_02));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                //notification true说明成功
                dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                if (syncListener != null) {
                    if (!resBd) {
                        syncListener.error("同步失败：写入失败,Descriptor的UUID:" + characteristic.getUuid());
                    }
                }
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());

            }
        }.start();


    }

    /**
     * Step 2002 enables notifications on the control characteristic, and its descriptor callback
     * sends the step-sync command.
     */
    public void syncDataStep02() {
        orderStep = 2002;
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_03));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_03_01));
                //订阅通知
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_03_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);
                //notification true说明成功
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                if (syncListener != null) {
                    if (!resBd) {
                        syncListener.error("同步失败：写入失败,Descriptor的UUID:" + characteristic.getUuid());
                    }
                }
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());

            }
        }.start();

    }

    /**
     * Sends the command built by DeviceCommandConstant.mi2CommandSync for the given type and
     * enters 2003, where the next control notification moves to step 2004. syncType is set before
     * the thread starts, so the completion handler parses the matching record layout.
     */
    public void syncDataStep03(final byte type) {
        if (type == DeviceCommandConstant.MI2_COMMAND_SYNC_01) {
            syncType = 0;//同步步数数据
        } else {
            syncType = 1;//同步心率数据
        }
        orderStep = 2003;
        new Thread() {
            @Override
            public void run() {
                super.run();

                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_03));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_03_01));

                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                characteristic.setValue(DeviceCommandConstant.mi2CommandSync(type));
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                if (syncListener != null) {
                    if (!res1) {
                        // A failed write is reported, and orderStep stays at 2003 with no reply to
                        // advance it.
                        syncListener.error("同步失败：写入失败,Descriptor的UUID:" + characteristic.getUuid());
                    }
                }
                LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));

            }
        }.start();

    }

    /**
     * Step 2004 enables data notifications so records can arrive. Its descriptor callback clears
     * the buffer and starts 2005.
     */
    public void syncDataStep04() {
        orderStep = 2004;
        new Thread() {
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_03));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_03_02));

                BluetoothGattCharacteristic characteristic2 = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_03_02));
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_03_02));

                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                boolean notification2 = bluetoothGatt.setCharacteristicNotification(characteristic2, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification + "--" + notification2);
                //notification true说明成功
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                if (syncListener != null) {
                    if (!resBd) {
                        syncListener.error("同步失败：写入失败,Descriptor的UUID:" + dp.getUuid());
                    }
                }
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());

            }
        }.start();
    }

    /**
     * Step 2005 writes the sync-end command to the control characteristic. Data packets then
     * arrive on the data characteristic until the control characteristic reports completion.
     */
    public void syncDataStep05() {
        orderStep = 2005;
        new Thread() {

            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_03));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_03_01));

                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification);

                characteristic.setValue(DeviceCommandConstant.MI2_COMMAND_SYNC_END);
                boolean res1 = bluetoothGatt.writeCharacteristic(characteristic);
                LogUtil.i("蓝牙-->结果写入 res1=" + res1 + ",uuid:" + characteristic.getUuid() + "--" + HexStringUtils.bcd2Str16(characteristic.getValue()));

            }
        }.start();

    }

    /**
     *同步心率步数
     */
    @Override
    public void getHearts() {
        // Enables notifications locally on the fourth service's characteristic and writes the
        // disable value to its descriptor. onDescriptorWrite has no branch for that descriptor, so
        // the callback only logs.
        new Thread(){
            @Override
            public void run() {
                super.run();
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(DeviceCommandConstant.MI2_SERVICE_04));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(DeviceCommandConstant.MI2_CHARACTER_04_01));
                BluetoothGattDescriptor dp = characteristic.getDescriptor(UUID.fromString(DeviceCommandConstant.MI2_DESCRIPTOR_04_01));
                boolean notification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                LogUtil.i("蓝牙-->通知 notification=" + notification );
                //通知true 说明成功
                dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                boolean resBd = bluetoothGatt.writeDescriptor(dp);
                LogUtil.i("蓝牙-->descriptors resBd01: " + resBd + " ,Value=" + HexStringUtils.bcd2Str16(dp.getValue()) + ",UUID:" + dp.getUuid());

            }
        }.start();
    }

    /**
     * 震动手环
     */
    @Override
    public void shakeBand() {

    }
}
