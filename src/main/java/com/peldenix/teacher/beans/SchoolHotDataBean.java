/*
 * Serializable wrapper that pairs a schoolCount held as a String with an ArrayList of SchoolBean
 * under hotschool. The setter keeps the given list itself, so later changes to that list show
 * through the getter.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolHotDataBean implements Serializable {

    private String schoolCount;
    private ArrayList<SchoolBean> hotschool;

    public String getSchoolCount() {
        return schoolCount;
    }

    public void setSchoolCount(String schoolCount) {
        this.schoolCount = schoolCount;
    }

    public ArrayList<SchoolBean> getHotschool() {
        return hotschool;
    }

    public void setHotschool(ArrayList<SchoolBean> hotschool) {
        this.hotschool = hotschool;
    }


}
