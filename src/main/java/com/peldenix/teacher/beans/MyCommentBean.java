/*
 * Wraps a list of CommentBean items, read-only through getResult.
 */
package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 我的评论的一页: data.result
 */
public class MyCommentBean {

	private List<CommentBean> result;

	public List<CommentBean> getResult() {
		return result;
	}
}
