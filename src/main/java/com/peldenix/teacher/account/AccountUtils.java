/*
 * Reads and updates the signed-in user that MyApplication holds. Each setter changes one field on
 * that user and then hands the user back through setUserInfo. When nobody is signed in, the
 * getters return an empty string and the setters do nothing.
 */
package com.peldenix.teacher.account;

import android.content.Context;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.beans.UserInfoBean;

/**
 * The signed-in account, read from and saved to the user MyApplication keeps. Getters give ""
 * when nobody is signed in.
 */
public class AccountUtils {

	public static String getId(Context context) {
		UserInfoBean user = MyApplication.getApplication().getUserInfo();
		// A missing user gives "" here instead of a NullPointerException.
		return user == null ? "" : user.getId();
	}

	public static String getName(Context context) {
		UserInfoBean user = MyApplication.getApplication().getUserInfo();
		return user == null ? "" : user.getName();
	}

	public static void setIsShowTel(Context context, String isShowTel) {
		UserInfoBean user = MyApplication.getApplication().getUserInfo();
		// With no user there is nothing to update, so the value is dropped.
		if (user != null) {
			user.setIsShowTel(isShowTel);
			MyApplication.getApplication().setUserInfo(user);
		}
	}

	public static void setDefaultIdentityId(Context context, String identityId) {
		UserInfoBean user = MyApplication.getApplication().getUserInfo();
		if (user != null) {
			user.setDefaultIdentityId(identityId);
			MyApplication.getApplication().setUserInfo(user);
		}
	}

	public static void setDefaultSchoolId(Context context, String schoolId) {
		UserInfoBean user = MyApplication.getApplication().getUserInfo();
		if (user != null) {
			user.setDefaultSchoolId(schoolId);
			MyApplication.getApplication().setUserInfo(user);
		}
	}
}
