/*
 * Serializable holder for one pulse reading: an id, left- and right-hand pulse images and pulse
 * rates, and a heart rate. All values are plain strings filled through setters.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 脉诊
 */
public class Maizhen implements Serializable {
    /**
     * Only a setter exists for the id in this class, so code here can write it but has no accessor
     * to read it back.
     */
    private String maizhenid;// 脉诊id
    private String leftPulseImage;// 左手脉图
    private String rightPulseImage;// 右手脉图
    /**
     * Rates and heart rate are kept as text, so a caller must parse them before doing arithmetic.
     * A field never set stays null.
     */
    private String leftPulseRatio;// 左手脉率
    private String rightPulseRatio;// 右手脉率
    private String heartRate;// 心率

    public void setMaizhenid(String maizhenid) {
        this.maizhenid = maizhenid;
    }

    public String getLeftPulseImage() {
        return leftPulseImage;
    }

    public void setLeftPulseImage(String leftPulseImage) {
        this.leftPulseImage = leftPulseImage;
    }

    public String getRightPulseImage() {
        return rightPulseImage;
    }

    public void setRightPulseImage(String rightPulseImage) {
        this.rightPulseImage = rightPulseImage;
    }

    public String getLeftPulseRatio() {
        return leftPulseRatio;
    }

    public void setLeftPulseRatio(String leftPulseRatio) {
        this.leftPulseRatio = leftPulseRatio;
    }

    public String getRightPulseRatio() {
        return rightPulseRatio;
    }

    public void setRightPulseRatio(String rightPulseRatio) {
        this.rightPulseRatio = rightPulseRatio;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }
}
