package com.peldenix.teacher.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 手机信息
 */
public class PhoneInfoUtils {

	/**
	 * 设备ID (ANDROID_ID), the same value as MyApplication.deviceId
	 */
	public static String getInfo(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
