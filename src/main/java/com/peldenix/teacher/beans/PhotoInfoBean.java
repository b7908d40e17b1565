/*
 * One picture of a photo set: its address, a name and a short caption, where only the picture
 * address can be replaced.
 */
package com.peldenix.teacher.beans;

/**
 * 图集中的一张图片
 */
public class PhotoInfoBean {

    private String pic;
    private String name;
    private String shortContent;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public String getShortContent() {
        return shortContent;
    }
}
