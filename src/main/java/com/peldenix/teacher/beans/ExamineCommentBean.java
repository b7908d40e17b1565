/*
 * Holds one comment awaiting review as id, user name, creation time as a long, and text, exposed
 * only through getters.
 */
package com.peldenix.teacher.beans;

/**
 * 待审核的评论
 */
public class ExamineCommentBean {

	private int commentId;
	private String userName;
	private long createtime;
	private String content;

	public int getCommentId() {
		return commentId;
	}

	public String getUserName() {
		return userName;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getContent() {
		return content;
	}
}
