/*
 * Reads and writes the do-not-disturb switches held in MyApplication's shared preferences. There
 * is one global switch, plus separate ones for sound and vibration. A key never written reads as
 * false, so nothing is muted by default. The setters commit synchronously on the calling thread.
 */
package com.peldenix.teacher.account;

import android.content.SharedPreferences;

import com.peldenix.teacher.MyApplication;

/**
 * 消息免打扰设置, kept in the app's preferences. true means muted; all default to false.
 */
public class AppSettingUtils {
	private static final String DISTURB = "disturb";
	private static final String DISTURB_SOUND = "disturbSound";
	private static final String DISTURB_SHAKE = "disturbShake";

	/**
	 * Looked up on each call, so every access uses the preferences MyApplication holds at that
	 * moment.
	 */
	private static SharedPreferences preferences() {
		return MyApplication.getApplication().sharedPreferences;
	}

	/** 全局免打扰 */
	public static boolean getDisturb() {
		return preferences().getBoolean(DISTURB, false);
	}

	public static boolean getDisturbSound() {
		return preferences().getBoolean(DISTURB_SOUND, false);
	}

	public static void setDisturbSound(boolean disturb) {
		preferences().edit().putBoolean(DISTURB_SOUND, disturb).commit();
	}

	public static boolean getDisturbShake() {
		return preferences().getBoolean(DISTURB_SHAKE, false);
	}

	public static void setDisturbShake(boolean disturb) {
		preferences().edit().putBoolean(DISTURB_SHAKE, disturb).commit();
	}
}
