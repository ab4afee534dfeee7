/*
 * One immutable score entry: a name paired with an integer value, both fixed by the constructor
 * and exposed only through getters.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 积分项（名称和分值）
 */
public class Integral implements Serializable {
    private String name;// 名称
    private int value;// 分值

    public Integral(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
