/*
 * Wraps the contact-group list in a response with code and msg; data holds NoticeGroupBean items
 * in the order given and stays null until setData is called.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人分组返回
 */
public class NoticeGroupResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private List<NoticeGroupBean> data;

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

	public List<NoticeGroupBean> getData() {
		return data;
	}

	public void setData(List<NoticeGroupBean> data) {
		this.data = data;
	}
}
