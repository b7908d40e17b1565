/*
 * Wraps the server's contacts reply: a text status code, a message and the list of ContactsBean
 * entries. data stays null when nothing sets it, so readers should check it before iterating.
 */
package com.peldenix.teacher.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人返回
 */
public class ContactsResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private ArrayList<ContactsBean> data;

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

	public ArrayList<ContactsBean> getData() {
		return data;
	}

	public void setData(ArrayList<ContactsBean> data) {
		this.data = data;
	}
}
