/*
 * Lists saved news items in two row layouts chosen by NewsBean.getType(). Type 0 gets a news row
 * with one thumbnail, a play icon for video items, title, summary, praise and read counts. Any
 * other type gets a photo row with the name, counts and up to three thumbnails. Thumbnails load
 * through Universal Image Loader from URLs built by StringUtils.ImageUrlStitched at size mWidth.
 * An edit mode shows a checkbox on each row, checked from the bean's isChecked flag.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.NewsBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.List;

/**
 * Des：收藏的新闻管理
 */
public class CollectNewsAdapter extends BaseAdapter {

	/**
	 * View type ids, which have to lie in the range 0 to getViewTypeCount()-1 for ListView
	 * recycling.
	 */
	private final int ITEM_NEWS = 0;
	private final int ITEM_PHOTO = 1;
	private Context mContext;
	private List<NewsBean> mNews;
	/**
	 * Replaced in the constructor by MeasureUtil.dip2px(context, 120), so the initial 120 is only
	 * a default until then.
	 */
	private int mWidth = 120;
	private LayoutInflater mLayoutInflater;
	private boolean mEditMode = false;
	public CollectNewsAdapter(Context context,
			List<NewsBean> news) {
		mContext = context;
		mNews = news;
		mWidth = MeasureUtil.dip2px(context, 120);
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Calls notifyDataSetChanged so every visible row rebinds and shows or hides its checkbox.
	 */
	public void setEditMode(boolean mode) {
		mEditMode = mode;
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	@Override
	public int getCount() {
		return mNews != null ? mNews.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read the data from the list they passed in
		// and not through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeNewsHolder homeNewsHolder=null;
		HomePhotoNewsHolder homePhotoNewsHolder=null;

		// The type is found before inflation; with two view types, ListView hands back only a
		// convertView of the same type, so the tag cast below matches the holder class.
		int type = getItemViewType(position);
		if (convertView == null) {
			// 初始化
			switch (type) {
			case ITEM_NEWS:
				homeNewsHolder = new HomeNewsHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.adapter_school_news_item, parent, false);
				homeNewsHolder.imgNewsIcon = (ImageView) convertView
						.findViewById(R.id.imgNewsIcon);
				homeNewsHolder.imgNewsPlayIcon = (ImageView) convertView
						.findViewById(R.id.imgNewsPlayIcon);
				homeNewsHolder.txtNewsTitle = (TextView) convertView
						.findViewById(R.id.txtNewsTitle);
				homeNewsHolder.txtNewsShortContent = (TextView) convertView
						.findViewById(R.id.txtNewsShortContent);
				// 点赞
				homeNewsHolder.txtAgreeNewsCount = (TextView) convertView
						.findViewById(R.id.txtAgreeNewsCount);
				homeNewsHolder.txtLookNewsCount = (TextView) convertView
						.findViewById(R.id.txtLookNewsCount);
				homeNewsHolder.cboxNewsStatus = (CheckBox) convertView
						.findViewById(R.id.cboxNewsStatus);
				convertView.setTag(homeNewsHolder);
				break;
			case ITEM_PHOTO:
				homePhotoNewsHolder = new HomePhotoNewsHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.adapter_school_photo_item, parent, false);
				homePhotoNewsHolder.imgHomeListPhotoOne = (ImageView) convertView
						.findViewById(R.id.imgHomeListPhotoOne);
				homePhotoNewsHolder.imgHomeListPhotoTwo = (ImageView) convertView
						.findViewById(R.id.imgHomeListPhotoTwo);
				homePhotoNewsHolder.imgHomeListPhotoThree = (ImageView) convertView
						.findViewById(R.id.imgHomeListPhotoThree);
				homePhotoNewsHolder.txtHomeListPhotoName = (TextView) convertView
						.findViewById(R.id.txtHomeListPhotoName);
				homePhotoNewsHolder.txtHomeListPhotoAgree = (TextView) convertView
						.findViewById(R.id.txtHomeListPhotoAgree);
				homePhotoNewsHolder.txtHomeListPhotoReader = (TextView) convertView
						.findViewById(R.id.txtHomeListPhotoReader);
				homePhotoNewsHolder.cboxPhotoStatus = (CheckBox) convertView
						.findViewById(R.id.cboxPhotoStatus);
				convertView.setTag(homePhotoNewsHolder);
				break;

			default:
				break;
			}
		} else {// 从缓存中取
			switch (type) {
			case ITEM_NEWS:
				homeNewsHolder=(HomeNewsHolder)convertView.getTag();
				break;
			case ITEM_PHOTO:
				homePhotoNewsHolder=(HomePhotoNewsHolder)convertView.getTag();
				break;

			default:
				break;
			}
		}
		// 获取bean对象
		NewsBean feedItem = mNews.get(position);
		// 这里开始赋值
		switch (type) {
		case ITEM_NEWS:
			if (feedItem.getPic() != null) {// 显示新闻图片
				ImageLoader.getInstance().displayImage(
						StringUtils
								.ImageUrlStitched(feedItem.getPic(), mWidth, mWidth),
						homeNewsHolder.imgNewsIcon);
			} else {
				// Passes a null URI so that a recycled row without a picture does not keep the
				// previous row's thumbnail.
				ImageLoader.getInstance().displayImage(null, homeNewsHolder.imgNewsIcon);
			}
			// 是否是视频新闻
			if (feedItem.getVideoUrl() == null
					|| feedItem.getVideoUrl().equals("")) {
				// A null or empty video URL hides the play icon; any other value shows it.
				homeNewsHolder.imgNewsPlayIcon.setVisibility(View.GONE);
			} else {
				homeNewsHolder.imgNewsPlayIcon.setVisibility(View.VISIBLE);
			}
			homeNewsHolder.txtNewsTitle.setText(feedItem.getName());
			homeNewsHolder.txtNewsShortContent.setText(feedItem
					.getShortContent());

			// 点赞
			homeNewsHolder.txtAgreeNewsCount.setText(feedItem
					.getPraiseNum() + "");
			homeNewsHolder.txtLookNewsCount.setText(feedItem
					.getReadNum() + "");
			homeNewsHolder.cboxNewsStatus
					.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
			// The checkbox shows the bean's flag; nothing in this adapter writes a checkbox change
			// back to the bean.
			homeNewsHolder.cboxNewsStatus.setChecked(feedItem.isChecked());

			break;
		case ITEM_PHOTO:
			// 设置名称
			homePhotoNewsHolder.txtHomeListPhotoName
					.setText(feedItem.getName());
			// 设置点赞个数
			homePhotoNewsHolder.txtHomeListPhotoAgree.setText(feedItem.getPraiseNum() + "");
			homePhotoNewsHolder.txtHomeListPhotoReader.setText(feedItem.getReadNum() + "");
			
			homePhotoNewsHolder.cboxPhotoStatus
					.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
			homePhotoNewsHolder.cboxPhotoStatus.setChecked(feedItem.isChecked());
			// 设置图片，根据list大小
			if (feedItem.getPics().size() > 0) {// 显示1
				ImageLoader.getInstance().displayImage(
						StringUtils
								.ImageUrlStitched(feedItem.getPics().get(0), mWidth, mWidth),
						homePhotoNewsHolder.imgHomeListPhotoOne);
			} else {
				ImageLoader.getInstance().displayImage(null, homePhotoNewsHolder.imgHomeListPhotoOne);
			}
			if (feedItem.getPics().size() > 1) {// 显示2
				homePhotoNewsHolder.imgHomeListPhotoTwo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						StringUtils.ImageUrlStitched(feedItem.getPics()
								.get(1), mWidth, mWidth),
						homePhotoNewsHolder.imgHomeListPhotoTwo);
			} else {
				// INVISIBLE rather than GONE keeps the slot's space, so the other thumbnails keep
				// their places in the row.
				homePhotoNewsHolder.imgHomeListPhotoTwo.setVisibility(View.INVISIBLE);
			}
			if (feedItem.getPics().size() > 2) {// 显示3
				homePhotoNewsHolder.imgHomeListPhotoThree.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						StringUtils.ImageUrlStitched(feedItem.getPics()
								.get(2), mWidth, mWidth),
						homePhotoNewsHolder.imgHomeListPhotoThree);
			} else {
				homePhotoNewsHolder.imgHomeListPhotoThree.setVisibility(View.INVISIBLE);
			}
			
			break;

		default:
			break;
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 0 gives the news layout; every other type value gives the photo layout.
		return mNews.get(position).getType() == 0 ? ITEM_NEWS : ITEM_PHOTO;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private class HomeNewsHolder {
		private ImageView imgNewsIcon;
		private ImageView imgNewsPlayIcon;
		private TextView txtNewsTitle;
		private TextView txtNewsShortContent;
		private TextView txtAgreeNewsCount;
		private TextView txtLookNewsCount;
		private CheckBox cboxNewsStatus;
	}

	private class HomePhotoNewsHolder {
		private ImageView imgHomeListPhotoOne;
		private ImageView imgHomeListPhotoTwo;
		private ImageView imgHomeListPhotoThree;
		private TextView txtHomeListPhotoName;
		private TextView txtHomeListPhotoAgree;
		private TextView txtHomeListPhotoReader;
		private CheckBox cboxPhotoStatus;
	}

}
