/*
 * Holds a reply of message and code strings plus an ArrayList of TeacherGroupBean, with accessors
 * that store and return references without copying or validation.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: TeacherGroupResponseBean
 * @Description: 教师分组接口请求返回bean
 * 
 */
public class TeacherGroupResponseBean implements Serializable {
	private static final long serialVersionUID = 8195115809970482787L;

	private String msg;
	private String code;
	private ArrayList<TeacherGroupBean> data;

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	public ArrayList<TeacherGroupBean> getData() {
		return data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(ArrayList<TeacherGroupBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// A null list prints as null while an empty one prints as [], which tells an unset field
		// apart from an empty result.
		return "TeacherGroupResponseBean [msg=" + msg + ", code=" + code
				+ ", data=" + data + "]";
	}

}
