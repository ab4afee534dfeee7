/*
 * Carries the request options for a report. For each of five sections (face, tongue, voice, heart,
 * ask) it holds two booleans, isX and isShowX, plus a report id and a test id. Every boolean
 * defaults to false and both ids default to null. The accessors follow the JavaBeans boolean
 * style, so the section flags appear to bean tools as properties such as face and showFace.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class ReportParam implements Serializable {
    private boolean isFace;
    private boolean isTongue;
    private boolean isVoice;
    private boolean isHeart;
    private boolean isAsk;
    private String report_id;
    private String test_id;
    private boolean isShowFace;
    private boolean isShowTongue;
    private boolean isShowVoice;
    private boolean isShowHeart;
    private boolean isShowAsk;

    /**
     * The accessor drops the is prefix from the field name, so bean-based mapping exposes this
     * flag as the property showFace, not isShowFace.
     */
    public boolean isShowFace() {
        return isShowFace;
    }

    public void setShowFace(boolean showFace) {
        isShowFace = showFace;
    }

    public boolean isShowTongue() {
        return isShowTongue;
    }

    public void setShowTongue(boolean showTongue) {
        isShowTongue = showTongue;
    }

    public boolean isShowVoice() {
        return isShowVoice;
    }

    public void setShowVoice(boolean showVoice) {
        isShowVoice = showVoice;
    }

    public boolean isShowHeart() {
        return isShowHeart;
    }

    public void setShowHeart(boolean showHeart) {
        isShowHeart = showHeart;
    }

    public boolean isShowAsk() {
        return isShowAsk;
    }

    public void setShowAsk(boolean showAsk) {
        isShowAsk = showAsk;
    }

    /**
     * Likewise, isFace() and setFace() make the property face. The class does not link it to
     * showFace, so the two flags can disagree.
     */
    public boolean isFace() {
        return isFace;
    }

    public void setFace(boolean face) {
        isFace = face;
    }

    public boolean isTongue() {
        return isTongue;
    }

    public void setTongue(boolean tongue) {
        isTongue = tongue;
    }

    public boolean isVoice() {
        return isVoice;
    }

    public void setVoice(boolean voice) {
        isVoice = voice;
    }

    public boolean isHeart() {
        return isHeart;
    }

    public void setHeart(boolean heart) {
        isHeart = heart;
    }

    public boolean isAsk() {
        return isAsk;
    }

    public void setAsk(boolean ask) {
        isAsk = ask;
    }

    /**
     * Both ids are held as strings with no format check and stay null until set.
     */
    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }
}
