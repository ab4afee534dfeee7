/*
 * One MMSE question: its title, fixed at construction, and its sequence number, which can be
 * changed later.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * MMSE题目
 */
public class QuestionQ implements Serializable {
    private String title;// 题目
    private int position;// 题目序号

    public QuestionQ(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only the position has a setter, so questions can be renumbered while their titles stay
     * unchanged.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
