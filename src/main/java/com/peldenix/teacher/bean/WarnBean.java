/*
 * Describes one notice entry with seven string fields, covering its id, the related noticeId, a
 * title, a type name and notice type, a creation time and a status, each set and read on its own.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * @ClassName: WarnBean
 * @Description: 消息体bean
 * 
 */
public class WarnBean implements Serializable {
	private static final long serialVersionUID = 1420162150971676476L;

	/**
	 * Time is held as text, so no parsing or ordering by time happens in this class.
	 */
	private String createTime;
	private String typeName;
	private String noticeType;
	private String id;
	private String title;
	/**
	 * Kept apart from id, so one WarnBean carries both its own id and the id of a related notice;
	 * nothing checks that either is set.
	 */
	private String noticeId;
	private String status;



	public String getCreateTime() {
		return createTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getStatus() {
		return status;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "WarnBean [createTime=" + createTime + ", typeName=" + typeName
				+ ", noticeType=" + noticeType + ", id=" + id + ", title="
				+ title + ", noticeId=" + noticeId + ", status=" + status + "]";
	}

}
