/*
 * Holds a personality report as five float scores and two result strings, each with a plain getter
 * and setter. The scores are not normalised or checked against each other, so they need not add up
 * to any total. They default to 0.0f and the strings default to null.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 个性报告
 */

public class Personality implements Serializable {

    private float taiyang;//太阳
    private float shaoyin;//少阴
    private float taiyin;//太阴
    /**
     * yinyang is a float score like the other four and is set and read the same way.
     */
    private float yinyang;
    private float shaoyang;//少阳
    /**
     * Both results are free text. This class gives them no format.
     */
    private String chracterresult;
    private String fiveresult;

    public float getTaiyang() {
        return taiyang;
    }

    public void setTaiyang(float taiyang) {
        this.taiyang = taiyang;
    }

    public float getShaoyin() {
        return shaoyin;
    }

    public void setShaoyin(float shaoyin) {
        this.shaoyin = shaoyin;
    }

    public float getTaiyin() {
        return taiyin;
    }

    public void setTaiyin(float taiyin) {
        this.taiyin = taiyin;
    }

    public float getYinyang() {
        return yinyang;
    }

    public void setYinyang(float yinyang) {
        this.yinyang = yinyang;
    }

    public float getShaoyang() {
        return shaoyang;
    }

    public void setShaoyang(float shaoyang) {
        this.shaoyang = shaoyang;
    }

    public String getChracterresult() {
        return chracterresult;
    }

    public void setChracterresult(String chracterresult) {
        this.chracterresult = chracterresult;
    }

    public String getFiveresult() {
        return fiveresult;
    }

    public void setFiveresult(String fiveresult) {
        this.fiveresult = fiveresult;
    }
}
