/*
 * Pairs a type string with an ArrayList of SearchTypeBean, where each SearchTypeBean in turn holds
 * a name and its own list of SchoolBean, giving a two-level search result.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: SearchBean
 * @Description: 搜索返回的数据bean
 * 
 */
public class SearchBean implements Serializable {
	private static final long serialVersionUID = -8047425985651459965L;

	private String type;
	private ArrayList<SearchTypeBean> data;

	public String getType() {
		return type;
	}

	public ArrayList<SearchTypeBean> getData() {
		return data;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setData(ArrayList<SearchTypeBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "SearchBean [type=" + type + ", data=" + data + "]";
	}

}
