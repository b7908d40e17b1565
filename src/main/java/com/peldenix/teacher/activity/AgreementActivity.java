/*
 * Shows a web page in a WebView under a title bar whose back button closes the screen. The URL and
 * title come from the "strUrl" and "strTitle" extras. A missing URL falls back to a built-in
 * agreement page, and a missing title keeps the license string as the title.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.TopBar;

public class AgreementActivity extends BaseActivity {

	private TopBar barAgreement;
	private WebView webAgreement;
	private String  strUrl="http://api.school-portal.example/agreement.html",strTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		barAgreement 		   = (TopBar) findViewById(R.id.bar_agreement);
		barAgreement.setMoreVisibility(View.GONE);
		barAgreement.setCommentVisibility(View.GONE);
		barAgreement.setTitle(getResources().getString(R.string.str_license));
		webAgreement			= (WebView) findViewById(R.id.web_agreement);
		
		strUrl = this.getIntent().getStringExtra("strUrl");  
		strTitle = this.getIntent().getStringExtra("strTitle");
		// The extra overwrites the field initializer, so the default is restored here when the
		// extra is absent or empty.
		if (StringUtils.isEmpty(strUrl)) {
			strUrl = "http://api.school-portal.example/agreement.html";
		}
		if (!StringUtils.isEmpty(strTitle)) {
			barAgreement.setTitle(strTitle);
		}
		webAgreement.loadUrl(strUrl);
		
		setListener();
	}
	
	protected void setListener(){
		barAgreement.findViewById(R.id.img_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
			}
		});
	}
}
