package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBeanData implements Serializable {

	private static final long serialVersionUID = -848764662836925880L;
	/**
	 * The newest comments come as one CommentTypeBean, unlike the plain list used for hot
	 * comments.
	 */
	private CommentTypeBean newestcomment;
	private List<CommentBean> hotcomment;

	public CommentTypeBean getNewestcomment() {
		return newestcomment;
	}

	public void setNewestcomment(CommentTypeBean newestcomment) {
		this.newestcomment = newestcomment;
	}

	public List<CommentBean> getHotcomment() {
		return hotcomment;
	}

	public void setHotcomment(List<CommentBean> hotcomment) {
		this.hotcomment = hotcomment;
	}

}
