/*
 * Holds one teacher group as a text id and a group name, with plain getters and setters and a
 * fixed serial version.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 教师组
 */
public class TeacherGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String groupName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
