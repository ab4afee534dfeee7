/*
 * Groups three string-keyed maps: scores mapped to Integral objects, and characteristic and guide
 * text mapped to strings. The fields are package-private and the getters return the live maps, so
 * a change made through a getter alters this object. All three maps are null until set.
 */
package com.zenmevel.model;

import java.io.Serializable;
import java.util.HashMap;

public class Nine implements Serializable {
    HashMap<String,Integral> score;
    HashMap<String,String> characteristic;
    HashMap<String,String> guide;

    public HashMap<String, Integral> getScore() {
        return score;
    }

    public void setScore(HashMap<String, Integral> score) {
        this.score = score;
    }

    public HashMap<String, String> getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(HashMap<String, String> characteristic) {
        this.characteristic = characteristic;
    }

    public HashMap<String, String> getGuide() {
        return guide;
    }

    public void setGuide(HashMap<String, String> guide) {
        this.guide = guide;
    }
}
