/*
 * One sleep or activity segment, a start and end time plus a type code, written only through
 * setters.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 睡眠状态段。字段名会被Gson序列化后上传（HealthData.states），不要改名
 */
public class State implements Serializable {
    private long startTime;// 开始时间
    private long endTime;// 结束时间
    /**
     * Nothing in this class checks that a value passed to setType is one of the listed codes.
     */
    private int type;// 类型 2浅睡 3深睡 4清醒 5/6久坐 7运动

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
