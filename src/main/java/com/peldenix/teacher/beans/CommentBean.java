/*
 * Holds one comment with its content, time, author name and avatar, praise count and state, and,
 * for the own-comment list, the source article's title, type and ids. Only proudcount, praisestate
 * and checked have setters, so those are the only values that can change on a loaded comment.
 */
package com.peldenix.teacher.beans;

/**
 * 评论（资讯评论列表与我的评论）
 */
public class CommentBean {

    private int commentid;
    private String content;
    /**
     * 评论时间（毫秒）
     */
    private long createtime;
    private String appname;
    private String appheadurl;
    private int proudcount;
    /**
     * 0:已赞 1:未赞
     */
    private int praisestate;
    /**
     * 0:自己的评论，可删除
     */
    private int commentDeleteState;
    /**
     * 我的评论：原文标题、类型(0:新闻 1:图集)、文章ID、学校ID、编辑时的选中状态
     */
    private String name;
    private int type;
    private int articleid;
    private int schoolId;
    private boolean checked;

    public int getCommentid() {
        return commentid;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppheadurl() {
        return appheadurl;
    }

    public int getProudcount() {
        return proudcount;
    }

    /**
     * Set along with praisestate when praise is toggled, so the count and the state stay in step;
     * no lower bound is checked, so it can go below zero.
     */
    public void setProudcount(int proudcount) {
        this.proudcount = proudcount;
    }

    public int getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(int praisestate) {
        this.praisestate = praisestate;
    }

    public int getCommentDeleteState() {
        return commentDeleteState;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getArticleid() {
        return articleid;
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
