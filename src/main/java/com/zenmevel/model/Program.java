/*
 * Describes a care plan as five text items: medicinal tea, tea, medicinal diet, music and motion.
 * The no-argument constructor leaves all five null. The five-argument constructor fills them in
 * the order listed. Report holds one of these as its program.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class Program implements Serializable {

    private String medicinalTea;
    private String tea;
    private String medicinedDiet;
    private String music;
    private String motion;

    public Program() {
    }

    /**
     * Every parameter is a String, so swapping two arguments still compiles and silently puts text
     * into the wrong field. Keep the argument order medicinalTea, tea, medicinedDiet, music,
     * motion.
     */
    public Program(String medicinalTea, String tea, String medicinedDiet, String music, String motion) {
        this.medicinalTea = medicinalTea;
        this.tea = tea;
        this.medicinedDiet = medicinedDiet;
        this.music = music;
        this.motion = motion;
    }

    public String getMedicinalTea() {
        return medicinalTea;
    }

    public void setMedicinalTea(String medicinalTea) {
        this.medicinalTea = medicinalTea;
    }

    public String getTea() {
        return tea;
    }

    public void setTea(String tea) {
        this.tea = tea;
    }

    public String getMedicinedDiet() {
        return medicinedDiet;
    }

    public void setMedicinedDiet(String medicinedDiet) {
        this.medicinedDiet = medicinedDiet;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMotion() {
        return motion;
    }

    public void setMotion(String motion) {
        this.motion = motion;
    }
}
