/*
 * Holds the detail of one notice: title, school name, a name, creation time, text content, a
 * picture list and several int counters and markers, each behind a plain getter and setter with no
 * checks.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通知详情
 */
public class NoticeDatailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String shcoolName;
	private String name;
	private long createTime;
	private String content;
	/**
	 * Null until setPics is called, so a notice without pictures can reach callers as null rather
	 * than as an empty list.
	 */
	private List<String> pics;
	/**
	 * isDel and isConfirm are ints rather than booleans; this class does not map their values to
	 * meanings.
	 */
	private int isDel;
	private int isConfirm;
	/**
	 * A plain count with no range check; negative values are accepted as given.
	 */
	private int total;
	private int status;
	/**
	 * Same name and type as the field in NoticeBean, so a list item and its detail can be matched
	 * by comparing the two values directly.
	 */
	private int noticeConId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShcoolName() {
		return shcoolName;
	}

	public void setShcoolName(String shcoolName) {
		this.shcoolName = shcoolName;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getIsConfirm() {
		return isConfirm;
	}

	public void setIsConfirm(int isConfirm) {
		this.isConfirm = isConfirm;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNoticeConId() {
		return noticeConId;
	}

	public void setNoticeConId(int noticeConId) {
		this.noticeConId = noticeConId;
	}
}
