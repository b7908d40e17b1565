/*
 * Holds a school search reply as message and code strings plus a flat ArrayList of SchoolBean,
 * unlike SearchBean, which groups schools under named SearchTypeBean entries.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.SchoolBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: SearchSchoolListResponseBean
 * @Description: 搜索学校returnbean
 * 
 */
public class SearchSchoolListResponseBean implements Serializable {
	private static final long serialVersionUID = -6374351210076443659L;

	private String msg;
	private String code;
	/**
	 * Stored as given; the getter hands back the same list object, so changes a caller makes to it
	 * show up here.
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
		return "SearchSchoolListResponseBean [msg=" + msg + ", code=" + code
				+ ", data=" + data + "]";
	}

}
