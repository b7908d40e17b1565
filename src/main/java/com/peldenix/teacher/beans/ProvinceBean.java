package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 省份. Id 0 stands for "all provinces" (no area filter).
 */
public class ProvinceBean {

    private int id;
    private String name;
    private List<CityBean> city;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    /**
     * The area wheels show items through toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
