/*
 * Lays out two comment sections, hot and newest, in one list, each preceded by a title row, from a
 * single CommentBeanData. Positions are mapped onto the two lists by the hot-comment count: row 0
 * is the hot title, then the hot comments, then the newest title, then the newest comments. Each
 * comment row has an agree button whose check state mirrors the comment's praise state. Checking
 * it on a comment with praise state 1 updates the bean and notifies the ICommentAgreeListener
 * passed to the constructor.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.CommentBean;
import com.peldenix.teacher.bean.CommentBeanData;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.CircleImageView;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private CommentBeanData mData;

	private ICommentAgreeListener mCommentAgreeListener;

	public CommentAdapter(Context context, CommentBeanData data, ICommentAgreeListener commentAgreeListener) {
		mContext = context;
		mData = data;
		mCommentAgreeListener = commentAgreeListener;
	}

	@Override
	public int getCount() {
		// The two extra rows are the section titles. With 3 hot and 5 newest comments there are 3
		// + 5 + 2 = 10 rows.
		return mData.getHotcomment().size() + mData.getNewestcomment().getResult().size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Title rows have no item. With 3 hot comments, position 4 is the newest title. Position 6
		// maps to newest index 6 - 3 - 2 = 1, and position 2 maps to hot index 1.
		if (position == 0) {
			return null;
		} else if (position == mData.getHotcomment().size() + 1) {
			return null;
		} else if (position > mData.getHotcomment().size() + 1){
			return mData.getNewestcomment().getResult().get(position - mData.getHotcomment().size() - 2);
		} else {
			return mData.getHotcomment().get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comments, null, false);
			holder = new CommentHolder();
			holder.txtCommentTitle = (TextView) convertView.findViewById(R.id.txt_comment_title);
			holder.layCommentOperate = convertView.findViewById(R.id.lay_comment_operate);
			holder.imgUserIcon = (CircleImageView) convertView.findViewById(R.id.img_user_icon);
			holder.txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
			holder.txtUserTitle = (TextView) convertView.findViewById(R.id.txt_user_title);
			holder.txtCommentContext = (TextView) convertView.findViewById(R.id.txt_comment_context);
			holder.txtAgreeCount = (TextView) convertView.findViewById(R.id.txt_agree_count);
			holder.rbAgree = (RadioButton) convertView.findViewById(R.id.rb_agree);
			holder.lyCommentMain = convertView.findViewById(R.id.ly_comment_main);
		} else {
			// Recycled rows reuse the holder that setTag stores at the end of this method.
			holder = (CommentHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.lyCommentMain.setVisibility(View.GONE);
			holder.txtCommentTitle.setVisibility(View.VISIBLE);
			holder.txtCommentTitle.setText(mContext.getResources().getString(R.string.str_hot_comment));
		} else if (position == mData.getHotcomment().size() + 1) {
			holder.lyCommentMain.setVisibility(View.GONE);
			holder.txtCommentTitle.setVisibility(View.VISIBLE);
			holder.txtCommentTitle.setText(mContext.getResources().getString(R.string.str_latest_comment));
		} else {
			holder.lyCommentMain.setVisibility(View.VISIBLE);
			holder.txtCommentTitle.setVisibility(View.GONE);
			// The title and comment views are shown or hidden on every bind, because a recycled
			// view may last have shown the other kind of row.
			holder.layCommentOperate.setVisibility(View.GONE);

			CommentBean bean;
			if (position > mData.getHotcomment().size() + 1){
				bean = (CommentBean) mData.getNewestcomment().getResult().get(position - mData.getHotcomment().size() - 2);
			} else {
				bean = (CommentBean) mData.getHotcomment().get(position - 1);
			}

			// A null or empty avatar URL falls back to the default icon, so a recycled row does
			// not keep another user's picture.
			if (bean.getAppheadurl() != null && !bean.getAppheadurl().equals("")){
				ImageLoaderUtil.loadImage(bean.getAppheadurl(), holder.imgUserIcon);
			} else {
				holder.imgUserIcon.setImageResource(R.drawable.user_default_icon);
			}

			holder.txtUserName.setText(bean.getAppname());
			String strDate = TimeUtils.convertForTimeMillis(bean.getCreatetime());
			holder.txtUserTitle.setText(strDate);
			holder.txtCommentContext.setText(bean.getContent());
			holder.txtCommentContext.setBackgroundResource(R.color.white);
			holder.txtAgreeCount.setText(bean.getProudcount() + "");

			// The listener looks the bean up again from the captured position. It acts only when a
			// comment with praise state 1 is checked: it sets the state to 0 and reports the bean.
			// Unchecking does nothing.
			holder.rbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				CommentBean commentBean = null;
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (position > mData.getHotcomment().size() + 1) {
						if (isChecked) {
							commentBean = (CommentBean) mData.getNewestcomment().getResult().get(position - mData.getHotcomment().size() - 2);
							if (commentBean.getPraisestate() == 1) {
								commentBean.setPraisestate(0);
								if (mCommentAgreeListener != null){
									mCommentAgreeListener.commentAgree(commentBean);
								}
							}
						}
					} else {
						if (isChecked) {
							commentBean = (CommentBean) mData.getHotcomment().get(position - 1);
							if (commentBean.getPraisestate() == 1) {
								commentBean.setPraisestate(0);
								if (mCommentAgreeListener != null){
									mCommentAgreeListener.commentAgree(commentBean);
								}
							}
						}
					}
				}
			});
			// Praise state 0 shows as checked. The listener is attached before this call, so
			// setChecked can fire it. For state 0 the bean is already 0, so nothing is reported.
			// For state 1 the call unchecks, and the listener ignores unchecking.
			if (bean.getPraisestate() == 0){
				holder.rbAgree.setChecked(true);
			} else {
				holder.rbAgree.setChecked(false);
			}
		}
		convertView.setTag(holder);

		/**
		 * 设置长按点击事件
		 */
		convertView.setLongClickable(true);

		return convertView;
	}

	/**
	 * Receives a comment whose praise state the agree button has just switched from 1 to 0.
	 */
	public interface ICommentAgreeListener {
		void commentAgree(CommentBean commentBean);
	}

	class CommentHolder {
		public TextView txtCommentTitle;
		public View layCommentOperate;
		public CircleImageView imgUserIcon;
		public TextView txtUserName;
		public TextView txtUserTitle;
		public TextView txtCommentContext;
		public TextView txtAgreeCount;
		public RadioButton rbAgree;
		public View lyCommentMain;
	}
}
