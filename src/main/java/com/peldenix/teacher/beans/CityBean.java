package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 城市. Id 0 stands for "all cities" of its province.
 */
public class CityBean {

    private int id;
    private String name;
    private List<RegionBean> town;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RegionBean> getTown() {
        return town;
    }

    /**
     * The area wheels show items through toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
