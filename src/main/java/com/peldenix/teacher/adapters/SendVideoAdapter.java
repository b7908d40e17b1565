/*
 * Presents a grid of exactly one cell: either an add tile or the thumbnail of a chosen video with
 * a delete button and a video badge. setVideoThumbnail swaps the bitmap, recycles the one it
 * replaces and redraws only when the bitmap changes, and getView picks the tile from whether a
 * thumbnail is set. The cell is square, sized from the screen width in the same way as the image
 * grids.
 */
package com.peldenix.teacher.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.MeasureUtil;

public class SendVideoAdapter extends BaseAdapter {
	class SendVideoHolder {
		private ImageView imgSendPicture;
		private ImageView imgDeleteSendPicture;
		private ImageView imgVideoType;
	}

	private Context mContext;
	private View.OnClickListener mOnClick;
	private int mWidth = 0;
	/**
	 * Null means no video chosen yet; when a different bitmap or null replaces it, the adapter
	 * recycles it, so callers must not reuse the old one.
	 */
	private Bitmap mVideoThumbnail;

	public SendVideoAdapter(Context context,
			View.OnClickListener onClick) {
		super();
		mContext = context;
		mOnClick = onClick;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// A 1080 px screen where dip2px returns 90 gives (1080 - 90) / 3 = 330 px, matching the
		// image grids' cell size.
		mWidth = (dm.widthPixels - MeasureUtil.dip2px(mContext, 30)) / 3;
	}

	public Bitmap getVideoThumbnail() {
		return mVideoThumbnail;
	}

	public void setVideoThumbnail(Bitmap videoThumbnail) {
		// Handing in the bitmap already held does nothing at all, not even a redraw.
		if(mVideoThumbnail != videoThumbnail){
			if(mVideoThumbnail!=null && !mVideoThumbnail.isRecycled()){
				mVideoThumbnail.recycle();
				mVideoThumbnail =null;
			}
			this.mVideoThumbnail = videoThumbnail;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// There is one cell whether or not a thumbnail is set.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mVideoThumbnail == null ? null : mVideoThumbnail;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SendVideoHolder holder;
		if (convertView == null) {
			holder = new SendVideoHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_send_image_item, null, false);
			holder.imgSendPicture = (ImageView) convertView
					.findViewById(R.id.imgSendPicture);
			holder.imgDeleteSendPicture = (ImageView) convertView
					.findViewById(R.id.imgDeleteSendPicture);
			holder.imgVideoType = (ImageView)convertView.findViewById(R.id.imgVideoType);
			AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					mWidth);
			convertView.setLayoutParams(aParams);
			convertView.setTag(holder);
		} else {
			holder = (SendVideoHolder) convertView.getTag();
		}

		if (mVideoThumbnail == null) {
			// The placeholder comes straight from resources, and both the delete button and the
			// badge are hidden because there is nothing to delete.
			holder.imgSendPicture.setImageResource(R.mipmap.icon_add_picture);
			holder.imgDeleteSendPicture.setVisibility(View.GONE);
			holder.imgVideoType.setVisibility(View.GONE);
		} else {
			holder.imgSendPicture.setImageBitmap(mVideoThumbnail);
			holder.imgDeleteSendPicture.setVisibility(View.VISIBLE);
			holder.imgVideoType.setVisibility(View.VISIBLE);
			// The delete button uses the listener given to the constructor; no tag is set on it
			// here.
			holder.imgDeleteSendPicture
					.setOnClickListener(mOnClick);
		}
		return convertView;
	}

}
