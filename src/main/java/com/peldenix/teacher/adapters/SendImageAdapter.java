/*
 * Feeds a three-column grid of picked local images plus a trailing "add" tile that shows
 * R.mipmap.icon_add_picture. The constructor sizes every cell as a square from the screen width
 * and builds one set of Universal Image Loader options that all rows reuse. getCount appends the
 * add tile until the list holds maxCount beans. getView fills image cells with a delete button
 * whose tag is that row's ImageBean, so the one click listener passed in can tell which picture
 * was tapped, and setArrayImageBean swaps the list and redraws.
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

public class SendImageAdapter extends BaseAdapter {
	/**
	 * Caches the two child views of one inflated cell so recycled cells skip findViewById.
	 */
	class SendImageHolder {
		private ImageView imgSendPicture;
		private ImageView imgDeleteSendPicture;
	}
	
	private Context mContext;
	private ArrayList<ImageBean> mArrayImageBean;
	private View.OnClickListener mOnClick;
	private int mWidth = 0;
	private int maxCount;
	private DisplayImageOptions options;

	public SendImageAdapter(Context context, ArrayList<ImageBean> aListImageBean, int max, View.OnClickListener onClick) {
		super();
		mContext = context;
		mArrayImageBean = aListImageBean;
		maxCount = max;
		mOnClick = onClick;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Side of each square cell is the screen width less MeasureUtil.dip2px(mContext, 30),
		// split three ways; for example, a 1080 px screen where that call returns 90 gives (1080 -
		// 90) / 3 = 330 px.
		mWidth = (dm.widthPixels - MeasureUtil.dip2px(mContext, 30))/3;
		// The add icon doubles as the loading, empty-URI and failure image, and images are kept in
		// memory only, decoded as RGB_565 at an exact size.
		options = new DisplayImageOptions.Builder()
	       .showImageOnLoading(R.mipmap.icon_add_picture)//设置图片在下载期间显示的图片
           .showImageForEmptyUri(R.mipmap.icon_add_picture)//设置图片Uri为空或是错误的时候显示的图片
           .showImageOnFail(R.mipmap.icon_add_picture) //设置图片加载/解码过程中错误时候显示的图片
           .resetViewBeforeLoading(false)
           .cacheInMemory(true)	//设置下载的图片是否缓存在内存中		
           .considerExifParams(true)
           .cacheOnDisk(false) //设置下载的图片是否缓存在SD卡中		
           .imageScaleType(ImageScaleType.EXACTLY) //设置图片以如何的编码方式显示
           .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
           .build();//构建完成
	}
	
	
	public ArrayList<ImageBean> getArrayImageBean() {
		return mArrayImageBean;
	}

	public void setArrayImageBean(ArrayList<ImageBean> mArrayImageBean) {
		this.mArrayImageBean = mArrayImageBean;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mArrayImageBean == null) {
			return 1;
		}
		// With maxCount 9, three beans give 4 cells, the last being the add tile, while nine beans
		// give 9 cells and no add tile; a null list gives just the add tile.
		return (mArrayImageBean.size() == maxCount) ? mArrayImageBean.size() : mArrayImageBean.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size are the add tile, which has no bean, so null comes
		// back.
		if (mArrayImageBean != null && position < mArrayImageBean.size())
			return mArrayImageBean.get(position);
		return null;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_send_image_item, null, false);
			holder.imgSendPicture = (ImageView) convertView.findViewById(R.id.imgSendPicture);
			holder.imgDeleteSendPicture = (ImageView) convertView.findViewById(R.id.imgDeleteSendPicture);
			// Row height is fixed to mWidth while the width fills the column, which makes each
			// cell square.
			AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, mWidth);
			convertView.setLayoutParams(aParams);
			convertView.setTag(holder);
		} else {
			holder = (SendImageHolder) convertView.getTag();
		}
		
		if(mArrayImageBean!=null&&position<mArrayImageBean.size()){
			ImageLoader.getInstance().displayImage("file://"+mArrayImageBean.get(position).getFilePath(),
					new ImageViewAware(holder.imgSendPicture), options, new ImageSize(mWidth, mWidth), null, null);
			holder.imgDeleteSendPicture.setVisibility(View.VISIBLE);
			holder.imgDeleteSendPicture.setTag(mArrayImageBean.get(position));
			holder.imgDeleteSendPicture.setOnClickListener(mOnClick);
		}else{
			ImageLoaderUtils.displayFromDrawable(R.mipmap.icon_add_picture, holder.imgSendPicture);
			holder.imgDeleteSendPicture.setVisibility(View.GONE);
			// Clearing the tag stops a recycled cell from keeping the bean of a picture it no
			// longer shows.
			holder.imgDeleteSendPicture.setTag(null);
		}
		
		return convertView;
	}

}
