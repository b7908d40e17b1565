package com.peldenix.teacher.beans;

import java.io.Serializable;

/**
 * 审核资讯里的一张图片 (picinfo 的一项). Serializable because it travels inside ExamineNewsBean.
 */
public class ExamineNewsInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pic;

	public String getPic() {
		return pic;
	}
}
