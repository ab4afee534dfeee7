/*
 * Serializable result holding two feature strings and a conclusion string, all set and read
 * through plain accessors.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 性别特征
 */
public class SexFeature implements Serializable {
    private String featureOne;// 特征一
    private String featureTwo;// 特征二
    /**
     * The conclusion is stored separately; it is not derived here from the two features.
     */
    private String conclusion;// 结论

    public String getFeatureOne() {
        return featureOne;
    }

    public void setFeatureOne(String featureOne) {
        this.featureOne = featureOne;
    }

    public String getFeatureTwo() {
        return featureTwo;
    }

    public void setFeatureTwo(String featureTwo) {
        this.featureTwo = featureTwo;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }
}
