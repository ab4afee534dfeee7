/*
 * Holds one exclusion rule as two string lists, conditions and nochooses, both starting empty. The
 * singular-named getters and setters hand out and replace the lists themselves, so edits through a
 * returned list change this object.
 */
package com.zenmevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排斥选项
 */
public class ExclusionChoice implements Serializable {
    private List<String> conditions = new ArrayList<>();
    private List<String> nochooses = new ArrayList<>();

    public List<String> getCondition() {
        return conditions;
    }

    public void setCondition(List<String> conditions) {
        this.conditions = conditions;
    }

    public void addCondition(String condition) {
        conditions.add(condition);
    }

    public List<String> getNochoose() {
        return nochooses;
    }

    public void setNochoose(List<String> nochooses) {
        this.nochooses = nochooses;
    }

    public void addNochoose(String nochoose) {
        nochooses.add(nochoose);
    }
}
