/*
 * Holds one school entry of the user: a record id, a school id, the school name, a logo address,
 * an int default marker and a selection state, each behind a plain getter and setter.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 我的学校: one identity of the user at a school.
 */
public class MySchoolBean implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and schoolId are independent fields; nothing in this class keeps them in step or derives
	 * one from the other.
	 */
	private int id;
	private int schoolId;
	private String shcoolName;
	private String logoUrl;
	/**
	 * Kept as an int rather than a boolean; this class gives no meaning to its values.
	 */
	private int defaultSchool;
	/**
	 * Selection state carried on the item itself; it starts false on a new object.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getShcoolName() {
		return shcoolName;
	}

	public void setShcoolName(String shcoolName) {
		this.shcoolName = shcoolName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getDefaultSchool() {
		return defaultSchool;
	}

	public void setDefaultSchool(int defaultSchool) {
		this.defaultSchool = defaultSchool;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
