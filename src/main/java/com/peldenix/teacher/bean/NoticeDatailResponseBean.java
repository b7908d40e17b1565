/*
 * Wraps one NoticeDatailBean in a response with code and msg; getData returns null when no detail
 * was set, so callers should check code and data before use.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 通知详情返回
 */
public class NoticeDatailResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private NoticeDatailBean data;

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

	public NoticeDatailBean getData() {
		return data;
	}

	public void setData(NoticeDatailBean data) {
		this.data = data;
	}
}
