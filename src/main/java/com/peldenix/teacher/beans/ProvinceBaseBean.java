/*
 * Carries a list of ProvinceBean entries in allcity together with an int areaconfig; the getters
 * return exactly what the setters stored.
 */
package com.peldenix.teacher.beans;

import java.util.List;

public class ProvinceBaseBean {

    private List<ProvinceBean> allcity;
    private int areaconfig;

    public List<ProvinceBean> getAllcity() {
        return allcity;
    }

    public void setAllcity(List<ProvinceBean> allcity) {
        this.allcity = allcity;
    }

    public int getAreaconfig() {
        return areaconfig;
    }

    public void setAreaconfig(int areaconfig) {
        this.areaconfig = areaconfig;
    }
}
