/*
 * Names one group of search results and holds the ArrayList of SchoolBean in it; SearchBean keeps
 * a list of these groups under its type string.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.SchoolBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: SearchTypeBean
 * @Description: 搜索分类的bean
 * 
 */
public class SearchTypeBean implements Serializable {
	private static final long serialVersionUID = 3854643538271297716L;

	private String name;
	private ArrayList<SchoolBean> data;

	public String getName() {
		return name;
	}

	public ArrayList<SchoolBean> getData() {
		return data;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(ArrayList<SchoolBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints the name and the whole school list, each element through SchoolBean's toString.
		return "SearchTypeBean [name=" + name + ", data=" + data + "]";
	}

}
