/*
 * Keeps two separate ArrayLists of SchoolBean, hotschool and myschool, that are set and read on
 * their own with no merging or duplicate checks between them.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.SchoolBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: SearchResponseInfoBean
 * @Description: 搜索接口请求返回bean
 * 
 */
public class SearchResponseInfoBean implements Serializable {
	private static final long serialVersionUID = 4543484692036013545L;

	private ArrayList<SchoolBean> hotschool;

	private ArrayList<SchoolBean> myschool;

	public ArrayList<SchoolBean> getHotschool() {
		return hotschool;
	}

	public ArrayList<SchoolBean> getMyschool() {
		return myschool;
	}

	public void setHotschool(ArrayList<SchoolBean> hotschool) {
		this.hotschool = hotschool;
	}

	public void setMyschool(ArrayList<SchoolBean> myschool) {
		this.myschool = myschool;
	}

	@Override
	public String toString() {
		// Each list prints through ArrayList.toString, which relies on SchoolBean's own toString
		// for its elements; an unset list prints as null.
		return "SearchResponseInfoBean [hotschool=" + hotschool + ", myschool="
				+ myschool + "]";
	}

}
