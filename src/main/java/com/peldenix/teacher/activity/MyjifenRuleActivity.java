/*
 * Shows the points rule page in a web view with JavaScript and plugins enabled, after onCreate has
 * looked up every view, set the title, wired the two header images and loaded one fixed page. The
 * plain back image goes through normal back handling, while the second image sets RESULT_OK before
 * finishing, so the calling screen can tell the two exits apart.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;

public class MyjifenRuleActivity extends BaseActivity {
	private ImageView flowerruledetail_back,flowerruledetail_allback;
	private WebView flowerruledetail_webview;
	private TextView flowerruledetail_title;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myflowerrule_item);
		flowerruledetail_back=(ImageView) findViewById(R.id.flowerruledetail_back);
		flowerruledetail_allback=(ImageView) findViewById(R.id.flowerruledetail_allback);
		flowerruledetail_webview=(WebView) findViewById(R.id.flowerruledetail_webview);
		flowerruledetail_webview.getSettings().setJavaScriptEnabled(true);
		flowerruledetail_webview.getSettings()
				.setPluginState(WebSettings.PluginState.ON);
		// A default WebChromeClient is attached so the page's JavaScript dialogs and similar
		// chrome callbacks get standard handling.
		flowerruledetail_webview.setWebChromeClient(new WebChromeClient());
		flowerruledetail_title=(TextView) findViewById(R.id.flowerruledetail_title);
		flowerruledetail_title.setText("积分规则");
		// setListener must run after both image fields are assigned above, since it dereferences
		// them.
		setListener();
		getData();
	}

	// 设置监听事件
	protected void setListener() {
		flowerruledetail_back.setOnClickListener(onclick);
		flowerruledetail_allback.setOnClickListener(onclick);
	}

	protected void getData() {
		flowerruledetail_webview.loadUrl("http://api.sample-host.example/rule/html/integral-rule.html");
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flowerruledetail_back:
				onBackPressed();
				break;
			case R.id.flowerruledetail_allback:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}

		}
	};

}
