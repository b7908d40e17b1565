package com.peldenix.teacher.activity;

import android.content.Intent;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;

public class SplashActivity extends STUBaseActivity {
	private final static String TAG = "SplashActivity";

	@Override
	protected void init() {
		setContentView(R.layout.splash);
		// The push SDK is initialized before the splash hands off.
		PushManager.getInstance().initialize(this);
		try {
			// Sleeps on the calling thread for one second.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		} finally {
			// The finally block also runs after an interrupt, so LoadingActivity is always started.
			SplashActivity.this.finish();
			Intent intent = new Intent(mContext,
					LoadingActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
	}
}
