package com.peldenix.teacher.bean;

/**
 * 一条请假. Rows with fromUser above 0 were sent to me by that user; the others are my own requests.
 */
public class MyLeaveBean {

	/** 发出请假的用户, 0 for my own requests */
	private int fromUser;
	/** 发出请假的人 */
	private String name;
	/** 1-based index into leave_type_array */
	private int leaveType;
	/** 0-based index into the leave status arrays */
	private int status;
	/** 状态文字, filled by MyLeaveAdapter */
	private String strStatus;
	/** 提交时间 (ms) */
	private long createTime;

	public int getFromUser() {
		return fromUser;
	}

	public String getName() {
		return name;
	}

	public int getLeaveType() {
		return leaveType;
	}

	public int getStatus() {
		return status;
	}

	public String getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public long getCreateTime() {
		return createTime;
	}
}
