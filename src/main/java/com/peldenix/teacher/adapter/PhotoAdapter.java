/*
 * Supplies ViewPager pages for a list of photos. instantiateItem inflates item_photo_page, loads
 * the photo's pic URL, tags the page with its position and adds it to the container. destroyItem
 * removes the page again. Each page is its own key object, so isViewFromObject compares identity,
 * and a null list gives zero pages.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.PhotoInfoBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;

import java.util.List;

/**
 * One page per photo of a photo article. Each page is tagged with its position, and a long press
 * on a page goes to the listener.
 */
public class PhotoAdapter extends PagerAdapter {
	private Context mContext;
	private List<PhotoInfoBean> mPhotos;
	private OnPhotoLongClick mLongClick;

	public PhotoAdapter(Context context, List<PhotoInfoBean> photos, OnPhotoLongClick longClick) {
		mContext = context;
		mPhotos = photos;
		mLongClick = longClick;
	}

	@Override
	public int getCount() {
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = View.inflate(mContext, R.layout.item_photo_page, null);
		// The tag is the position as an Integer, e.g. 2 for the third photo.
		page.setTag(position);
		ImageLoaderUtil.displayImage(mPhotos.get(position).getPic(), (ImageView) page.findViewById(R.id.img_photo));
		page.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mLongClick != null) {
					mLongClick.onLongClick();
				}
				// Returns true even when no listener is set, so the long press is consumed either
				// way.
				return true;
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnPhotoLongClick {
		void onLongClick();
	}
}
