/*
 * Holds the school-list response as code, msg and a list of MySchoolBean items, with plain
 * accessors and no checks; data stays null until setData is called.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的学校列表返回
 */
public class MySchoolBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	/**
	 * Typed as ArrayList rather than List, so getData hands callers the concrete list type without
	 * a copy or cast.
	 */
	private ArrayList<MySchoolBean> data;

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

	public ArrayList<MySchoolBean> getData() {
		return data;
	}

	public void setData(ArrayList<MySchoolBean> data) {
		this.data = data;
	}
}
