/*
 * Shows one school's introduction: getData posts the schoolId from the intent, plus appuserId for
 * a logged-in user. onResponse fills in the school name, an HTML about text in a WebView and a
 * picture pager. When the reply has no pictures the pager is hidden, and when the request fails
 * nothing on screen changes.
 */
package com.peldenix.teacher.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.adapter.SchoolInfoPagerAdapter;
import com.peldenix.teacher.bean.SchoolIntroduceBaseBean;
import com.peldenix.teacher.beans.SchoolIntroduceBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 学校简介界面
 */
public class SchoolIntroduceActivity extends STUBaseActivity implements View.OnClickListener,Response.Listener<SchoolIntroduceBaseBean>,Response.ErrorListener{
	private TextView tv_school_name;
	private WebView web_content_school;
	private ImageView img_introduce_back;
	private RequestQueue mQueue;
	private int schoolId;
	private SchoolIntroduceBean mSchoolContent;
	private ViewPager vp_school_introduce;
	private SchoolInfoPagerAdapter adapter;
	private TextView tv_scholl_introduce;
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_school_introduce);
		tv_school_name = (TextView) finder.find(R.id.tv_school_name);
		web_content_school = (WebView) finder.find(R.id.web_content_school);
		img_introduce_back = (ImageView) finder.find(R.id.img_introduce_back);
		vp_school_introduce = (ViewPager) finder.find(R.id.vp_school_introduce);
		// Defaults to 0 when the intent has no schoolId, and that 0 is still sent.
		schoolId = getIntent().getIntExtra("schoolId", 0);
	}

	@Override
	protected void setListener() {
		img_introduce_back.setOnClickListener(onClick);
	}

	/**
	 * Only the back image is wired to this listener.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_introduce_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void getData() {
		mQueue = myApplication.getRequestQueue();
		Map<String, String> params = new HashMap<String, String>();
		params.put("schoolId", String.valueOf(schoolId));
		if (myApplication.getUserInfo() != null) {
			params.put("appuserId", String.valueOf(myApplication.getUserInfo().getId()));
		}
		FastJsonRequest<SchoolIntroduceBaseBean> schoolRequest = new FastJsonRequest<SchoolIntroduceBaseBean>(
				Request.Method.POST, ServiceUrlUtil.getSchoolIntroduce(),
				SchoolIntroduceBaseBean.class, params, this, this);
		mQueue.add(schoolRequest);
		
		AccountUtils.getName(mContext);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(SchoolIntroduceBaseBean response) {
		// A null reply or one without data leaves the screen as it was.
		if (response != null && response.getData() != null) {
			mSchoolContent = response.getData();
			tv_school_name.setText(mSchoolContent.getShcoolName());
			
			// The about text is loaded as HTML with an empty base URL and UTF-8 encoding.
			web_content_school.loadDataWithBaseURL("", mSchoolContent.getAbout(), "text/html", "utf-8", "");
			// A null or empty picture array hides the pager instead of showing it empty.
			if (mSchoolContent.getPics() != null && mSchoolContent.getPics().length > 0) {
				adapter = new SchoolInfoPagerAdapter(mContext);
				vp_school_introduce.setAdapter(adapter);
				// The pictures are set after the adapter is attached, so notifyDataSetChanged is
				// needed for the pager to show them.
				adapter.setPicLists(mSchoolContent.getPics());
				adapter.notifyDataSetChanged();
			}else {
				vp_school_introduce.setVisibility(View.GONE);
			}
		}
	}
	
}
