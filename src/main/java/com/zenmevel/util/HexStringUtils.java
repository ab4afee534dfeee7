/*
 * Formats bytes as uppercase hex for logs, either space-separated through spaced or packed through
 * bytes2HexString, all reading digits from the shared HEX table.
 */
package com.zenmevel.util;

import java.util.function.IntUnaryOperator;

/**
 * 十六进制字符串工具类
 */
public class HexStringUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HexStringUtils() {
    }

    /**
     * byte数组转为空格分隔的十六进制字符串，如 {0x01,(byte)0xFD} 得到 "01 FD"，日志用
     */
    public static String bcd2Str16(byte[] bytes) {
        return bytes == null ? "null" : spaced(bytes.length, i -> bytes[i]);
    }

    /**
     * int数组（每个元素是一个字节 0-255）转为空格分隔的十六进制字符串，日志用
     */
    public static String intsToHexString(int[] ints) {
        // Only the low eight bits of each int are shown, so 256 prints as "00" and 0x1FD as "FD".
        return ints == null ? "null" : spaced(ints.length, i -> ints[i]);
    }

    private static String spaced(int length, IntUnaryOperator at) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sb.append(' ');
            }
            // Masking with 0x0F after the shift drops sign extension, so byte 0xFD (-3) still
            // yields F then D.
            sb.append(HEX[(at.applyAsInt(i) >> 4) & 0x0F]).append(HEX[at.applyAsInt(i) & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * byte数组转为连续的十六进制字符串，每个字节两位、无分隔符，如 {0x01,0x6D} 得到 "016D"
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Unlike the spaced variants, a null array throws here rather than returning "null"; an
        // empty one gives an empty string.
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
