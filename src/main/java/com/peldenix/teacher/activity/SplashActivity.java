/*
 * Shows the splash layout, starts the push SDK's PushManager, and one second later finishes itself
 * and opens LoadingActivity; listeners, data loading and clicks do nothing.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;

public class SplashActivity extends STUBaseActivity {
	private final static String TAG = "SplashActivity";

	@Override
	protected void init() {
		setContentView(R.layout.splash);
		PushManager.getInstance().initialize(this);
		// LoadingActivity is started one second later, so the splash is drawn meanwhile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.finish();
				Intent intent = new Intent(mContext,
						LoadingActivity.class);
				startActivity(intent);
			}
		}, 1000);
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
