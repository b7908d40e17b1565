/*
 * Holds a notice reply as message and code strings plus an ArrayList of WarnBean entries, with
 * plain accessors and no checks.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: WarnResponseBean
 * @Description: 消息返回bean
 * 
 */
public class WarnResponseBean implements Serializable {
	private static final long serialVersionUID = 341737853652558822L;

	private String msg;
	private String code;
	private ArrayList<WarnBean> data;

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	public ArrayList<WarnBean> getData() {
		return data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(ArrayList<WarnBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints each WarnBean through its own toString, so every notice's seven fields appear
		// inside the list text.
		return "WarnResponseBean [msg=" + msg + ", code=" + code + ", data="
				+ data + "]";
	}

}
