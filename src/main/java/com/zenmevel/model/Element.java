/*
 * Pairs an element name with an int score and three optional texts, havenot, near and already,
 * filled by one of the constructors or by setters.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 元素实体类
 */

public class Element implements Serializable {
    private String element, havenot, near, already;
    private int score;

    /**
     * Leaves every field null or 0 so the object can be filled through setters.
     */
    public Element() {
    }

    /**
     * havenot, near and already stay null with this constructor.
     */
    public Element(String element, int score) {
        this.element = element;
        this.score = score;
    }

    /**
     * Argument order matters here: score comes second, before the three texts.
     */
    public Element(String element, int score, String havenot, String near,
                   String already) {
        this.element = element;
        this.score = score;
        this.havenot = havenot;
        this.near = near;
        this.already = already;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getHavenot() {
        return havenot;
    }

    public void setHavenot(String havenot) {
        this.havenot = havenot;
    }

    public String getNear() {
        return near;
    }

    public void setNear(String near) {
        this.near = near;
    }

    public String getAlready() {
        return already;
    }

    public void setAlready(String already) {
        this.already = already;
    }

}
