/*
 * Holds one page of newest comments as an ArrayList of CommentBean, read through getResult.
 */
package com.peldenix.teacher.beans;

import java.util.ArrayList;

/**
 * 最新评论的一页
 */
public class LatestCommentBean {

    private ArrayList<CommentBean> result;

    public ArrayList<CommentBean> getResult() {
        return result;
    }
}
