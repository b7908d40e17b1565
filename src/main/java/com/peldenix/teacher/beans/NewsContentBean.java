/*
 * Holds the detail of one news article: title, cover picture, summary, HTML body, read, praise and
 * share counts, school, publish time, an optional video, the collect and comment flags, and the
 * addresses of the images in the body. Only the praise count, the share count and the collect flag
 * have setters, so these are the only values that can be changed after the object is filled.
 */
package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 资讯详情
 */
public class NewsContentBean {

    private int id;
    private String name;
    private String pic;
    private String shortContent;
    /**
     * HTML 正文
     */
    private String content;
    private int readNum;
    private int praiseNum;
    private int shareNum;
    private String schoolName;
    /**
     * 发布时间（毫秒）
     */
    private long addtime;
    private String videoUrl;
    /**
     * 是否收藏 1:已收藏 0:未收藏
     */
    private int iscol;
    /**
     * 是否允许评论 1:允许
     */
    private int isAllowComment;
    /**
     * 正文中的图片地址
     */
    private List<String> imgs;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getContent() {
        return content;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    /**
     * Replaces the praise count, e.g. 12 becomes 13 after one praise; nothing here keeps it in
     * step with the other counters.
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public long getAddtime() {
        return addtime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getIscol() {
        return iscol;
    }

    /**
     * Stores any int without checks, so callers must pass 1 for collected or 0 for not.
     */
    public void setIscol(int iscol) {
        this.iscol = iscol;
    }

    public int getIsAllowComment() {
        return isAllowComment;
    }

    /**
     * Returns the field itself, not a copy, and gives null when no image list was set.
     */
    public List<String> getImgs() {
        return imgs;
    }
}
