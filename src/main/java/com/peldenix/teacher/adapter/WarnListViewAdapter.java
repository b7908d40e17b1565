/*
 * Binds warning beans to rows that show a title, a formatted creation time and a type name. A
 * ViewHolder kept in the row's tag lets row views be reused. Titles whose status is "1" are drawn
 * in gray_4, and all others in gray_6.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseAdapter;
import com.peldenix.teacher.bean.WarnBean;
import com.peldenix.teacher.utils.TimeUtils;

public class WarnListViewAdapter extends STUBaseAdapter<WarnBean> {
	public WarnListViewAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.fragment_message_warn_item, null);
			viewHolder.titleTV = (TextView) convertView
					.findViewById(R.id.titleTV);
			viewHolder.dataTV = (TextView) convertView.findViewById(R.id.dataTV);
			viewHolder.contactTV = (TextView) convertView.findViewById(R.id.contactTV);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WarnBean bean = getItem(position);
		viewHolder.titleTV.setText(bean.getTitle());
		// The color is set on both branches, so a recycled row never keeps the previous row's
		// title color.
		if ("1".equals(bean.getStatus())) {
			viewHolder.titleTV.setTextColor(mContext.getResources().getColor(
					R.color.gray_4));
		} else {
			viewHolder.titleTV.setTextColor(mContext.getResources().getColor(
					R.color.gray_6));
		}
		// createTime must hold a decimal long; null or non-numeric text makes Long.parseLong throw
		// and stops the row from binding.
		viewHolder.dataTV
				.setText(TimeUtils.convertDataForTimeMillis(Long
						.parseLong(bean.getCreateTime())));
		viewHolder.contactTV.setText(bean.getTypeName());
		return convertView;
	}

	class ViewHolder {
		TextView titleTV;
		TextView contactTV;
		TextView dataTV;
	}
}
