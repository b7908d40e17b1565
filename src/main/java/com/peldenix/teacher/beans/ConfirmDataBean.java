/*
 * Groups recipients by class as a class name and its ConfirmPersonsBean list, exposed only through
 * getters.
 */
package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 一个班级里任务的接收人及其阅读状态
 */
public class ConfirmDataBean {

    private String className;
    private List<ConfirmPersonsBean> peoples;

    public String getClassName() {
        return className;
    }

    public List<ConfirmPersonsBean> getPeoples() {
        return peoples;
    }
}
