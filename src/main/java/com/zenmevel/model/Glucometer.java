/*
 * Holds one blood-glucose record: float readings for fasting and for one and two hours after a
 * meal, plus a long submission time, all 0 until set.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 血糖仪实体类
 */
public class Glucometer implements Serializable {
    /**
     * float keeps fractional readings, and a reading of 0 cannot be told apart from one never set.
     */
    private float emptiness, onehour, twohour;// 空腹，餐后一小时，餐后两小时
    private long submittime;                  // 提交时间

    public float getEmptiness() {
        return emptiness;
    }

    public void setEmptiness(float emptiness) {
        this.emptiness = emptiness;
    }

    public float getOnehour() {
        return onehour;
    }

    public void setOnehour(float onehour) {
        this.onehour = onehour;
    }

    public float getTwohour() {
        return twohour;
    }

    public void setTwohour(float twohour) {
        this.twohour = twohour;
    }

    public long getSubmittime() {
        return submittime;
    }

    public void setSubmittime(long submittime) {
        this.submittime = submittime;
    }

}
