/*
 * Groups two kinds of comment data into one serializable holder: a single LatestCommentBean for
 * the newest comments and a list of CommentBean for the hot ones. Each field is read and replaced
 * on its own, and nothing links or checks the two.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.CommentBean;
import com.peldenix.teacher.beans.LatestCommentBean;

import java.io.Serializable;
import java.util.List;

public class CommentBeanData implements Serializable {

	private static final long serialVersionUID = -848764662836925880L;
	/**
	 * The newest comments come as one LatestCommentBean, unlike the plain list used for hot
	 * comments.
	 */
	private LatestCommentBean newestcomment;
	private List<CommentBean> hotcomment;

	public LatestCommentBean getNewestcomment() {
		return newestcomment;
	}

	public void setNewestcomment(LatestCommentBean newestcomment) {
		this.newestcomment = newestcomment;
	}

	public List<CommentBean> getHotcomment() {
		return hotcomment;
	}

	public void setHotcomment(List<CommentBean> hotcomment) {
		this.hotcomment = hotcomment;
	}

}
