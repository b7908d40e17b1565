package com.peldenix.teacher;

import android.provider.Settings;

/**
 * Robolectric uses this in place of MyApplication. Its simulated device has no ANDROID_ID, which
 * a phone always has and which every request sends as the deviceId header, so one is set first.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		super.onCreate();
	}
}
