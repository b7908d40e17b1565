package com.peldenix.teacher.beans;

/**
 * 辖区. Id 0 stands for "all districts" of its city.
 */
public class RegionBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The area wheels show items through toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
