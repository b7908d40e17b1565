package com.peldenix.teacher.beans;

import java.io.Serializable;

/**
 * 入驻申请. Passed as the intent extra "joinDetails", so it is Serializable.
 */
public class JoinBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 学校名称 */
	private String schoolName;
	/** 审核状态: 0 待处理, 1 通过, 其他 未通过 (index into join_status_array) */
	private String examStatus;
	/** 审核说明, shown when not passed */
	private String examDescribe;
	/** 后台登录账号 */
	private String sysUser;
	/** 后台登录密码 */
	private String sysPwd;
	/** 申请人 */
	private String userName;
	/** 申请人电话 */
	private String userTel;
	/** 申请人邮箱 */
	private String email;
	/** 管理员 */
	private String sysName;
	/** 管理员电话 */
	private String sysTel;
	/** 资质图片地址 */
	private String aptitudeImg;

	public String getSchoolName() {
		return schoolName;
	}

	public String getExamStatus() {
		return examStatus;
	}

	public String getExamDescribe() {
		return examDescribe;
	}

	public String getSysUser() {
		return sysUser;
	}

	public String getSysPwd() {
		return sysPwd;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserTel() {
		return userTel;
	}

	public String getEmail() {
		return email;
	}

	public String getSysName() {
		return sysName;
	}

	public String getSysTel() {
		return sysTel;
	}

	public String getAptitudeImg() {
		return aptitudeImg;
	}
}
