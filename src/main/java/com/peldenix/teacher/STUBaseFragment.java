package com.peldenix.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.github.kevinsawicki.wishlist.ViewFinder;

/**
 * onCreateView fills the shared fields, takes the view from setView and calls initView,
 * setListener and getData in that order, so subclasses can use the fields and views there.
 */
public abstract class STUBaseFragment extends Fragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected Context mContext;
	protected Activity mActivity;
	protected MyApplication myApplication;
	protected RequestQueue queue;
	protected ViewFinder finder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mContext = mActivity;
		myApplication = MyApplication.getApplication();
		queue = myApplication.getRequestQueue();
		View view = setView(inflater, container, savedInstanceState);
		finder = new ViewFinder(view);
		initView();
		setListener();
		getData();
		return view;
	}

	protected abstract View setView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);
	protected abstract void initView();
	protected abstract void setListener();
	protected abstract void getData();
}
