/*
 * Serializable constitution result: a conclusion string plus the list of per-constitution scores,
 * each held as an Integral.
 */
package com.zenmevel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 体质辨识
 */
public class Physique implements Serializable {
    private String conclusion;// 结论
    private List<Integral> integrals;// 各体质积分

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public List<Integral> getIntegrals() {
        return integrals;
    }

    /**
     * The list reference is stored and returned as given. Changes made through the argument or the
     * returned list are therefore seen by this object.
     */
    public void setIntegrals(List<Integral> integrals) {
        this.integrals = integrals;
    }
}
