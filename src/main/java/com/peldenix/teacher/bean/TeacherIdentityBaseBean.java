/*
 * Wraps the teacher-identity list in a response with code and msg; data is typed as ArrayList of
 * TeacherIdentityBean, so getData hands back the concrete list, or null until set.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师身份返回
 */
public class TeacherIdentityBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private ArrayList<TeacherIdentityBean> data;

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

	public ArrayList<TeacherIdentityBean> getData() {
		return data;
	}

	public void setData(ArrayList<TeacherIdentityBean> data) {
		this.data = data;
	}
}
