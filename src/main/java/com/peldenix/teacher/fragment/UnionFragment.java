/*
 * Shows news categories and header information for one school id that is set in the field and
 * never reassigned. It uses the same layout, popup and requests as the school view. Follow and
 * search are hidden right after the views are found, and showing or hiding the fragment triggers
 * no reload, so the data stays as first loaded. getData sends the category and school-info
 * requests. onResponse fills the pager and strListener fills the header, and the more button opens
 * a popup whose item opens the introduction for that id.
 */
package com.peldenix.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.kevinsawicki.wishlist.ViewFinder;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseFragment;
import com.peldenix.teacher.activity.LoginActivity;
import com.peldenix.teacher.activity.SchoolIntroduceActivity;
import com.peldenix.teacher.activity.SchoolSearchActivity;
import com.peldenix.teacher.adapter.InfomationPagerAdapter;
import com.peldenix.teacher.bean.MySchoolBean;
import com.peldenix.teacher.bean.NewsCategoryBaseBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.PagerSlidingTabStrip;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnionFragment extends STUBaseFragment implements OnClickListener,Listener<NewsCategoryBaseBean>,ErrorListener{
	private ViewPager vpCategory;
	private PagerSlidingTabStrip tabsCategory;
	private InfomationPagerAdapter mPagerAdapter;
	
	private ImageButton unionIconIB ; 
	private TextView unionNameTV;
	private ImageView attentionIB ;
	private ImageView searchIB ;
	private ImageView moreIB;;
	/**
	 * Sent as schoolId in the category request, as schoolid in the info request and as the
	 * introduction extra.
	 */
	private int UnionId = 998;
	/**
	 * 菜单Popwindow
	 */
	private PopupWindow morePopupWindow;
	/**
	 * 菜单中的学校介绍项
	 */
	private TextView menuSchool;

	

	@Override
	public void onStart() {
		super.onStart();
	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	protected void initView() {
		tabsCategory = finder
				.find(R.id.tabs_category);
		vpCategory = finder.find(R.id.vp_category);
		
		unionIconIB = finder.find(R.id.unionIconIB); 
		unionNameTV = finder.find(R.id.unionNmaeTV);
		attentionIB = finder.find(R.id.attentionIB);
		searchIB = finder.find(R.id.searchIB);
		moreIB = finder.find(R.id.moreIB);
		
		// Hidden here, though strListener below still sets the follow button's state and icon.
		attentionIB.setVisibility(View.GONE);
		searchIB.setVisibility(View.GONE);
		
		
		// Unlike the school view, the item's text is not set here, so it shows whatever the popup
		// layout defines.
		View view = View.inflate(mContext, R.layout.fragment_union_popup, null);
		menuSchool = (TextView) new ViewFinder(view)
				.find(R.id.menuSchoolTV);
		morePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 透明背景，使点击外部可关闭弹窗
		morePopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));	
		
	}

	/**
	 * Empty body: changing visibility neither reloads nor updates anything.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
	}
	
	@Override
	protected void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("schoolId",String.valueOf(UnionId));
		
		FastJsonRequest<NewsCategoryBaseBean> request = new FastJsonRequest<NewsCategoryBaseBean>(
				Request.Method.POST, ServiceUrlUtil.getSchoolCategory(),
				NewsCategoryBaseBean.class, map, this, this);

		myApplication.getRequestQueue().add(request);
		
		// Only the school id is sent; no appuserid is added even when a user is logged in.
		Map<String, String> params = new HashMap<String, String>();
		params.put("schoolid",String.valueOf(UnionId));
		FastJsonRequest<StringResultBean> fastJsonRequest = new FastJsonRequest<StringResultBean>(
				Request.Method.POST,
				ServiceUrlUtil.getGetSchoolInfoBySchoolId(),
				StringResultBean.class, params, strListener, this);

		myApplication.getRequestQueue().add(fastJsonRequest);
		
	}
	
	@Override
	protected void setListener() {
		moreIB.setOnClickListener(this);
		attentionIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		menuSchool.setOnClickListener(this);
		// The name view is registered, but onClick has no case for its id, so a tap reaches
		// default and does nothing.
		unionNameTV.setOnClickListener(this);
	}

	@Override
	protected View setView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_school, container,
				false);
	}
	
	public void showAsDropDown(View parent) {
		morePopupWindow.showAsDropDown(parent, 10, 10);
		morePopupWindow.setFocusable(true);
		morePopupWindow.setOutsideTouchable(true);
		morePopupWindow.update();
	}

	public void dismiss() {
		morePopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attentionIB:
			// Opens login without a request code, so no result comes back.
			startActivity(new Intent(
					mContext, LoginActivity.class));
			break;
		case R.id.searchIB:
			Intent intent = new Intent();
			intent.setClass(mContext, SchoolSearchActivity.class);
			// Started from the fragment with request code 1, so the result reaches this fragment's
			// onActivityResult, which only calls super.
			startActivityForResult(intent, 1);
			break;
		case R.id.moreIB:
			if(!morePopupWindow.isShowing()){
				showAsDropDown(moreIB);
			}
			break;
		case R.id.menuSchoolTV:
			dismiss();
			Intent i = new Intent(mContext,SchoolIntroduceActivity.class);
			i.putExtra("schoolId", UnionId);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	/**
	 * Same handling as the school view: only code "200" updates the header, "true" locks follow,
	 * and an empty logo URL uses the bundled icon.
	 */
	private Response.Listener<StringResultBean> strListener = new Response.Listener<StringResultBean>() {

		@Override
		public void onResponse(StringResultBean response) {
			if (response.getCode().equals("200")) {
				MySchoolBean mySchool = JSON.parseObject(
						response.getData(), MySchoolBean.class);
				if (mySchool != null) {
					if (mySchool.getIsattion()!=null&&mySchool.getIsattion().equals("true")) {
						attentionIB.setEnabled(false);
						attentionIB.setImageResource(R.drawable.icon_league_attention);
					} else {
						attentionIB.setEnabled(true);
						attentionIB.setImageResource(R.drawable.attention);
					}
					if(!StringUtils.isEmpty(mySchool.getLogoUrl())){
						ImageLoaderUtil.loadImage(mySchool.getLogoUrl(), unionIconIB);
					}else {
						unionIconIB.setImageResource(R.drawable.union_logo_icon);
					}
					unionNameTV.setText(mySchool.getShcoolName());
				}
			}
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
			
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Failures from both requests are ignored, leaving the last content in place.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(NewsCategoryBaseBean response) {
		// A reply that comes after the fragment has left its activity is dropped.
		if (getActivity() == null) {
			return;
		}
		// Any non-"200" code, null data or an empty list installs an empty adapter with zero
		// pages.
		if(response.getCode().equals("200")&&response.getData()!=null&&response.getData().size()>0){
			mPagerAdapter = new InfomationPagerAdapter(
					getChildFragmentManager(), response);
			vpCategory.setAdapter(mPagerAdapter);
			tabsCategory.setViewPager(vpCategory);
		}else {
			// A substitute bean with an empty list keeps the adapter and tab strip working while
			// clearing old tabs.
			response = new NewsCategoryBaseBean();
			response.setData(new ArrayList<>());
			mPagerAdapter = new InfomationPagerAdapter(
					getChildFragmentManager(), response);
			vpCategory.setAdapter(mPagerAdapter);
			tabsCategory.setViewPager(vpCategory);
		}
		
	}
	
}
