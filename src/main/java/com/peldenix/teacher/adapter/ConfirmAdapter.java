/*
 * Binds a list of ConfirmPersonsBean entries to rows that show an avatar, the recipient name and a
 * status label. The constructor loads the notice_status_array string resource once. Each entry's
 * status integer is used directly as an index into that array, and it also picks the label's text
 * color.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.ConfirmPersonsBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.List;

public class ConfirmAdapter extends BaseAdapter {

	private Context mContext;
	private List<ConfirmPersonsBean> mData;
	private String[] noticeStatusArray;

	public ConfirmAdapter(Context context, List<ConfirmPersonsBean> data) {
		mData = data;
		mContext = context;
		// The status labels are read once here rather than on every bind. getView indexes this
		// array by each entry's status.
		noticeStatusArray = mContext.getResources().getStringArray(R.array.notice_status_array);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_user, null, false);
			holder.civConfirmIcon = (CircleImageView) convertView.findViewById(R.id.civ_confirm_icon);
			holder.txtConfirmName = (TextView) convertView.findViewById(R.id.txt_confirm_name);
			holder.txtConfirmStatus = (TextView) convertView.findViewById(R.id.txt_confirm_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// An empty head URL falls back to the default icon, which also replaces a picture left on
		// a recycled row.
		if (StringUtils.isEmpty(mData.get(position).getHeadUrl())) {
			holder.civConfirmIcon.setImageResource(R.drawable.user_default_icon);
		} else {
			ImageLoaderUtil.loadImage(mData.get(position).getHeadUrl(), holder.civConfirmIcon);
		}

		holder.txtConfirmName.setText(mData.get(position).getToUserName());
		// The status must lie within the array's bounds. A status of 2 shows the third string of
		// notice_status_array.
		holder.txtConfirmStatus.setText(noticeStatusArray[mData.get(position).getStatus()]);

		// Status 0 is drawn in gray_4, and every other status in gray_6.
		if (mData.get(position).getStatus() == 0) {
			holder.txtConfirmStatus.setTextColor(mContext.getResources().getColor(R.color.gray_4));
		} else {
			holder.txtConfirmStatus.setTextColor(mContext.getResources().getColor(R.color.gray_6));
		}

		return convertView;
	}

	class Holder {
		public CircleImageView civConfirmIcon;
		public TextView txtConfirmName;
		public TextView txtConfirmStatus;
	}

}
