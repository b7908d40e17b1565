/*
 * Holds one news item with id, type, title, summary, a picture or picture list, video address,
 * praise and read counts, article and school ids, and a checked state. Only readNum and checked
 * have setters, so after loading those are the only values code can change.
 */
package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 资讯列表项（新闻列表与收藏列表）
 */
public class NewsBean {

    /**
     * id and articleId are separate fields; nothing here copies one into the other, so code must
     * read the one its list fills.
     */
    private int id;
    /**
     * 0:新闻 1:图集
     */
    private int type;
    private String name;
    private String shortContent;
    private String pic;
    /**
     * 图集的图片地址
     */
    private List<String> pics;
    private String videoUrl;
    private int praiseNum;
    private int readNum;
    /**
     * 收藏列表中的文章ID与学校ID
     */
    private int articleId;
    private int schoolId;
    /**
     * 编辑收藏时的选中状态
     */
    private boolean checked;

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

    public String getPic() {
        return pic;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getReadNum() {
        return readNum;
    }

    /**
     * Lets the read count be changed locally without reloading the item; no bound is checked.
     */
    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
