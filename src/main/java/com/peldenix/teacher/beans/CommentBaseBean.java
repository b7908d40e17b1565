/*
 * Holds a comment response in two parts: a list of CommentBean items under hotcomment and a single
 * LatestCommentBean under newestcomment, each reached through a plain getter and setter.
 */
package com.peldenix.teacher.beans;

import java.util.List;

public class CommentBaseBean {

    private List<CommentBean> hotcomment;
    private LatestCommentBean newestcomment;

    public List<CommentBean> getHotcomment() {
        return hotcomment;
    }

    public void setHotcomment(List<CommentBean> hotcomment) {
        this.hotcomment = hotcomment;
    }

    public LatestCommentBean getNewestcomment() {
        return newestcomment;
    }

    public void setNewestcomment(LatestCommentBean newestcomment) {
        this.newestcomment = newestcomment;
    }
}
