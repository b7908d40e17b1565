/*
 * Serializable pair of an upgrade flag kept as a String and an int count. toString prints both
 * with isGrade quoted, for example ShengjiBean{isGrade='1', obtainNum=3}.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;

public class ShengjiBean  implements Serializable {
    private String isGrade;//0不能升级，1可以升级

    private int obtainNum;//任务份数

    public int getObtainNum() {
        return obtainNum;
    }

    public void setObtainNum(int obtainNum) {
        this.obtainNum = obtainNum;
    }

    public void setIsGrade(String isGrade) {
        this.isGrade = isGrade;
    }

    public String getIsGrade() {
        return isGrade;
    }

    @Override
    public String toString() {
        return "ShengjiBean{" +
                "isGrade='" + isGrade + '\'' +
                ", obtainNum=" + obtainNum +
                '}';
    }
}
