/*
 * Keeps the frame type from the third value of an unsigned frame, or -1 unless the frame has at
 * least three values and starts with FD FD.
 */
package com.zenmevel.blood.widget;

/**
 * 血压计数据帧头：FD FD 类型 ...，类型 06开始、FB测量中、FC结果、FD错误
 */
public class Head {

    private int type = -1;

    public void analysis(int[] f) {
        type = f != null && f.length >= 3 && f[0] == 0xFD && f[1] == 0xFD ? f[2] : -1;
    }

    public int getType() {
        return type;
    }
}
