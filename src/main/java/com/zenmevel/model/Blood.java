/*
 * Holds one blood-pressure record: heart rate, systolic and diastolic pressure as ints plus a long
 * submission time, all 0 until set through the plain accessors.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 血压实体类
 */
public class Blood implements Serializable {
    private int heart, shrink, diastole;// 心率，收缩压，舒张压
    private long submittime;            // 提交时间

    public long getSubmittime() {
        return submittime;
    }

    public void setSubmittime(long submittime) {
        this.submittime = submittime;
    }

    public int getShrink() {
        return shrink;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public int getDiastole() {
        return diastole;
    }

    public void setDiastole(int diastole) {
        this.diastole = diastole;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

}
