/*
 * Shows the flower rules as a web page loaded from a fixed address. It offers two ways out: the
 * back icon goes back normally, and the other icon sets RESULT_OK before finishing. A caller that
 * started this screen for a result reads RESULT_OK as a request to close itself as well.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;

public class MyFlowerRuleActivity extends BaseActivity{

    private ImageView flowerruledetail_back;
    private ImageView flowerruledetail_allback;
    private WebView flowerruledetail_webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myflowerrule_item);
        flowerruledetail_back = (ImageView) findViewById(R.id.flowerruledetail_back);
        flowerruledetail_allback = (ImageView) findViewById(R.id.flowerruledetail_allback);
        flowerruledetail_webview = (WebView) findViewById(R.id.flowerruledetail_webview);
        // Scripts are enabled because the rules page is loaded as live HTML, not as static text.
        flowerruledetail_webview.getSettings().setJavaScriptEnabled(true);
        flowerruledetail_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A plain WebChromeClient is attached so that browser-level features such as JavaScript
        // dialogs have a handler; without one the WebView ignores them.
        flowerruledetail_webview.setWebChromeClient(new WebChromeClient());
        setListener();
        getData();
    }
    protected void setListener() {
        flowerruledetail_back.setOnClickListener(onclick);
        flowerruledetail_allback.setOnClickListener(onclick);
    }

    protected void getData() {
        // The address is fixed and does not depend on the user or the server root, unlike the
        // other web pages in these screens.
        flowerruledetail_webview.loadUrl("http://api.example/rule/html/flowers-rule.html");
    }
    private View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flowerruledetail_back:
                    // Going back this way sets no result, so the caller receives RESULT_CANCELED
                    // and stays open.
                    onBackPressed();
                    break;
                case R.id.flowerruledetail_allback:
                    // RESULT_OK is set before finish so the caller receives it in onActivityResult
                    // and finishes itself too.
                    setResult(RESULT_OK);
                    MyFlowerRuleActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
