/*
 * Wraps the notice list in a response with code and msg; getData returns the stored list itself,
 * not a copy, so changes to it show in the bean.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通知列表返回
 */
public class NoticeResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private List<NoticeBean> data;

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

	public List<NoticeBean> getData() {
		return data;
	}

	public void setData(List<NoticeBean> data) {
		this.data = data;
	}
}
