package com.peldenix.teacher;

import android.provider.Settings;

import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Robolectric uses this in place of MyApplication. Its simulated device has no ANDROID_ID, which
 * a phone always has and which every request sends as the deviceId header, so one is set first.
 * Its DNS server (net.dns1), which the Qiniu SDK asks for the upload host, is the local server.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowSystemProperties.override("net.dns1", "127.0.0.1");
		super.onCreate();
	}
}
