/*
 * Wraps a search reply as message and code strings plus one SearchResponseInfoBean, which holds
 * the hotschool and myschool lists.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * @ClassName: SearchResponseBean
 * @Description: 搜索请求returnbean
 * 
 */
public class SearchResponseBean implements Serializable {
	private static final long serialVersionUID = -4057386186845348977L;

	private String msg;
	private String code;
	private SearchResponseInfoBean data;

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	public SearchResponseInfoBean getData() {
		return data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(SearchResponseInfoBean data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints data through SearchResponseInfoBean.toString, so the output nests both school
		// lists; a null data prints as null.
		return "SearchResponseBean [msg=" + msg + ", code=" + code + ", data="
				+ data + "]";
	}

}
