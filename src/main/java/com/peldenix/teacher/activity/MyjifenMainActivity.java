/*
 * Shows the current user's points page in a WebView, reusing the flower screen's layout with a new
 * title and detail label. The page address, built from the server root and the user's id, is
 * loaded directly in onCreate. The detail label opens MyjifenRuleActivity for a result. If that
 * screen returns RESULT_OK, this screen finishes too.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ServiceHostUtils;

public class MyjifenMainActivity extends BaseActivity{
    // 我的积分

    private final int MyFlower = 18;
    private MyApplication myApp;
    private ImageView flowerrule_back;
    private TextView flowerrule_detail;
    private TextView flowerrule_title;
    private WebView flowerrule_webview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout as the flower screen, so the view ids below are the flower ones,
        // relabelled for points.
        setContentView(R.layout.activity_myflowermain_item);
        myApp = MyApplication.getApplication();
        flowerrule_back = (ImageView) findViewById(R.id.flowerrule_back);
        flowerrule_detail = (TextView) findViewById(R.id.flowerrule_detail);
        flowerrule_webview = (WebView) findViewById(R.id.flowerrule_webview);
        flowerrule_webview.getSettings().setJavaScriptEnabled(true);
        flowerrule_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The title view is looked up only here; the flower screen keeps its default text.
        flowerrule_title = (TextView) findViewById(R.id.flowerrule_title);
        // The title and detail labels are replaced at runtime (they read "my points" and "points
        // rules"), because the shared layout carries the flower wording.
        flowerrule_title.setText("我的积分");
        flowerrule_detail.setText("积分规则");
        // It needs the user info to be present, because getId() is called on it without a check.
        // The id is appended as the appuserid query parameter.
        flowerrule_webview.loadUrl(ServiceHostUtils.getServerRoot() + "web/x/mybonuslist?appuserid="+myApp.getUserInfo().getId());
        setListener();
        getData();
    }
    protected void setListener() {
        flowerrule_back.setOnClickListener(onclick);
        flowerrule_detail.setOnClickListener(onclick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // This request code is the constant named MyFlower (18), reused from the flower
            // screen. The same value is passed to startActivityForResult in the click listener.
            case MyFlower:
                if (resultCode == RESULT_OK){
                    MyjifenMainActivity.this.finish();
                }
                break;
        }
    }

    protected void getData() {
    }
    private View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flowerrule_back:
                    MyjifenMainActivity.this.onBackPressed();
                    break;
                case R.id.flowerrule_detail:
                    Intent intent = new Intent(MyjifenMainActivity.this,MyjifenRuleActivity.class);
                    // Opened for a result so that the rule screen can close this one as well by
                    // returning RESULT_OK.
                    MyjifenMainActivity.this.startActivityForResult(intent, MyFlower);
                    break;

                default:
                    break;
            }
        }
    };
}
