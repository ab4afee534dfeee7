/*
 * Serializable heart-rate reading: a resting rate, a sport rate, a time in milliseconds and an
 * upload flag. id has a setter but no getter.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 心率实体类。字段名会被Gson序列化后上传（HealthData.heartrates），不要改名
 */
public class Heart implements Serializable {
    private String id;// 数据库id
    private int heartRate;// 心率（静态）
    private int heartRateSport;// 运动心率（动态）
    private long time;// 测量时间（毫秒）
    /**
     * An int flag, not a boolean; because the field names and types go into the uploaded JSON,
     * changing its type changes the payload.
     */
    private int success;// 0 未上传 1 已上传

    public void setId(String id) {
        this.id = id;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getHeartRateSport() {
        return heartRateSport;
    }

    public void setHeartRateSport(int heartRateSport) {
        this.heartRateSport = heartRateSport;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
