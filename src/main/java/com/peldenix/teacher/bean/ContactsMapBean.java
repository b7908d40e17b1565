/*
 * Wraps one map from string keys to ContactsBean values; the setter stores the given map reference
 * as is and the getter returns that same reference.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.contacts.ContactsBean;

import java.io.Serializable;
import java.util.Map;

/**
 * @ClassName: ContactsMapBean
 * @Description: 联系人集合bean
 * 
 */
public class ContactsMapBean implements Serializable {
	private static final long serialVersionUID = -362580914769279903L;
	private Map<String, ContactsBean> contacts;

	public Map<String, ContactsBean> getContacts() {
		return contacts;
	}

	public void setContacts(Map<String, ContactsBean> contacts) {
		this.contacts = contacts;
	}

}
