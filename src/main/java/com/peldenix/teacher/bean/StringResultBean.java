/*
 * Carries a generic response whose payload is a single string; when that string holds JSON text,
 * the caller must parse it separately, as this class keeps it raw.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 通用返回: code, msg and a String data (sometimes a JSON text).
 */
public class StringResultBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private String data;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
