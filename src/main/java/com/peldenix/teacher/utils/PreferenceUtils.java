/*
 * Keeps one SharedPreferences file, named after the package and opened in private mode.
 * getInstance is synchronized, so concurrent first calls create one instance, and only the first
 * call's context is used.
 */
package com.peldenix.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference file, one instance per process.
 */
public class PreferenceUtils {
	private static PreferenceUtils instance;
	private final SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}
}
