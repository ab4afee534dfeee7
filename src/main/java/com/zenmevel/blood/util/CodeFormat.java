/*
 * Copies the first n bytes of a raw frame, or all of them if the frame is shorter, into unsigned
 * ints so they can be compared directly with values like 0xFD; masking maps a byte of -3 to 253.
 */
package com.zenmevel.blood.util;

/**
 * 血压计数据格式转换
 */
public class CodeFormat {

    /**
     * 取前n个字节（不足n个取全部），转成0~255的无符号整数
     */
    public static int[] bytesToHexStringTwo(byte[] data, int n) {
        int[] f = new int[Math.min(n, data.length)];
        for (int i = 0; i < f.length; i++) {
            f[i] = data[i] & 0xff;
        }
        return f;
    }
}
