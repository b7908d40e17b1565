/*
 * Carries one page of school search results with its paging counters: the total row count, the
 * current page, the page size and the page count. The result list has no setter, while every
 * counter can be overwritten, so a caller can adjust the paging without touching the schools.
 */
package com.peldenix.teacher.beans;

import java.util.ArrayList;

/**
 * One page of a school search: the schools of the page and the paging fields.
 */
public class SchoolSearchDataBean {

    private ArrayList<SchoolBean> result;
    private int countData;
    private int currPage;
    private int pageSize;
    private int totalPage;

    public ArrayList<SchoolBean> getResult() {
        return result;
    }

    public int getCountData() {
        return countData;
    }

    public void setCountData(int countData) {
        this.countData = countData;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
