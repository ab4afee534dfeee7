/*
 * Holds one health self-check as a serializable bean. For each of seven measures (weight, heart,
 * sport, sleep, temperature, blood, glucose) it keeps two int flags and the related readings, plus
 * two int type codes and a Message. Every accessor reads or writes its field directly. Nothing
 * ties a flag to its reading, so a flag can be 1 while the matching string is still null. A new
 * instance starts with all ints at 0 and all strings and the message at null.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 描述：健康自测
 */

public class HealthCheck implements Serializable {

    private String id;
    /**
     * Each isX flag has an isFinishX partner. The class never compares them or limits their
     * values, so any int can be stored.
     */
    private int isWeight;//0  体重没有选择 1 有选择
    /**
     * The isFinish flags are plain ints that the class neither sets nor reads. Callers alone
     * decide what the values mean, and each one stays 0 until a setter runs.
     */
    private int isFinishWeight;
    private int isHeart;
    private int isFinishHeart;
    private int isSport;
    private int isFinishSport;
    private int isSleep;
    private int isFinishSleep;
    private int isTemperature;
    private int isFinishTemperature;
    private int isBlood;
    private int isFinishBlood;
    private int isGlucose;//血糖 1 新增 0 没有增加
    private int isFinishGlucose;

    /**
     * The readings are kept as strings rather than numbers, so whoever reads them must parse them
     * and handle null. Null means the setter was never called.
     */
    private String shrink;
    private String diastole;
    private String glucose;
    private String staticHeartrate;
    private String dynamicHeartrate;

    private String temperature;

    /**
     * Both type codes are ints whose values this class does not define. They default to 0, so an
     * unset code cannot be told apart from a code deliberately set to 0.
     */
    private int glucoseType;
    private int temperatureType;

    /**
     * No unit is recorded here for height or weight. They are free strings, and the setters accept
     * any text, including an empty string.
     */
    private String height;
    private String weight;

    private String sleeptime;
    private String sleepGrade;

    private String sportTime;
    private String sportRPE;

    /**
     * Only the reference is stored. A change made to the Message after setMessage is therefore
     * also visible through getMessage.
     */
    private Message message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsWeight() {
        return isWeight;
    }

    public void setIsWeight(int isWeight) {
        this.isWeight = isWeight;
    }

    public int getIsFinishWeight() {
        return isFinishWeight;
    }

    public void setIsFinishWeight(int isFinishWeight) {
        this.isFinishWeight = isFinishWeight;
    }

    public int getIsHeart() {
        return isHeart;
    }

    public void setIsHeart(int isHeart) {
        this.isHeart = isHeart;
    }

    public int getIsFinishHeart() {
        return isFinishHeart;
    }

    public void setIsFinishHeart(int isFinishHeart) {
        this.isFinishHeart = isFinishHeart;
    }

    public int getIsSport() {
        return isSport;
    }

    public void setIsSport(int isSport) {
        this.isSport = isSport;
    }

    public int getIsFinishSport() {
        return isFinishSport;
    }

    public void setIsFinishSport(int isFinishSport) {
        this.isFinishSport = isFinishSport;
    }

    public int getIsSleep() {
        return isSleep;
    }

    public void setIsSleep(int isSleep) {
        this.isSleep = isSleep;
    }

    public int getIsFinishSleep() {
        return isFinishSleep;
    }

    public void setIsFinishSleep(int isFinishSleep) {
        this.isFinishSleep = isFinishSleep;
    }

    public int getIsTemperature() {
        return isTemperature;
    }

    public void setIsTemperature(int isTemperature) {
        this.isTemperature = isTemperature;
    }

    public int getIsFinishTemperature() {
        return isFinishTemperature;
    }

    public void setIsFinishTemperature(int isFinishTemperature) {
        this.isFinishTemperature = isFinishTemperature;
    }

    public int getIsBlood() {
        return isBlood;
    }

    public void setIsBlood(int isBlood) {
        this.isBlood = isBlood;
    }

    public int getIsFinishBlood() {
        return isFinishBlood;
    }

    public void setIsFinishBlood(int isFinishBlood) {
        this.isFinishBlood = isFinishBlood;
    }

    public int getIsGlucose() {
        return isGlucose;
    }

    public void setIsGlucose(int isGlucose) {
        this.isGlucose = isGlucose;
    }

    public int getIsFinishGlucose() {
        return isFinishGlucose;
    }

    public void setIsFinishGlucose(int isFinishGlucose) {
        this.isFinishGlucose = isFinishGlucose;
    }

    /**
     * This getter and every other String getter in the class return null until their setter has
     * been called.
     */
    public String getShrink() {
        return shrink;
    }

    public void setShrink(String shrink) {
        this.shrink = shrink;
    }

    public String getDiastole() {
        return diastole;
    }

    public void setDiastole(String diastole) {
        this.diastole = diastole;
    }

    public String getGlucose() {
        return glucose;
    }

    public void setGlucose(String glucose) {
        this.glucose = glucose;
    }

    public String getStaticHeartrate() {
        return staticHeartrate;
    }

    public void setStaticHeartrate(String staticHeartrate) {
        this.staticHeartrate = staticHeartrate;
    }

    public String getDynamicHeartrate() {
        return dynamicHeartrate;
    }

    public void setDynamicHeartrate(String dynamicHeartrate) {
        this.dynamicHeartrate = dynamicHeartrate;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getGlucoseType() {
        return glucoseType;
    }

    public void setGlucoseType(int glucoseType) {
        this.glucoseType = glucoseType;
    }

    public int getTemperatureType() {
        return temperatureType;
    }

    public void setTemperatureType(int temperatureType) {
        this.temperatureType = temperatureType;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getSleeptime() {
        return sleeptime;
    }

    public void setSleeptime(String sleeptime) {
        this.sleeptime = sleeptime;
    }

    public String getSleepGrade() {
        return sleepGrade;
    }

    public void setSleepGrade(String sleepGrade) {
        this.sleepGrade = sleepGrade;
    }

    public String getSportTime() {
        return sportTime;
    }

    public void setSportTime(String sportTime) {
        this.sportTime = sportTime;
    }

    public String getSportRPE() {
        return sportRPE;
    }

    public void setSportRPE(String sportRPE) {
        this.sportRPE = sportRPE;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Passing null clears the message, and no check stops it.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
