/*
 * Holds an article-detail response as code, msg, a comment count and the article itself, which is
 * a NewsContentBean from the beans package rather than this one.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.NewsContentBean;

import java.io.Serializable;

/**
 * 文章详情返回
 */
public class NewsContentBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	/**
	 * The comment count sits beside data, not inside it, and is kept as text, so callers must
	 * convert it before doing arithmetic with it.
	 */
	private String commentCount;
	private NewsContentBean data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public NewsContentBean getData() {
		return data;
	}

	public void setData(NewsContentBean data) {
		this.data = data;
	}
}
