/*
 * Holds one contact-book person: user id, name, nickname, phone, avatar address and grade, all as
 * strings and exposed only through getters.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;

/**
 * 通讯录里的一个人
 */
public class ContactsChildrenBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appuserid;
	private String name;
	private String nickName;
	private String telePhone;
	private String headUrl;
	/** 等级, a whole number as text */
	private String grade;

	public String getAppuserid() {
		return appuserid;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * Returns the stored text; as strings "10" sorts before "9", so parse it before numeric
	 * ordering.
	 */
	public String getGrade() {
		return grade;
	}
}
