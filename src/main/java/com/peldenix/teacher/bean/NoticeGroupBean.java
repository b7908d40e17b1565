/*
 * Holds one contact group with a text id, an int class id, two separate name fields and a checked
 * state, each behind a plain getter and setter.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 联系人分组 (教师组或班级)
 */
public class NoticeGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is text while classid is an int; they are separate fields and neither is derived from the
	 * other.
	 */
	private String id;
	private int classid;
	private String groupName;
	private String name;
	/**
	 * Starts false and lives only on this object, so selection is lost if the group list is
	 * rebuilt.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
