package com.peldenix.teacher.beans;

/**
 * A banner of a news category (/article/listnav): type 1 is a photo set, any other an article.
 */
public class BannerBean {

    private int id;
    private int type;
    private String name;
    private String shortContent;
    private String picnav;
    private int praiseNum;
    private int readNum;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getPicnav() {
        return picnav;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }
}
