/*
 * Wraps a school introduction in a response with code and msg; data is a SchoolIntroduceBean from
 * the beans package.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.SchoolIntroduceBean;

import java.io.Serializable;

/**
 * 学校简介返回
 */
public class SchoolIntroduceBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	/**
	 * Null until setData is called, so check it before reading the introduction.
	 */
	private SchoolIntroduceBean data;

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

	public SchoolIntroduceBean getData() {
		return data;
	}

	public void setData(SchoolIntroduceBean data) {
		this.data = data;
	}
}
