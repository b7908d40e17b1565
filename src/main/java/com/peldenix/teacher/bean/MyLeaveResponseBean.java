/*
 * Holds a leave-list response as a code string and a list of MyLeaveBean items, each behind a
 * plain getter and setter pair.
 */
package com.peldenix.teacher.bean;

import java.util.List;

/**
 * 请假列表的返回: {code, msg, data: [MyLeaveBean]}
 */
public class MyLeaveResponseBean {

	private String code;
	private List<MyLeaveBean> data;

	public String getCode() {
		return code;
	}

	public List<MyLeaveBean> getData() {
		return data;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(List<MyLeaveBean> data) {
		this.data = data;
	}
}
