/*
 * Holds one banner item as an id, an int type and the picture address in picnav, with plain
 * accessors.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 轮播图; type 1 is a photo article.
 */
public class UnionBannerBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Any int is accepted here; no check limits the value to known types.
	 */
	private int type;
	private String picnav;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPicnav() {
		return picnav;
	}

	public void setPicnav(String picnav) {
		this.picnav = picnav;
	}
}
