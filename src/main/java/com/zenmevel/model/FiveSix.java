/*
 * Carries one set of five-movements-six-qi values as eight strings, all null until set: a date,
 * the year's luck, the celestial-manager and in-the-earth qi, and host and guest values for both
 * the evolutive phase and the climatic qi. It has no logic beyond getters and setters, and since
 * it is Serializable without a serialVersionUID, changing its fields makes earlier serialized
 * copies unreadable.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 五运六气数据实体类
 */

public class FiveSix implements Serializable {

    // 时间
    private String date;

    // 当年运气
    private String yearLucky;

    // 司天之气
    private String celestialManagerQi;

    // 在泉之气
    private String qiInTheEarth;

    // 主运的五行属性
    private String hostEvolutivePhase;

    // 客运的五行属性
    private String guestEvolutivePhase;

    // 主气的六气属性
    private String hostClimaticQi;

    // 客气的六气属性
    private String guestClimaticQi;

    /**
     * date is kept as text; no format is parsed or checked here.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getYearLucky() {
        return yearLucky;
    }

    public void setYearLucky(String yearLucky) {
        this.yearLucky = yearLucky;
    }

    public String getCelestialManagerQi() {
        return celestialManagerQi;
    }

    public void setCelestialManagerQi(String celestialManagerQi) {
        this.celestialManagerQi = celestialManagerQi;
    }

    public String getQiInTheEarth() {
        return qiInTheEarth;
    }

    public void setQiInTheEarth(String qiInTheEarth) {
        this.qiInTheEarth = qiInTheEarth;
    }

    public String getHostEvolutivePhase() {
        return hostEvolutivePhase;
    }

    public void setHostEvolutivePhase(String hostEvolutivePhase) {
        this.hostEvolutivePhase = hostEvolutivePhase;
    }

    public String getGuestEvolutivePhase() {
        return guestEvolutivePhase;
    }

    public void setGuestEvolutivePhase(String guestEvolutivePhase) {
        this.guestEvolutivePhase = guestEvolutivePhase;
    }

    public String getHostClimaticQi() {
        return hostClimaticQi;
    }

    public void setHostClimaticQi(String hostClimaticQi) {
        this.hostClimaticQi = hostClimaticQi;
    }

    public String getGuestClimaticQi() {
        return guestClimaticQi;
    }

    public void setGuestClimaticQi(String guestClimaticQi) {
        this.guestClimaticQi = guestClimaticQi;
    }

}
