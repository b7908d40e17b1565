/*
 * Backs a list of news beans, optionally preceded by a banner view at position 0 that shifts every
 * bean row down by one. A row shows a three-picture layout when the bean has pictures and a
 * non-zero type. Otherwise it shows a single picture with a short text and a play icon when the
 * bean has a video URL. setShowCheckBox turns on a selection mode with a checkbox per row. Checked
 * list positions, which include the banner offset, collect in deleteList, which callers read
 * through getDeleteList. The optional IListItemStatuChanger hears each new checked count and
 * receives the row position when a row's delete text is tapped.
 */
package com.peldenix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.UnionNewsBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UnionNewsAdapter extends BaseAdapter {
	private List<UnionNewsBean> mNewsList;
	private Context mContext;
	/**
	 * When non-null, this view takes position 0 and is returned as-is from getView.
	 */
	private View mBannerView;
	private boolean showCheckBox = false;
	/**
	 * Holds adapter positions, not bean indexes; with a banner, position p refers to bean p-1.
	 */
	private List<Integer> deleteList = new ArrayList<Integer>();
	private IListItemStatuChanger mNewsItemStatuChanger;

	public UnionNewsAdapter(Context context, List<UnionNewsBean> mNewsList,
			View bannerView) {
		this.mContext = context;
		this.mNewsList = mNewsList;
		this.mBannerView = bannerView;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		// Rows are rebound only on a real change, so their checkboxes show or hide.
		if (this.showCheckBox != showCheckBox) {
			this.showCheckBox = showCheckBox;
			notifyDataSetChanged();
		}
	}

	public List<Integer> getDeleteList() {
		// Returns the same list the checkbox listeners change, so callers see later checks and
		// unchecks.
		return deleteList;
	}

	public void setBannerView(View bannerView) {
		this.mBannerView = bannerView;
		// Adding or removing the banner shifts every row position, so all rows must rebind.
		notifyDataSetChanged();
	}

	public void setNewsItemStatuChanger(
			IListItemStatuChanger newsItemStatuChanger) {
		this.mNewsItemStatuChanger = newsItemStatuChanger;
	}

	@Override
	public int getCount() {
		// Example: 5 beans plus a banner give 6 rows, with beans at positions 1 to 5.
		return mBannerView == null ? mNewsList.size() : mNewsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("UseValueOf")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The banner row ignores convertView and always returns the stored banner view.
		if (position == 0 && mBannerView != null) {
			view = mBannerView;
		} else {
			Log.d("UnionNewsAdapter", "convertView=" + convertView);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.fragment_union_news_item, null);
				viewHolder.txtImgLL = (LinearLayout) convertView
						.findViewById(R.id.txtImgLL);
				viewHolder.imgItemPlay = (ImageView) convertView
						.findViewById(R.id.img_item_play);
				viewHolder.txtDelete = (TextView) convertView
						.findViewById(R.id.txt_delete);
				viewHolder.cboxNews = (CheckBox) convertView
						.findViewById(R.id.cbox_news);
				viewHolder.imgLL = (LinearLayout) convertView
						.findViewById(R.id.imgLL);
				viewHolder.newsTitleTV = (TextView) convertView
						.findViewById(R.id.newsTitleTV);
				viewHolder.newsTitleContent = (TextView) convertView
						.findViewById(R.id.newsTitleContent);
				viewHolder.newsIconIV = (ImageView) convertView
						.findViewById(R.id.newsIconIV);
				viewHolder.imgNewsTitleTV = (TextView) convertView
						.findViewById(R.id.imgNewsTitleTV);
				viewHolder.imgNewsIconIV1 = (ImageView) convertView
						.findViewById(R.id.imgNewsIconIV1);
				viewHolder.imgNewsIconIV2 = (ImageView) convertView
						.findViewById(R.id.imgNewsIconIV2);
				viewHolder.imgNewsIconIV3 = (ImageView) convertView
						.findViewById(R.id.imgNewsIconIV3);
				convertView.setTag(viewHolder);
			} else {
				// Only one view type is reported, so the list can pass back the banner view as
				// convertView; any view whose tag is not a ViewHolder is dropped, and a fresh row
				// is inflated.
				if (convertView.getTag() instanceof ViewHolder) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					viewHolder = new ViewHolder();
					convertView = View.inflate(mContext,
							R.layout.fragment_union_news_item, null);
					viewHolder.txtImgLL = (LinearLayout) convertView
							.findViewById(R.id.txtImgLL);
					viewHolder.txtDelete = (TextView) convertView
							.findViewById(R.id.txt_delete);
					viewHolder.imgItemPlay = (ImageView) convertView
							.findViewById(R.id.img_item_play);
					viewHolder.cboxNews = (CheckBox) convertView
							.findViewById(R.id.cbox_news);
					viewHolder.imgLL = (LinearLayout) convertView
							.findViewById(R.id.imgLL);
					viewHolder.newsTitleTV = (TextView) convertView
							.findViewById(R.id.newsTitleTV);
					viewHolder.newsTitleContent = (TextView) convertView
							.findViewById(R.id.newsTitleContent);
					viewHolder.newsIconIV = (ImageView) convertView
							.findViewById(R.id.newsIconIV);
					viewHolder.imgNewsTitleTV = (TextView) convertView
							.findViewById(R.id.imgNewsTitleTV);
					viewHolder.imgNewsIconIV1 = (ImageView) convertView
							.findViewById(R.id.imgNewsIconIV1);
					viewHolder.imgNewsIconIV2 = (ImageView) convertView
							.findViewById(R.id.imgNewsIconIV2);
					viewHolder.imgNewsIconIV3 = (ImageView) convertView
							.findViewById(R.id.imgNewsIconIV3);
					convertView.setTag(viewHolder);
				}
			}
			final int index = position;
			// With a banner, position 3 binds bean 2; without one, it binds bean 3.
			final UnionNewsBean bean = mBannerView != null ? mNewsList
					.get(position - 1) : mNewsList.get(position);
			// The listener is replaced before setChecked below, so the setChecked on rebind
			// reaches this row's index rather than the index of the row the recycled view last
			// showed.
			viewHolder.cboxNews
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							if (arg1) {
								// The contains check keeps a position from being stored twice when
								// setChecked fires for a row that is already selected.
								if (!deleteList.contains(index))
									deleteList.add(index);
							} else {
								// Boxing the index makes this call remove(Object), removing the
								// matching value instead of the entry at that list index.
								deleteList.remove(new Integer(index));
							}
							// The callback receives the total number of checked rows after every
							// change, including changes made by setChecked during binding.
							if (mNewsItemStatuChanger != null)
								mNewsItemStatuChanger
										.itemCheckedChanger(deleteList.size());
						}
					});
			if (showCheckBox) {
				viewHolder.cboxNews.setVisibility(View.VISIBLE);
				viewHolder.cboxNews.setChecked(deleteList.contains(index));
			} else
				viewHolder.cboxNews.setVisibility(View.GONE);
			// The delete callback receives the adapter position, so with a banner the bean index
			// is one less.
			viewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mNewsItemStatuChanger != null)
						mNewsItemStatuChanger.deleteItem(index);
				}
			});
			// Picture mode needs a non-null picture list and a type other than 0; anything else
			// falls back to the single-picture text layout.
			if (bean.getPics() != null && bean.getType() != 0) {
				viewHolder.txtImgLL.setVisibility(View.GONE);
				viewHolder.imgLL.setVisibility(View.VISIBLE);
				// With fewer than three pictures, all three views are given null instead of a
				// partial set.
				if (bean.getPics().size() >= 3) {
					ImageLoaderUtil.displayImage(bean.getPics().get(0),
							viewHolder.imgNewsIconIV1);
					ImageLoaderUtil.displayImage(bean.getPics().get(1),
							viewHolder.imgNewsIconIV2);
					ImageLoaderUtil.displayImage(bean.getPics().get(2),
							viewHolder.imgNewsIconIV3);
				} else {
					ImageLoaderUtil.displayImage(null, viewHolder.imgNewsIconIV1);
					ImageLoaderUtil.displayImage(null, viewHolder.imgNewsIconIV2);
					ImageLoaderUtil.displayImage(null, viewHolder.imgNewsIconIV3);
				}
				viewHolder.imgNewsTitleTV.setText(bean.getName());
			} else {
				viewHolder.imgLL.setVisibility(View.GONE);
				viewHolder.txtImgLL.setVisibility(View.VISIBLE);
				ImageLoaderUtil.displayImage(bean.getPic(),
						viewHolder.newsIconIV);
				viewHolder.newsTitleTV.setText(bean.getName());
				viewHolder.newsTitleContent.setText(bean.getShortContent());
				// The play icon is shown only when the video URL is non-empty according to
				// StringUtils.isEmpty.
				if (StringUtils.isEmpty(bean.getVideoUrl())) {
					viewHolder.imgItemPlay.setVisibility(View.GONE);
				} else {
					viewHolder.imgItemPlay.setVisibility(View.VISIBLE);
				}
			}
			view = convertView;
		}
		return view;
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	static class ViewHolder {
		private LinearLayout txtImgLL;
		private TextView txtDelete;
		private CheckBox cboxNews;
		private LinearLayout imgLL;
		private TextView newsTitleTV;
		private TextView newsTitleContent;
		private ImageView newsIconIV;
		private TextView imgNewsTitleTV;
		private ImageView imgNewsIconIV1;
		private ImageView imgNewsIconIV2;
		private ImageView imgNewsIconIV3;
		private ImageView imgItemPlay;
	}

	public interface IListItemStatuChanger {
		/**
		 * Receives the adapter position of the row whose delete text was tapped.
		 */
		void deleteItem(int position);

		/**
		 * Receives how many rows are checked after each checkbox change.
		 */
		void itemCheckedChanger(int checkboxCount);
	}
}
