/*
 * Shows a web page in a WebView with JavaScript enabled and sends the user's token as a "token"
 * request header. setUrl can run before or after the view exists. Before, it stores the URL and
 * flag for onCreateView to load. After, it loads the page at once.
 */
package com.peldenix.teacher.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示WebView
 */
public class WebFragment extends Fragment {

    private View mView;
    private WebView mWebView;

    private ImageView imgFragmentTitle;

    //WebView 页面链接
    private String strUrl;

    //是否显示Title
    private boolean doMargin;

    public WebFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_web, container, false);
            mWebView = (WebView) mView.findViewById(R.id.mWebView);
            imgFragmentTitle = (ImageView) mView.findViewById(R.id.imgFragmentTitle);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.setWebChromeClient(new WebChromeClient());
            // Nothing is loaded until a non-empty URL has been stored by setUrl.
            if (!StringUtils.isEmpty(strUrl)) {
                Map<String, String> params = new HashMap<>();
                // The Map passed to loadUrl supplies extra HTTP headers, so the token goes out as
                // a header and not as a query parameter.
                params.put("token", MyApplication.getApplication().getUserInfo().getToken());
                mWebView.loadUrl(strUrl, params);
                // The title image is only ever made visible here and in setUrl; nothing in this
                // class hides it again.
                if (doMargin)
                    imgFragmentTitle.setVisibility(View.VISIBLE);
            }
        } else {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
        }

        return mView;
    }

    public void setUrl(String url, boolean margin) {
        strUrl = url;
        doMargin = margin;
        // If the WebView does not exist yet, the stored URL is loaded later by onCreateView.
        // Otherwise the page loads now with the same token header.
        if (mWebView != null) {
            Map<String, String> params = new HashMap<>();
            params.put("token", MyApplication.getApplication().getUserInfo().getToken());
            mWebView.loadUrl(url, params);
            if (doMargin)
                imgFragmentTitle.setVisibility(View.VISIBLE);
        }
    }
}
