/*
 * Extends the shared UserInfo with the name of the user's default school. The fixed
 * serialVersionUID keeps Java-serialized copies readable as long as the class shape stays the
 * same.
 */
package com.peldenix.teacher.beans;

import com.peldenix.teacher.bean.UserInfo;

/**
 * @ClassName: UserInfoBean
 * @Description: 个人信息bean：旧版 UserInfo 加上默认学校名称
 * 
 */
public class UserInfoBean extends UserInfo {

	private static final long serialVersionUID = 6285109418817318764L;
	/** 默认学校名称 */
	private String defaultSchool;

	public String getDefaultSchool() {
		return defaultSchool;
	}

	public void setDefaultSchool(String defaultSchool) {
		this.defaultSchool = defaultSchool;
	}
}
