/*
 * Serializable weight record holding weight, height, BMI and a submit time, each with plain
 * accessors.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 体重实体类
 */
public class Weight implements Serializable {
    private float weight;// 体重
    private float height;// 身高
    /**
     * Stored as given. This class does not compute BMI from weight and height, so the three values
     * can disagree if they are set separately.
     */
    private float bmi;// BMI
    /**
     * Kept as a long; this class sets no unit.
     */
    private long submittime;// 提交时间

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public long getSubmittime() {
        return submittime;
    }

    public void setSubmittime(long submittime) {
        this.submittime = submittime;
    }
}
