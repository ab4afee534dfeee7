/*
 * Holds one questionnaire question: its ids, sort, title and raw alternatives text, a multiselect
 * flag, and three lists for offered options, chosen options and exclusion rules, each with add,
 * remove and clear helpers. The lists start empty and the getters return the stored lists, so
 * callers that edit a returned list change this object, while the setters replace a list outright.
 */
package com.zenmevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷对实体类
 */
public class AskYueRen implements Serializable {
    /**
     * tp_id and pb_id start as the string "0", while the other ids and texts start null.
     */
    private String tp_id = "0", pb_id = "0";
    private String tps_id,   // 问卷id
            tps_sort,        // 问卷类型

            pb_title,        // 问题
            pb_alternative; // 问题的所有选项
    /**
     * Starts at 0; this class gives its values no meaning of its own.
     */
    private int i_multiselect;
    private List<String> options = new ArrayList<>();            // 选项

    private List<String> optionChoice = new ArrayList<>();      // 选择的选项
    private List<ExclusionChoice> exclusionChoice = new ArrayList<>(); // 排斥选项

    public String getTp_id() {
        return tp_id;
    }

    public void setTp_id(String tp_id) {
        this.tp_id = tp_id;
    }

    public String getTps_id() {
        return tps_id;
    }

    public void setTps_id(String tps_id) {
        this.tps_id = tps_id;
    }

    public String getTps_sort() {
        return tps_sort;
    }

    public void setTps_sort(String tps_sort) {
        this.tps_sort = tps_sort;
    }

    public String getPb_id() {
        return pb_id;
    }

    public void setPb_id(String pb_id) {
        this.pb_id = pb_id;
    }

    public String getPb_title() {
        return pb_title;
    }

    public void setPb_title(String pb_title) {
        this.pb_title = pb_title;
    }

    public String getPb_alternative() {
        return pb_alternative;
    }

    public void setPb_alternative(String pb_alternative) {
        this.pb_alternative = pb_alternative;
    }

    public int getI_multiselect() {
        return i_multiselect;
    }

    public void setI_multiselect(int i_multiselect) {
        this.i_multiselect = i_multiselect;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public List<String> getOptionChoice() {
        return optionChoice;
    }

    public void setOptionChoice(List<String> optionChoice) {
        this.optionChoice = optionChoice;
    }


    public void addOption(String option) {
        options.add(option);
    }

    /**
     * List.remove(Object) drops only the first equal string, so a duplicated option stays in the
     * list once.
     */
    public void remveOption(String option) {
        options.remove(option);
    }

    /**
     * Adding checks neither for duplicates nor for membership in options.
     */
    public void addOptionChoice(String option) {
        optionChoice.add(option);
    }

    public void remveOptionChoice(String option) {
        optionChoice.remove(option);
    }

    public void clearOptions() {
        options.clear();
    }

    public void clearOptionChoice() {
        optionChoice.clear();
    }

    public List<ExclusionChoice> getExclusionChoice() {
        return exclusionChoice;
    }

    public void setExclusionChoice(List<ExclusionChoice> exclusionChoice) {
        this.exclusionChoice = exclusionChoice;
    }

    public void addExclusionChoice(ExclusionChoice ec) {
        exclusionChoice.add(ec);
    }

    /**
     * ExclusionChoice does not override equals, so removal matches only the very same instance.
     */
    public void removeExclusionChoice(ExclusionChoice ec) {
        exclusionChoice.remove(ec);
    }

    public void clearExclusionChoice() {
        exclusionChoice.clear();
    }
}
