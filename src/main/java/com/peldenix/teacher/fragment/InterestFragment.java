/*
 * Shows the interest-tag screen as a fragment whose title bar has its comment button hidden and
 * whose back and more buttons only pop a short toast. No data is loaded and preference changes are
 * ignored, since getData and onSharedPreferenceChanged are empty.
 */
package com.peldenix.teacher.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseFragment;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.TopBar;

/**
 * 兴趣标签
 */
public class InterestFragment extends STUBaseFragment {      	
	private TopBar titleBar;
	
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		
	}

	@Override
	protected void initView() {
		titleBar = (TopBar) finder.find(R.id.titleBar);
		
		

	}

	@Override
	protected void getData() {
		
		
	}

	@Override
	protected void setListener() {
		// Needs initView to have run first, or titleBar is still null.
		titleBar.setBackOnClickListener(new TopBar.BackClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.TextToast(mContext, "点击了返回按钮", Toast.LENGTH_SHORT);
			}
		});
		titleBar.setCommentVisibility(View.GONE);
		titleBar.setMoreOnClickListener(new TopBar.MoreClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.TextToast(mContext, "moremoremore", Toast.LENGTH_SHORT);
			}
		});
		
		titleBar.setTitle(getResources().getString(R.string.str_interest_title));
	}

	@Override
	protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// With attachToRoot false the container only supplies layout parameters, and the caller
		// attaches the returned view.
		return inflater.inflate(R.layout.fragment_interest, container, false);
	}

	

	

}
