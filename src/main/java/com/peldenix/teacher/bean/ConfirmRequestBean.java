/*
 * Serializable reply wrapper with a code, msg and data payload. Because code is a String, callers
 * compare it as text, the way SendLeaveActivity checks "200" on its own reply type.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 通知确认人员返回
 */
public class ConfirmRequestBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private ConfirmDataBean data;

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

	public ConfirmDataBean getData() {
		return data;
	}

	public void setData(ConfirmDataBean data) {
		this.data = data;
	}
}
