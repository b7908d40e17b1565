/*
 * Holds one teacher identity: display name, school name and school id, and the login user name and
 * password for that school, each behind a plain getter and setter.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 教师身份: the school back-end account of one school.
 */
public class TeacherIdentityBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String schoolName;
	private int schoolId;
	/**
	 * userName and passWord are stored as given, with no encoding in this class, and are part of
	 * its serialized form.
	 */
	private String userName;
	private String passWord;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
