/*
 * Read-only news category: an id and a name, with getters but no setters.
 */
package com.peldenix.teacher.beans;

/**
 * 资讯分类
 */
public class NewsCategoryBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
