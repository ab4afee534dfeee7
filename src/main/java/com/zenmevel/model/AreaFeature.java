package com.zenmevel.model;

import java.io.Serializable;

/**
 * 地域特征
 */

public class AreaFeature implements Serializable {
    /**
     * All seven values start null. They are package-private, so code in com.zenmevel.model can use
     * them without the accessors. Serializable with no serialVersionUID, so field changes make
     * earlier serialized copies unreadable.
     */
    String area, climatic, diet, season, solarterm, environment, conclusion;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getClimatic() {
        return climatic;
    }

    public void setClimatic(String climatic) {
        this.climatic = climatic;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getSolarterm() {
        return solarterm;
    }

    public void setSolarterm(String solarterm) {
        this.solarterm = solarterm;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

}
