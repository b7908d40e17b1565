/*
 * Holds one item of the notice list: two ids, a title, a name, a creation time, and a status, each
 * behind a plain getter and setter.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 通知列表项
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * noticeId and noticeConId are two separate ids; only noticeConId also appears in
	 * NoticeDatailBean.
	 */
	private int noticeId;
	private int noticeConId;
	private String title;
	private String name;
	/**
	 * Stored as a long, so large epoch-style values fit without the overflow an int would have.
	 */
	private long createTime;
	/**
	 * An int whose values this class does not interpret or check.
	 */
	private int status;

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public int getNoticeConId() {
		return noticeConId;
	}

	public void setNoticeConId(int noticeConId) {
		this.noticeConId = noticeConId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
