/*
 * Posts a delayed task on the caller's Handler that toggles the soft keyboard through
 * InputMethodManager.
 */
package com.peldenix.teacher.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

	/**
	 * 弹开键盘
	 */
	public static void openKeyboard(final Activity activity, Handler mHandler, int milliseconds) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the current state, so a keyboard that is already showing
				// is hidden instead of opened.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, milliseconds);
	}
}
