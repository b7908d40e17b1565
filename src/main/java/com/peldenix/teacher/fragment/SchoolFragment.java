/*
 * Shows a school's news categories as swipeable tabbed pages under a header with the school's
 * logo, name and follow button. getData picks the school id and posts two independent requests on
 * the application's shared queue. The category reply reaches onResponse, which rebuilds the pager.
 * The school-info reply reaches strListener, which fills the header. The schoolId field is shared
 * by getData, the follow request and the popup's school-introduction item, and onHiddenChanged
 * reloads whenever the fragment is shown again.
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
import android.widget.Toast;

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
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.PagerSlidingTabStrip;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and as the success and error listener for the category request;
 * the school-info and follow replies use the separate listener fields below.
 */
public class SchoolFragment extends STUBaseFragment implements
		OnClickListener, Listener<NewsCategoryBaseBean>, ErrorListener {
	private ViewPager vpCategory;
	private PagerSlidingTabStrip tabsCategory;
	private InfomationPagerAdapter mPagerAdapter;

	private ImageButton unionIconIB;
	private TextView unionNameTV;
	private ImageView attentionIB;
	private ImageView searchIB;
	private ImageView moreIB;;
	/**
	 * -1 means no school resolved yet; an early return in getData leaves the previous value in
	 * place, so follow and the introduction item keep using the last school shown.
	 */
	private int schoolId = -1;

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
		tabsCategory = finder.find(R.id.tabs_category);
		vpCategory = finder.find(R.id.vp_category);

		unionIconIB = finder.find(R.id.unionIconIB);
		unionNameTV = finder.find(R.id.unionNmaeTV);
		attentionIB = finder.find(R.id.attentionIB);
		searchIB = finder.find(R.id.searchIB);
		moreIB = finder.find(R.id.moreIB);

		// The popup content is inflated without a parent, so its item is looked up in that view
		// rather than through the fragment's finder.
		View view = View.inflate(mContext, R.layout.fragment_union_popup, null);
		menuSchool = (TextView) new ViewFinder(view)
				.find(R.id.menuSchoolTV);

		menuSchool.setText(getResources().getString(
				R.string.menu_school));
		morePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 透明背景，使点击外部可关闭弹窗
		morePopupWindow
				.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads only on becoming visible; hiding sends no request.
		if(!hidden){
			changeSchool();
		}	
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void getData() {
		Map<String, String> map = new HashMap<String, String>();

		// Priority example: an application id of 5 wins over a default of "12"; with -1 and "12"
		// the id becomes 12; with no user, an empty default or "0", nothing is requested and the
		// header and pager keep their old content.
		if (myApplication.getSchoolId() > -1) {
			schoolId = myApplication.getSchoolId();
		} else if (myApplication.getUserInfo() != null&&!StringUtils.isEmpty(myApplication.getUserInfo().getDefaultSchoolId())&&!myApplication.getUserInfo().getDefaultSchoolId().equals("0")) {
			// The stored default must be a decimal integer string, since parseInt throws
			// NumberFormatException otherwise.
			schoolId = Integer.parseInt(myApplication.getUserInfo().getDefaultSchoolId());
		}else {
			return ;
		}
		map.put("schoolId",String.valueOf(schoolId));

		// Both listener arguments are this, so the reply goes to onResponse(NewsCategoryBaseBean)
		// and failures to onErrorResponse.
		FastJsonRequest<NewsCategoryBaseBean> request = new FastJsonRequest<NewsCategoryBaseBean>(
				Request.Method.POST, ServiceUrlUtil.getSchoolCategory(),
				NewsCategoryBaseBean.class, map, this, this);

		myApplication.getRequestQueue().add(request);

		// appuserid is sent only when a user is logged in; key spellings differ between this
		// request and addSchoolAttention and are kept as they are.
		Map<String, String> params = new HashMap<String, String>();
		if (myApplication.getUserInfo() != null) {
			params.put("appuserid", myApplication.getUserInfo().getId());
		}

		params.put("schoolid",String.valueOf(schoolId));
		// Sent right after the category request with no ordering between them, so the header and
		// pager may update in either order.
		FastJsonRequest<StringResultBean> fastJsonRequest = new FastJsonRequest<StringResultBean>(
				Request.Method.POST,
				ServiceUrlUtil.getGetSchoolInfoBySchoolId(),
				StringResultBean.class, params, strListener, this);

		myApplication.getRequestQueue().add(fastJsonRequest);

	}

	/**
	 * Public entry point that reloads for whatever school id is current.
	 */
	public void changeSchool(){
		getData();
	}
	@Override
	protected void setListener() {
		moreIB.setOnClickListener(this);
		attentionIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		menuSchool.setOnClickListener(this);
	}

	@Override
	protected View setView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_school, container,
				false);
	}

	/**
	 * Opens 10 px right of and below the anchor; update() applies the focus and outside-touch
	 * flags set after showing.
	 */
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
			if(myApplication.getUserInfo()==null){
				// Launched through the host activity with request code 19, so the result is
				// delivered to the activity, and no follow request is sent from here after login.
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 19);	
			}else {
				addSchoolAttention();
			}
			break;
		case R.id.searchIB:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SchoolSearchActivity.class);
			// Also launched through the activity, with request code 17.
			getActivity().startActivityForResult(intent, 17);
			break;
		case R.id.moreIB:
			// Skips showing again while the popup is already open.
			if (!morePopupWindow.isShowing()) {
				showAsDropDown(moreIB);
			}
			break;
		case R.id.menuSchoolTV:
			// Closes the popup before leaving so it does not stay attached.
			dismiss();
			Intent i = new Intent(mContext, SchoolIntroduceActivity.class);
			// Passes the current id, which is still -1 if getData never resolved a school.
			i.putExtra("schoolId", schoolId);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	/**
	 * Requires a logged-in user, since getUserInfo() is dereferenced; onClick only calls this
	 * after its null check.
	 */
	private void addSchoolAttention() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserId", myApplication.getUserInfo().getId());
		params.put("schoolId",String.valueOf(schoolId));

		FastJsonRequest<StringResultBean> fastJsonRequest = new FastJsonRequest<StringResultBean>(
				Request.Method.POST,
				ServiceUrlUtil.getAddSchoolAttention(),
				StringResultBean.class, params, addSchoolListener, this);

		myApplication.getRequestQueue().add(fastJsonRequest);
	}

	/**
	 * Acts only on code "200": the data string is parsed as JSON into MySchoolBean, and a null
	 * parse result leaves the header unchanged.
	 */
	private Response.Listener<StringResultBean> strListener = new Response.Listener<StringResultBean>() {

		public void onResponse(StringResultBean response) {
			if (response.getCode().equals("200")) {
				MySchoolBean mySchool = JSON.parseObject(
						response.getData(), MySchoolBean.class);
				if (mySchool != null) {
					// Only the exact string "true" locks the button; null, "false" or anything
					// else makes it clickable again with the plain icon.
					if (mySchool.getIsattion()!=null&&mySchool.getIsattion().equals("true")) {
						attentionIB.setEnabled(false);
						attentionIB.setImageResource(R.drawable.icon_league_attention);
					} else {
						attentionIB.setEnabled(true);
						attentionIB.setImageResource(R.drawable.attention);
					}
					// An empty logo URL falls back to the bundled logo so a previous school's
					// image is not left showing.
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
	/**
	 * After a successful follow, shows the server's message and locks the button in the same state
	 * strListener uses; other codes change nothing and show no message.
	 */
	private Response.Listener<StringResultBean> addSchoolListener = new Response.Listener<StringResultBean>() {

		@Override
		public void onResponse(StringResultBean response) {
			if (response.getCode().equals("200")) {
				ToastUtil.TextToast(mContext, response.getMsg(), Toast.LENGTH_LONG);
				attentionIB.setEnabled(false);
				attentionIB.setImageResource(R.drawable.icon_league_attention);
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives failures from all three requests and does nothing, so the screen keeps its previous
	 * content.
	 */
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(NewsCategoryBaseBean response) {
		// A reply that comes after the fragment has left its activity is dropped.
		if (getActivity() == null) {
			return;
		}
		// Needs code "200", non-null data and at least one category; an empty list falls to the
		// else branch.
		if(response.getCode().equals("200")&&response.getData()!=null&&response.getData().size()>0){
			// A fresh adapter per reply, built on the child fragment manager because the pages are
			// nested fragments.
			mPagerAdapter = new InfomationPagerAdapter(
					getChildFragmentManager(), response);
			vpCategory.setAdapter(mPagerAdapter);
			tabsCategory.setViewPager(vpCategory);
		}else {
			// A failed or empty reply installs an empty bean, so the pager shows zero pages
			// instead of the previous school's categories.
			response = new NewsCategoryBaseBean();
			response.setData(new ArrayList<>());
			mPagerAdapter = new InfomationPagerAdapter(
					getChildFragmentManager(), response);
			vpCategory.setAdapter(mPagerAdapter);
			tabsCategory.setViewPager(vpCategory);
		}
	

	}

}
