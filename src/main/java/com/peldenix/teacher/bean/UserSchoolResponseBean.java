/*
 * Holds a school selection reply as message and code strings plus an ArrayList of SchoolBean, the
 * same shape as SearchSchoolListResponseBean but a separate type.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.SchoolBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: UserSchoolResponseBean
 * @Description:学校选择请求返回bean
 * 
 */
public class UserSchoolResponseBean implements Serializable {
	private static final long serialVersionUID = -2259530602914745523L;

	private String msg;
	private String code;
	/**
	 * Null until setData is called, so getData can return null as well as an empty list.
	 */
	private ArrayList<SchoolBean> data;

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	public ArrayList<SchoolBean> getData() {
		return data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(ArrayList<SchoolBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "UserSchoolResponseBean [msg=" + msg + ", code=" + code
				+ ", data=" + data + "]";
	}

}
