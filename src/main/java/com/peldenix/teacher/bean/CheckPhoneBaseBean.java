package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * 验证手机号返回: CheckPhoneActivity names it as its listener's type and reads no field of it.
 */
public class CheckPhoneBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
