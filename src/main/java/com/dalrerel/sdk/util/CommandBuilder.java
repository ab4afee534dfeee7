package com.dalrerel.sdk.util;

import android.util.Log;

import com.dalrerel.ble.x.HexCodec;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class CommandBuilder {

    /**
     * 构建开关命令 29
     *
     * @param steper  ield-0  计步
     * @param sleep   ield-1  睡眠
     * @param icon    ield-2  显示图标
     * @param clock   ield-3  计时
     * @param message ield-4  显示信息
     * @return BLE 命令
     */
    public static byte[] buildSwitchCommand(boolean steper, boolean sleep,
            boolean icon, boolean clock, boolean message) {
        // Each flag becomes one byte, 01 or 00, after the fixed header 2900000013. For example,
        // all true gives 29 00 00 00 13 01 01 01 01 01.
        return HexCodec.hexToBytes(String.format(Locale.ENGLISH, "2900000013%02X%02X%02X%02X%02X", steper ? 0x01 : 0x00, sleep ? 0x01
                : 0x00, icon ? 0x01 : 0x00, clock ? 0x01 : 0x00, message ? 0x01 : 0x00));
    }

    /**
     * 构建参数设置命令 29 <p/>
     */
    public static byte[] buildParamsCommand(int h1, int h2, int h3, int time2nd,
            int stepLength) {
        // h1 and h2 take two hex digits each, so they must be 0 to 255. A larger or negative value
        // prints more digits and shifts every later field. h3, time2nd and stepLength fill four
        // bytes each.
        return HexCodec.hexToBytes(String.format(Locale.ENGLISH,
                "2900000015%02X%02X%08X%08X%08X", h1, h2, h3, time2nd,
                stepLength));
    }

    /**
     * 构建时间同步命令
     * 10 00 00 yyyy MM dd, hh mm ss zone-h zone-m
     *
     * @return BLE 命令
     */
    public static byte[] buildTimeSyncCommand() {

        Calendar calendar = Calendar.getInstance();

        // getOffset at the current instant includes daylight saving, unlike getRawOffset.
        int rawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        int zoneH = rawOffset / 3600000;
        // For +05:30, the offset is 19800000 ms, so zoneH is 5 and zoneM is 330 % 60 = 30. West of
        // UTC both parts are negative, and the byte casts send them as two's complement, for
        // example -3 as FD.
        int zoneM = (rawOffset / 60000) % 60;
        Log.d("BongCoder", "zoneH:" + zoneH + " zoneM:" + zoneM);
        // Calendar months are zero-based, hence the + 1. The year fills two bytes.
        return HexCodec.hexToBytes(String.format("100000" + "%04X" + "%02X%02X" + "%02X%02X" + "%02X" + "%02X%02X",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                (byte) zoneH, (byte) zoneM));
    }

    /**
     * 构建 Option 54 消息 26 00 00 00 54 XX
     *
     * @param enable ying / guan
     */
    public static String buildOption54(boolean enable) {
        // This returns the hex text, not bytes, so the caller converts it.
        return "2600000054" + (enable ? "01" : "00");
    }

    /**
     * 构建 Option 55 消息 26 00 00 00 55 XX
     *
     * @param enable ying / guan
     */
    public static String buildOption55(boolean enable) {
        return "2600000055" + (enable ? "01" : "00");
    }

}
