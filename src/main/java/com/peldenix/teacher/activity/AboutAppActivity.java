/*
 * Shows the about screen. The top bar keeps only the back button and the title. Back closes the
 * screen, and tapping the license text opens AgreementActivity. The screen calls setListener and
 * getData itself, after the layout and views are set.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.view.TopBar;

/************************************************************ 
 * 关于软件
 ************************************************************/
public class AboutAppActivity extends BaseActivity {
	private TopBar barAboutApp;
	private TextView txtLicense;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		
		barAboutApp = (TopBar) findViewById(R.id.bar_about_app);
		// The top bar's more and comment buttons are hidden.
		barAboutApp.setMoreVisibility(View.GONE);
		barAboutApp.setCommentVisibility(View.GONE);
		barAboutApp.setTitle(getResources().getString(R.string.str_about));
		
		txtLicense = (TextView)findViewById(R.id.txt_license);
		setListener();
		getData();
	}
	
	/**
	 * One listener serves both the back button and the license text, chosen by view id. Any other
	 * id does nothing.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.img_bar_back:
				finish();
				break;
			case R.id.txt_license:
				intent = new Intent(AboutAppActivity.this, AgreementActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	protected void setListener() {
		// The back image is looked up inside the top bar's own view.
		barAboutApp.findViewById(R.id.img_bar_back).setOnClickListener(onclick);
		txtLicense.setOnClickListener(onclick);
	}

	/**
	 * This screen has nothing to load.
	 */
	protected void getData() {}
}
