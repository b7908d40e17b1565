/*
 * Backs a list of notice pictures from the caller's URL list. Each row inflates
 * item_notice_picture once and is reused, and a reused row loads the image of its new position.
 * Positions double as item ids.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 通知图片: one image per picture URL.
 */
public class NoticePictureAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mPics;

	public NoticePictureAdapter(Context context, List<String> pics) {
		mContext = context;
		mPics = pics;
	}

	@Override
	public int getCount() {
		return mPics.size();
	}

	@Override
	public Object getItem(int position) {
		return mPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_notice_picture, null);
		}
		ImageLoaderUtil.displayImage(mPics.get(position), (ImageView) convertView.findViewById(R.id.img_notice_picture));
		return convertView;
	}
}
