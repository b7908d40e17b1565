/*
 * Serializable holder of one notice recipient's row: head image URL, display name and an integer
 * status, each with a getter and setter.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 通知接收人及其确认状态
 */
public class ConfirmPersonsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String headUrl;
	private String toUserName;
	private int status;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
