/*
 * Carries one set of health samples from a device or a summary: heart rate, sleep hours, sleep
 * quality as a number and a grade, light and deep sleep, steps, a time stamp, and two raw strings
 * of motion states and heart rates. Three constructors fill different subsets of the fields. Every
 * field a constructor leaves out keeps the default of 0, 0.0f or null until its setter runs.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class HealthData implements Serializable {
    private int heart;//心率
    private int sleep;//睡觉时间(小时)
    private float sleepQuality;//睡眠质量(百分比)
    private String sleepQualityName;//睡眠质量等级
    private int lightSleep;//浅睡时间
    private int deepSleep;//深睡时间
    private int step;//步数
    /**
     * A long stamp whose unit this class does not fix. The field is 0 when the no-argument
     * constructor is used.
     */
    private long sportDateStamp;//时间段
    private String states;// 体动数据
    /**
     * The heart-rate array and the motion states are each held as one string and stored as given,
     * without parsing or checks.
     */
    private String heartrates;// 心率数组

    public HealthData() {
    }

    /**
     * Fills heart, sleep, step and the stamp only. sleepQuality stays 0.0f, the grade name and
     * both raw strings stay null, and lightSleep and deepSleep stay 0.
     */
    public HealthData(int heart, int sleep, int step, long sportDateStamp) {
        this.heart = heart;
        this.sleep = sleep;
        this.step = step;
        this.sportDateStamp = sportDateStamp;
    }

    /**
     * sleepQuality arrives as an int and is widened into the float field, so 85 is stored as
     * 85.0f. A fractional value such as 85.5f can only be set through setSleepQuality.
     */
    public HealthData(int heart, int sleep, int sleepQuality, String sleepQualityName, int lightSleep, int deepSleep, int step, long sportDateStamp) {
        this.heart = heart;
        this.sleep = sleep;
        this.sleepQuality = sleepQuality;
        this.sleepQualityName = sleepQualityName;
        this.lightSleep = lightSleep;
        this.deepSleep = deepSleep;
        this.step = step;
        this.sportDateStamp = sportDateStamp;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public long getSportDateStamp() {
        return sportDateStamp;
    }

    public void setSportDateStamp(long sportDateStamp) {
        this.sportDateStamp = sportDateStamp;
    }

    public float getSleepQuality() {
        return sleepQuality;
    }

    public void setSleepQuality(float sleepQuality) {
        this.sleepQuality = sleepQuality;
    }

    public String getSleepQualityName() {
        return sleepQualityName;
    }

    public void setSleepQualityName(String sleepQualityName) {
        this.sleepQualityName = sleepQualityName;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }
    public String getHeartrates() {
        return heartrates;
    }

    public void setHeartrates(String heartrates) {
        this.heartrates = heartrates;
    }

    public String getStates() {
        return states;
    }

    public void setStates(String states) {
        this.states = states;
    }
}
