/*
 * Wraps the article list in a response with code and msg; getData returns the stored list of
 * UnionNewsBean items itself, not a copy.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 文章列表返回
 */
public class UnionNewsBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private List<UnionNewsBean> data;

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

	public List<UnionNewsBean> getData() {
		return data;
	}

	public void setData(List<UnionNewsBean> data) {
		this.data = data;
	}
}
