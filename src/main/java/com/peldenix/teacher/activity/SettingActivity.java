/*
 * Shows the settings layout; it registers no listeners and loads no data.
 */
package com.peldenix.teacher.activity;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;

public class SettingActivity extends STUBaseActivity {
	@Override
	protected void init() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void getData() {
		
	}
}
