/*
 * Holds one inquiry-diagnosis record: the check, record and member identifiers, a voice file
 * reference, and two waveform image references for decibel and frequency. It also holds the
 * maximum decibel, maximum frequency and average decibel values and a conclusion. All values are
 * strings with getter and setter pairs, and the class is Serializable.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 问诊实体类
 *
 */
public class Wenzhen implements Serializable {
    private String testId;// 当前检测ID
    private String wenzhenid;
    private String memberid;
    private String voiceUrl; // 声音文件
    private String dbWaveimg;// 分贝波形图
    private String hzWaveimg;// 频率波形图
    /**
     * The measured values are stored as strings, not numbers, so a caller must parse them first
     * before doing any arithmetic or comparison.
     */
    private String db;// 最大分贝的具体值
    private String hz;// 最大频率的具体值
    private String averageDb;// 平均分贝的具体值

    /**
     * Unlike the conclusion in the tongue and inspection records, this one has no "--" default and
     * is null until set.
     */
    private String conclusion;// 检测结论

    public Wenzhen() {

    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getWenzhenid() {
        return wenzhenid;
    }

    public void setWenzhenid(String wenzhenid) {
        this.wenzhenid = wenzhenid;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getDbWaveimg() {
        return dbWaveimg;
    }

    public void setDbWaveimg(String dbWaveimg) {
        this.dbWaveimg = dbWaveimg;
    }

    public String getHzWaveimg() {
        return hzWaveimg;
    }

    public void setHzWaveimg(String hzWaveimg) {
        this.hzWaveimg = hzWaveimg;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public String getHz() {
        return hz;
    }

    public void setHz(String hz) {
        this.hz = hz;
    }

    public String getAverageDb() {
        return averageDb;
    }

    public void setAverageDb(String averageDb) {
        this.averageDb = averageDb;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

}
