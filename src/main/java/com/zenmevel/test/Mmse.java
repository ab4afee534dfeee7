/*
 * A single MMSE assessment record. It holds the form's title and type, the answer options and
 * their scores shared by all questions, a map from each question to the index of the chosen
 * option, the total score, the subject's details, the finish flag and timestamps. All fields are
 * plain bean properties; no scoring or validation happens here.
 */
package com.zenmevel.test;

import java.util.LinkedHashMap;

/**
 * 一份MMSE量表：题目、共用的选项和分值、每题所选答案的序号（-1为未答）、总分和被测者信息
 */
public class Mmse {
    private String id;
    private String mmse_title;
    private int type;
    /**
     * Option labels shared by every question; the array is stored by reference as passed to the
     * setter.
     */
    private String[] question_options;
    /**
     * Per-option scores shared by every question, also stored by reference. This class does not
     * check its length against question_options.
     */
    private int[] question_score;
    /**
     * Stored as set and not recomputed from the answers here. MmseListAdapter shows it only when
     * finish is 1.
     */
    private int all_score;
    /**
     * LinkedHashMap keeps questions in insertion order, so iteration follows the form's order. It
     * starts non-null, but the setter can replace it with any map, including null.
     */
    private LinkedHashMap<String, Integer> questions = new LinkedHashMap<>();
    private String name;
    private String gender;
    /**
     * Gender and age are strings here, unlike User, which uses an int gender code and a birthday
     * in milliseconds.
     */
    private String age;
    private String hospital_number;
    private String valuer;
    private String diagnose;
    private String notice;
    /**
     * MmseListAdapter treats 1 as completed; any other value hides the score.
     */
    private int finish;
    /**
     * create_time and update_time have setters only; no accessor in this class reads them.
     */
    private long create_time;
    private long update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMmse_title() {
        return mmse_title;
    }

    public void setMmse_title(String mmse_title) {
        this.mmse_title = mmse_title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getQuestion_options() {
        return question_options;
    }

    public void setQuestion_options(String[] question_options) {
        this.question_options = question_options;
    }

    public int[] getQuestion_score() {
        return question_score;
    }

    public void setQuestion_score(int[] question_score) {
        this.question_score = question_score;
    }

    public int getAll_score() {
        return all_score;
    }

    public void setAll_score(int all_score) {
        this.all_score = all_score;
    }

    public LinkedHashMap<String, Integer> getQuestions() {
        return questions;
    }

    public void setQuestions(LinkedHashMap<String, Integer> questions) {
        this.questions = questions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHospital_number() {
        return hospital_number;
    }

    public void setHospital_number(String hospital_number) {
        this.hospital_number = hospital_number;
    }

    public String getValuer() {
        return valuer;
    }

    public void setValuer(String valuer) {
        this.valuer = valuer;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
