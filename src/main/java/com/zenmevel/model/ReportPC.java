/*
 * Bundles everything a full report view needs around one Report: the User, four examination parts,
 * the doctor's conclusion and meddle scheme as text, a Personality, and three maps about physique.
 * Every field starts as null. The getters return the live objects and maps, so changes made
 * through them reach this instance. The class holds no logic, so filling in the parts consistently
 * is up to the caller.
 */
package com.zenmevel.model;

import java.io.Serializable;
import java.util.HashMap;

public class ReportPC implements Serializable {
    private Report report;
    private User user;

    private Wangzhen wangzhen;
    private Shezhen shezhen;
    private Wenzhen wenzhen;
    private Maizhen maizhen;
    private String doctorConclusion;
    private String meddleScheme;
    private Personality personality;
    /**
     * Scores here are plain Integer values per string key, unlike Nine, which maps its score keys
     * to Integral objects.
     */
    private HashMap<String, Integer> ctScores;//体质得分
    /**
     * This is a nested map: each outer key leads to its own string-to-string map. ctGuides has the
     * same shape. A lookup must check both levels for null.
     */
    private HashMap<String, HashMap<String, String>> ctCharacteristics;//体质特征
    private HashMap<String, HashMap<String, String>> ctGuides;//体质指导和调护


    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Wangzhen getWangzhen() {
        return wangzhen;
    }

    public void setWangzhen(Wangzhen wangzhen) {
        this.wangzhen = wangzhen;
    }

    public Shezhen getShezhen() {
        return shezhen;
    }

    public void setShezhen(Shezhen shezhen) {
        this.shezhen = shezhen;
    }

    public Wenzhen getWenzhen() {
        return wenzhen;
    }

    public void setWenzhen(Wenzhen wenzhen) {
        this.wenzhen = wenzhen;
    }

    public Maizhen getMaizhen() {
        return maizhen;
    }

    public void setMaizhen(Maizhen maizhen) {
        this.maizhen = maizhen;
    }

    public String getDoctorConclusion() {
        return doctorConclusion;
    }

    public void setDoctorConclusion(String doctorConclusion) {
        this.doctorConclusion = doctorConclusion;
    }

    public String getMeddleScheme() {
        return meddleScheme;
    }

    public void setMeddleScheme(String meddleScheme) {
        this.meddleScheme = meddleScheme;
    }

    public Personality getPersonality() {
        return personality;
    }

    public void setPersonality(Personality personality) {
        this.personality = personality;
    }

    public HashMap<String, Integer> getCtScores() {
        return ctScores;
    }

    /**
     * The map reference is stored as given, and passing null clears the scores.
     */
    public void setCtScores(HashMap<String, Integer> ctScores) {
        this.ctScores = ctScores;
    }

    public HashMap<String, HashMap<String, String>> getCtCharacteristics() {
        return ctCharacteristics;
    }

    /**
     * The nested map is stored by reference, so inner maps changed later are seen through the
     * getter.
     */
    public void setCtCharacteristics(HashMap<String, HashMap<String, String>> ctCharacteristics) {
        this.ctCharacteristics = ctCharacteristics;
    }

    public HashMap<String, HashMap<String, String>> getCtGuides() {
        return ctGuides;
    }

    public void setCtGuides(HashMap<String, HashMap<String, String>> ctGuides) {
        this.ctGuides = ctGuides;
    }
}
