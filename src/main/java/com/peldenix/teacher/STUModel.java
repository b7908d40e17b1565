/*
 * Stores the chat settings in a private preferences file of its own, apart from the app's other
 * preferences: message sound, message vibration and the current chat user name. Each setter writes
 * one key and commits it at once, synchronously, on the calling thread.
 */
package com.peldenix.teacher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置: message sound and vibration and the current chat user, kept in SharedPreferences
 */
public class STUModel {

	private static final String PREFS_NAME = "stu_chat_settings";
	private static final String KEY_MSG_SOUND = "setting_msg_sound";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_CURRENT_USERNAME = "current_username";

	private final SharedPreferences preferences;

	public STUModel(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 新消息声音 */
	public void setSettingMsgSound(boolean enabled) {
		preferences.edit().putBoolean(KEY_MSG_SOUND, enabled).commit();
	}

	/** 新消息震动 */
	public void setSettingMsgVibrate(boolean enabled) {
		preferences.edit().putBoolean(KEY_MSG_VIBRATE, enabled).commit();
	}

	/** 当前聊天用户名 */
	void setCurrentUserName(String username) {
		preferences.edit().putString(KEY_CURRENT_USERNAME, username).commit();
	}
}
