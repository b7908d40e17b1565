/*
 * Holds a reply made of a message string, a code string and an ArrayList of ClassBean entries,
 * each set and read through plain accessors with no checks.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: ClassListResponseBean
 * @Description: 班级列表bean
 * 
 */
public class ClassListResponseBean implements Serializable {
	private static final long serialVersionUID = -2950522979575571749L;
	private String msg;
	private String code;
	private ArrayList<ClassBean> data;
	public String getMsg() {
		return msg;
	}
	public String getCode() {
		return code;
	}
	public ArrayList<ClassBean> getData() {
		return data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setData(ArrayList<ClassBean> data) {
		this.data = data;
	}
	@Override
	public String toString() {
		// Null fields print as the text null, and the list prints through ArrayList's own
		// toString, which calls each ClassBean's toString.
		return "ClassListResponseBean [msg=" + msg + ", code=" + code
				+ ", data=" + data + "]";
	}
	
}
