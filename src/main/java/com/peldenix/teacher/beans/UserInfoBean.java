package com.peldenix.teacher.beans;

import java.io.Serializable;

/**
 * @ClassName: UserInfoBean
 * @Description: 个人信息bean
 * 
 */
public class UserInfoBean implements Serializable {

	/**
	 * Changing this value breaks deserialization of UserInfoBean instances stored earlier.
	 */
	private static final long serialVersionUID = -3471681876632259108L;
	private String telePhone;
	private String id;
	private String sex;
	private String token;
	private String nickName;
	private String name;
	private String headUrl;
	private String birthday;
	private String address;
	/**
	 * The accessors geteMailAddress and seteMailAddress take their lowercase e from this field
	 * name, so rename the field and both accessors together.
	 */
	private String eMailAddress;
	private String defaultIdentityId;
	private String defaultSchoolId;
	/** 默认学校名称 */
	private String defaultSchool;
	/**
	 * Stored as a String, not a boolean, so it holds whatever text was set.
	 */
	private String isShowTel;
	private String defaultOrganization;
	/**
	 * Selection state kept beside the profile fields. It starts false, and because its accessors
	 * are isChecked() and setChecked(boolean), the bean property name is checked.
	 */
	private boolean isChecked = false;// 是否选中

	public String getTelePhone() {
		return telePhone;
	}

	public String getId() {
		return id;
	}

	public String getSex() {
		return sex;
	}

	public String getToken() {
		return token;
	}

	public String getNickName() {
		return nickName;
	}

	public String getName() {
		return name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	public String geteMailAddress() {
		return eMailAddress;
	}

	public String getDefaultIdentityId() {
		return defaultIdentityId;
	}

	public String getDefaultSchoolId() {
		return defaultSchoolId;
	}

	public String getDefaultSchool() {
		return defaultSchool;
	}

	public String getIsShowTel() {
		return isShowTel;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void seteMailAddress(String eMailAddress) {
		this.eMailAddress = eMailAddress;
	}

	public void setDefaultIdentityId(String defaultIdentityId) {
		this.defaultIdentityId = defaultIdentityId;
	}

	public void setDefaultSchoolId(String defaultSchoolId) {
		this.defaultSchoolId = defaultSchoolId;
	}

	public void setDefaultSchool(String defaultSchool) {
		this.defaultSchool = defaultSchool;
	}

	public String getDefaultOrganization() {
		return defaultOrganization;
	}

	public void setDefaultOrganization(String defaultOrganization) {
		this.defaultOrganization = defaultOrganization;
	}

	public void setIsShowTel(String isShowTel) {
		this.isShowTel = isShowTel;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public String toString() {
		// Includes all sixteen fields, so a new field must be added here as well for the output to
		// stay complete.
		return "UserInfoBean [telePhone=" + telePhone + ", id=" + id + ", sex="
				+ sex + ", token=" + token + ", nickName=" + nickName
				+ ", name=" + name + ", headUrl=" + headUrl + ", birthday="
				+ birthday + ", address=" + address + ", eMailAddress="
				+ eMailAddress + ", defaultIdentityId=" + defaultIdentityId
				+ ", defaultSchoolId=" + defaultSchoolId + ", defaultSchool="
				+ defaultSchool + ", isShowTel="
				+ isShowTel + ", defaultOrganization=" + defaultOrganization
				+ ", isChecked=" + isChecked + "]";
	}

}
