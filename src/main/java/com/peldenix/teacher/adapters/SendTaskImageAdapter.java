/*
 * Drives a composer's attachment grid in one of two modes that exclude each other: local images
 * with a trailing add tile, or a single video thumbnail. setArrayImageBean switches to image mode
 * and setVideoThumbnail to video mode, each redrawing the grid, and getCount, getItem and getView
 * all branch first on videoMode. Cell sizing, loader options and delete-button wiring work as in
 * the image-only grid, plus a video badge that shows only over a thumbnail.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.MeasureUtil;

import java.util.ArrayList;

public class SendTaskImageAdapter extends BaseAdapter {
	class SendImageHolder {
		private ImageView imgSendPicture;
		private ImageView imgDeleteSendPicture;
		private ImageView imgVideoType;
	}

	private Context mContext;
	private ArrayList<ImageBean> mArrayImageBean;
	private View.OnClickListener mOnClick;
	private int mWidth = 0;
	private int maxCount;
	private DisplayImageOptions options;
	/**
	 * Held by the adapter: once a different bitmap or null replaces it, it is recycled, so callers
	 * must not draw the old bitmap afterwards.
	 */
	private Bitmap mVideoThumbnail;
	/**
	 * False until setVideoThumbnail is called; before any setter the list is null too, which gives
	 * one add tile.
	 */
	private boolean videoMode = false;

	public SendTaskImageAdapter(Context context, int max,
			View.OnClickListener onClick) {
		super();
		mContext = context;
		maxCount = max;
		mOnClick = onClick;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// As in the image grid, a 1080 px screen where dip2px returns 90 gives (1080 - 90) / 3 =
		// 330 px cells.
		mWidth = (dm.widthPixels - MeasureUtil.dip2px(mContext, 30)) / 3;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_add_picture)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.icon_add_picture)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.icon_add_picture) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();// 构建完成
	}

	public ArrayList<ImageBean> getArrayImageBean() {
		return mArrayImageBean;
	}

	public void setArrayImageBean(ArrayList<ImageBean> mArrayImageBean) {
		this.videoMode = false;
		this.mArrayImageBean = mArrayImageBean;
		this.notifyDataSetChanged();
	}
	
	public Bitmap getVideoThumbnail() {
		return mVideoThumbnail;
	}

	public void setVideoThumbnail(Bitmap videoThumbnail) {
		this.videoMode = true;
		// Passing the bitmap already held skips recycling, since it is still on screen; any other
		// value, null included, recycles the old one if it is still live.
		if(mVideoThumbnail != videoThumbnail){
			if(mVideoThumbnail!=null && !mVideoThumbnail.isRecycled()){
				mVideoThumbnail.recycle();
				mVideoThumbnail =null;
			}
			this.mVideoThumbnail = videoThumbnail;
		}
		// Redraws even when the bitmap is unchanged, because the mode may have just flipped from
		// images.
		this.notifyDataSetChanged();
	}
	
	public boolean isVideoMode(){
		return videoMode;
	}

	@Override
	public int getCount() {
		// Video mode always shows one cell; image mode with maxCount 9 shows size + 1 until nine
		// images fill it, and a null list shows one add tile.
		return (!videoMode && mArrayImageBean != null) ?  ((mArrayImageBean.size() == maxCount) ? mArrayImageBean.size() : mArrayImageBean.size() + 1) : 1;
	}

	@Override
	public Object getItem(int position) {
		// In video mode every position maps to the thumbnail, which may be null.
		return videoMode ? mVideoThumbnail : ((mArrayImageBean != null && position < mArrayImageBean.size()) ? mArrayImageBean.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SendImageHolder holder;
		if (convertView == null) {
			holder = new SendImageHolder();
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
			holder = (SendImageHolder) convertView.getTag();
		}

		if(videoMode){
			// A video-mode cell with no thumbnail falls back to the add tile, with both the delete
			// button and the badge hidden.
			if (mVideoThumbnail == null) {
				ImageLoaderUtils.displayFromDrawable(R.mipmap.icon_add_picture,
						holder.imgSendPicture);
				holder.imgDeleteSendPicture.setVisibility(View.GONE);
				holder.imgVideoType.setVisibility(View.GONE);
			} else {
				// The thumbnail is already a decoded bitmap, so it is set directly instead of
				// going through the image loader.
				holder.imgSendPicture.setImageBitmap(mVideoThumbnail);
				holder.imgDeleteSendPicture.setVisibility(View.VISIBLE);
				holder.imgVideoType.setVisibility(View.VISIBLE);
				holder.imgDeleteSendPicture
						.setOnClickListener(mOnClick);
			}
		}else if (mArrayImageBean != null && position < mArrayImageBean.size()) {
			ImageLoader.getInstance().displayImage(
					"file://" + mArrayImageBean.get(position).getFilePath(),
					new ImageViewAware(holder.imgSendPicture), options,
					new ImageSize(mWidth, mWidth), null, null);
			holder.imgDeleteSendPicture.setVisibility(View.VISIBLE);
			
			// Hides the badge a recycled cell may still show from video mode.
			holder.imgVideoType.setVisibility(View.GONE);
			holder.imgDeleteSendPicture.setTag(mArrayImageBean.get(position));
			holder.imgDeleteSendPicture.setOnClickListener(mOnClick);
		} else {
			ImageLoaderUtils.displayFromDrawable(R.mipmap.icon_add_picture,
					holder.imgSendPicture);
			holder.imgDeleteSendPicture.setVisibility(View.GONE);
			// Clearing the tag keeps a recycled add tile from holding a bean it no longer shows.
			holder.imgDeleteSendPicture.setTag(null);
			holder.imgVideoType.setVisibility(View.GONE);
		}
		return convertView;
	}

}
