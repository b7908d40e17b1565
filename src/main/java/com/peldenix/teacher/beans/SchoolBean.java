/*
 * Describes one school as a Serializable record: numeric ids, the school name, a logo URL, a
 * default marker and a count. It also keeps two separate boolean flags, checked and selected, next
 * to that data. Every method is a plain accessor with no checks, so values reach callers exactly
 * as they were set.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;

/**
 * 学校
 */

public class SchoolBean implements Serializable {
    /**
     * 选中
     */
    private boolean checked;

    private String isattion;

    /**
     * Backs both the getID/setID pair and the getId/setId pair, so either spelling reads and
     * writes this one value; a change through one pair is seen through the other.
     */
    private int ID;
    private int schoolId;
    private String shcoolName;
    private int defaultSchool;
    private String logoUrl;
    private boolean selected;

    private int countNo;



    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getDefaultSchool() {
        return defaultSchool;
    }

    public void setDefaultSchool(int defaultSchool) {
        this.defaultSchool = defaultSchool;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Returns the same ID field as getID, so the two names always agree.
     */
    public int getId() {
        return ID;
    }

    public void setId(int ID) {
        this.ID = ID;
    }

    public String getIsattion() {
        return isattion;
    }

    public void setIsattion(String isattion) {
        this.isattion = isattion;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getShcoolName() {
        return shcoolName;
    }

    public void setShcoolName(String shcoolName) {
        this.shcoolName = shcoolName;
    }

    public int getCountNo() {
        return countNo;
    }

    public void setCountNo(int countNo) {
        this.countNo = countNo;
    }
}
