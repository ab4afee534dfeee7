/*
 * Holds the lowercase 128-bit UUID strings of each supported device's services, characteristics
 * and notification descriptors, plus the byte commands written to them. Most values are fixed at
 * class load. The band authentication key is the exception: the static block fills only the two
 * header bytes of MI2_COMMAND_STEP_01, and loadMi2Key must run before that command is sent,
 * because it loads or creates the key and copies its 16 bytes in after the header. mi2CommandSync
 * and the two Bioland commands build a fresh array from the current clock on every call.
 */
package com.zenmevel.constant.drive;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zenmevel.util.SPUtil;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * 蓝牙设备通信常量：服务、特征、描述符的UUID（小写128位，与getUuid().toString()比较）以及写入的命令
 */
public class DeviceCommandConstant
{
    //通知描述符（Client Characteristic Configuration）
    private static final String CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**通用描述符*/
    public static final String DESCRIPTOR_01 = CCCD;

    /**血压计 ZK：通知和写入在同一个特征上*/
    public static final String ZK_SERVICE_01   = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * The ZK meter uses one characteristic for both notifications and the written cmdStartZK
     * command, so a single UUID serves both directions.
     */
    public static final String ZK_CHARACTER_01 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    //开始测量
    public static final byte[] cmdStartZK = {(byte) 0xCC, (byte) 0x80, 0x02, 0x03, 0x01, 0x01, 0x00, 0x01};

    /**血压计 Bioland-BPM*/
    public static final String BPM_SERVICE_01    = "00001000-0000-1000-8000-00805f9b34fb";
    //写入
    public static final String BPM_CHARACTER_01  = "00001001-0000-1000-8000-00805f9b34fb";
    //通知
    public static final String BPM_CHARACTER_02  = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * The blood pressure and glucose Bioland devices share this descriptor and the same service
     * and characteristic UUIDs.
     */
    public static final String BPM_DESCRIPTOR_02 = CCCD;

    /**血糖仪 Bioland-BGM*/
    public static final String BGM_SERVICE_01    = "00001000-0000-1000-8000-00805f9b34fb";
    //写入
    public static final String BGM_CHARACTER_01  = "00001001-0000-1000-8000-00805f9b34fb";
    //通知
    public static final String BGM_CHARACTER_02  = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * Because the BPM and BGM UUIDs are identical, the UUIDs alone cannot tell the two Bioland
     * devices apart; their connect commands differ only in the type byte, 0x00 from getOk and 0x01
     * from getOkBPM.
     */
    public static final String BGM_DESCRIPTOR_02 = CCCD;

    /**血糖仪 BJYC（Glucose Service / Glucose Measurement）*/
    public static final String BJYC_SERVICE_01   = "00001808-0000-1000-8000-00805f9b34fb";
    /**
     * BJYC and Yasee_GLM76 both use the standard Glucose service 0x1808 and its Glucose
     * Measurement characteristic 0x2a18, so their values are identical.
     */
    public static final String BJYC_CHARACTER_01 = "00002a18-0000-1000-8000-00805f9b34fb";

    /**血糖仪 Yasee_GLM76（Glucose Service / Glucose Measurement）*/
    public static final String GLM_SERVICE_01    = "00001808-0000-1000-8000-00805f9b34fb";
    public static final String GLM_CHARACTER_01  = "00002a18-0000-1000-8000-00805f9b34fb";

    /**体温计（Health Thermometer / Temperature Measurement）*/
    public static final String THER_SERVICE_01    = "00001809-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2a1c is the standard Temperature Measurement characteristic of the Health Thermometer
     * service 0x1809.
     */
    public static final String THER_CHARACTER_01  = "00002a1c-0000-1000-8000-00805f9b34fb";
    public static final String THER_DESCRIPTOR_01 = CCCD;

    /**体温计 AET-WD（Health Thermometer / Intermediate Temperature）*/
    public static final String THER_AET_SERVICE_01   = "00001809-0000-1000-8000-00805f9b34fb";
    /**
     * AET-WD shares service 0x1809 with the generic thermometer but uses Intermediate Temperature
     * 0x2a1e instead of 0x2a1c.
     */
    public static final String THER_AET_CHARACTER_01 = "00002a1e-0000-1000-8000-00805f9b34fb";

    /**体温计 BF4030*/
    public static final String THER_BF_SERVICE_01   = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static final String THER_BF_CHARACTER_01 = "0000ffb2-0000-1000-8000-00805f9b34fb";

    /**手环 GetFit（X10Pro）：01写入命令，02通知数据*/
    public static final String GF_SERVICE_01    = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * GetFit commands such as GF_HEART_START are written to CHARACTER_01, and data arrives as
     * notifications on CHARACTER_02, enabled through GF_DESCRIPTOR_02.
     */
    public static final String GF_CHARACTER_01  = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String GF_CHARACTER_02  = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String GF_DESCRIPTOR_02 = CCCD;
    //开启心率
    public static final byte[] GF_HEART_START = {(byte) 0xFE, 0x06, 0x01};
    //关闭心率
    public static final byte[] GF_HEART_STOP  = {(byte) 0xFE, 0x06, 0x00};
    //同步数据
    public static final byte[] GF_SYNC_DATA   = {(byte) 0xFE, 0x07, 0x01};
    //震动
    public static final byte[] GF_SHAKE       = {(byte) 0xFE, 0x08, 0x01};

    /**手环 MI Band 2*/
    //身份认证
    public static final String MI2_SERVICE_01      = "0000fee1-0000-1000-8000-00805f9b34fb";
    /**
     * This UUID does not use the Bluetooth SIG base that ends in 00805f9b34fb, so it cannot be
     * shortened to a 16-bit form like the others.
     */
    public static final String MI2_CHARACTER_01    = "00000009-0000-3512-2118-0009af100700";
    public static final String MI2_DESCRIPTOR_01   = CCCD;
    //心率（Heart Rate Service：测量 / 控制点）
    public static final String MI2_SERVICE_02      = "0000180d-0000-1000-8000-00805f9b34fb";
    /**
     * CHARACTER_02_01 is the standard Heart Rate Measurement characteristic 0x2a37, and
     * CHARACTER_02_02 is the Heart Rate Control Point 0x2a39.
     */
    public static final String MI2_CHARACTER_02_01 = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String MI2_CHARACTER_02_02 = "00002a39-0000-1000-8000-00805f9b34fb";
    public static final String MI2_DESCRIPTOR_02_01 = CCCD;
    //数据同步（控制 / 数据）
    public static final String MI2_SERVICE_03      = "0000fee0-0000-1000-8000-00805f9b34fb";
    public static final String MI2_CHARACTER_03_01 = "00000004-0000-3512-2118-0009af100700";
    public static final String MI2_CHARACTER_03_02 = "00000005-0000-3512-2118-0009af100700";
    public static final String MI2_DESCRIPTOR_03_01 = CCCD;
    public static final String MI2_DESCRIPTOR_03_02 = CCCD;
    //固件服务
    public static final String MI2_SERVICE_04      = "00001530-0000-3512-2118-0009af100700";
    public static final String MI2_CHARACTER_04_01 = "00001531-0000-3512-2118-0009af100700";
    public static final String MI2_DESCRIPTOR_04_01 = CCCD;

    //认证密钥（AES/ECB/NoPadding，16字节）：每次安装随机生成，见loadMi2Key
    public static final byte[] MI2_COMMAND_KEY = new byte[16];
    //认证第一步：发送密钥（密钥由loadMi2Key填入）
    public static final byte[] MI2_COMMAND_STEP_01 = new byte[2 + MI2_COMMAND_KEY.length];
    //认证第二步：请求随机数
    public static final byte[] MI2_COMMAND_STEP_02 = {0x02, 0x08};
    //认证第三步：加密后的随机数前缀
    public static final byte[] MI2_COMMAND_STEP_03 = {0x03, 0x08};
    //单次心率测量
    public static final byte[] MI2_COMMAND_HEART = {0x15, 0x02, 0x01};
    //同步类型：步数睡眠 / 心率
    public static final byte MI2_COMMAND_SYNC_01 = 0x01;
    /**
     * These single bytes are the type argument passed to mi2CommandSync, which builds the full
     * sync command from them.
     */
    public static final byte MI2_COMMAND_SYNC_02 = 0x02;
    //开始传输
    public static final byte[] MI2_COMMAND_SYNC_END = {0x02};

    static {
        // Only the header 0x01 0x08 is set here; bytes 2 to 17 are filled by loadMi2Key.
        MI2_COMMAND_STEP_01[0] = 0x01;
        MI2_COMMAND_STEP_01[1] = 0x08;
    }

    /**
     * 读出本次安装的认证密钥，第一次时随机生成并保存。绑定时第一步把它发给手环，之后的认证都用它。
     */
    public static void loadMi2Key(Context context) {
        // The key is stored Base64-encoded under band_key, so the same key is reused on later
        // launches; an empty or missing value means no key has been saved yet.
        String saved = (String) SPUtil.get(context, "band_key", "");
        if (TextUtils.isEmpty(saved)) {
            // The new random key is written into the shared final array in place, so every holder
            // of MI2_COMMAND_KEY sees the new bytes.
            new SecureRandom().nextBytes(MI2_COMMAND_KEY);
            SPUtil.put(context, "band_key", Base64.encodeToString(MI2_COMMAND_KEY, Base64.NO_WRAP));
        } else {
            // Only the first 16 decoded bytes are used; a stored value that decodes to fewer than
            // 16 bytes makes arraycopy throw.
            System.arraycopy(Base64.decode(saved, Base64.NO_WRAP), 0, MI2_COMMAND_KEY, 0, MI2_COMMAND_KEY.length);
        }
        // Runs on both branches, so after this call STEP_01 carries the current key from offset 2
        // onward.
        System.arraycopy(MI2_COMMAND_KEY, 0, MI2_COMMAND_STEP_01, 2, MI2_COMMAND_KEY.length);
    }

    /**
     * 同步命令：类型 + 起始时间（最近一天）
     */
    public static byte[] mi2CommandSync(byte type) {
        Calendar c = Calendar.getInstance();
        // Going back one day makes the sync start 24 hours before now; Calendar rolls the month
        // and year back when needed.
        c.add(Calendar.DAY_OF_MONTH, -1);
        int year = c.get(Calendar.YEAR);
        // The year goes out as two bytes, low byte first, so 0x07E9 is sent as E9 then 07; the
        // month gets +1 because Calendar.MONTH counts from zero.
        return new byte[]{0x01, type, (byte) (year & 0xff), (byte) ((year >> 8) & 0xff),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE)};
    }

    /**
     * Bioland血糖仪 连接命令
     */
    public static byte[] getOk() {
        return biolandCommand(0x00);
    }

    /**
     * Bioland血压计 连接命令
     */
    public static byte[] getOkBPM() {
        return biolandCommand(0x01);
    }

    /**
     * 5A 长度 类型 年 月 日 时 分 秒 校验和（同步当前时间）
     */
    private static byte[] biolandCommand(int type) {
        // Builds the 10-byte frame 5A, length 0x0A, type, two-digit year, month, day, hour,
        // minute, second, checksum, using the current local time.
        Calendar c = Calendar.getInstance();
        byte[] cmd = new byte[]{0x5A, 0x0A, (byte) type, (byte) (c.get(Calendar.YEAR) % 100),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND), 0};
        // The checksum starts at 2 and adds every byte before the last as an unsigned value; for
        // example, if those nine bytes add up to 300, the sum is 302 and the stored byte is 302 &
        // 0xff = 46 (0x2E).
        int sum = 2;
        for (int i = 0; i < cmd.length - 1; i++) {
            sum += cmd[i] & 0xff;
        }
        // The cast keeps only the low 8 bits of the sum.
        cmd[cmd.length - 1] = (byte) sum;
        return cmd;
    }
}
