/*
 * A contact as received from the server: a text id, a name, a phone number, an avatar address, a
 * text flag telling whether the phone may be shown, and a checked flag for selection in lists. It
 * is Serializable with a fixed serialVersionUID, and every field has both a getter and a setter.
 */
package com.peldenix.teacher.contacts;

import java.io.Serializable;

/**
 * 联系人
 */
public class ContactsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String telePhone;
	private String headUrl;
	private String isShowTel;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getIsShowTel() {
		return isShowTel;
	}

	public void setIsShowTel(String isShowTel) {
		this.isShowTel = isShowTel;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
