/*
 * Holds one class of the contact book, its name and its ContactsChildrenBean members, read-only
 * through getters and Serializable together with those members.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录的一个班级: name and its members
 */
public class ContactsParentsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private List<ContactsChildrenBean> list;

	public String getName() {
		return name;
	}

	public List<ContactsChildrenBean> getList() {
		return list;
	}
}
