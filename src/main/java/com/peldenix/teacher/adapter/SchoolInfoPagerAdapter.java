/*
 * Pages a ViewPager through an array of picture URLs. Each page is a center-cropped ImageView
 * created in instantiateItem and removed in destroyItem. setPicLists only replaces the array, so
 * the pager sees a new count only after notifyDataSetChanged is called.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldenix.teacher.utils.ImageLoaderUtil;

/**
 * 学校图片: one page per picture URL.
 */
public class SchoolInfoPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Starts empty so getCount is 0 before setPicLists is called.
	 */
	private String[] picLists = new String[0];

	public SchoolInfoPagerAdapter(Context context) {
		mContext = context;
	}

	public void setPicLists(String[] picLists) {
		this.picLists = picLists;
	}

	@Override
	public int getCount() {
		return picLists.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaderUtil.displayImage(picLists[position], imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
