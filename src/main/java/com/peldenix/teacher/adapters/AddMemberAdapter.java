/*
 * Lists ContactBean entries as a name and a phone number, each with a delete icon and an edit
 * icon. Both icons share the one click listener passed to the constructor and carry their row
 * position as a tag. The listener can therefore tell the row from the tag and the action from the
 * clicked view.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ContactBean;

import java.util.List;

public class AddMemberAdapter extends BaseAdapter {
	public List<ContactBean> addlist;
	private Context mContext;
	private View.OnClickListener mOnClick;

	/**
	 * Returns the list the adapter holds, not a copy, so changes the caller makes show after
	 * notifyDataSetChanged.
	 */
	public List<ContactBean> getlistData() {
		return addlist;
	}

	public AddMemberAdapter(Context context, List<ContactBean> addlist,
			View.OnClickListener onClick) {
		mContext = context;
		this.addlist = addlist;
		mOnClick = onClick;
	}

	@Override
	public int getCount() {
		return addlist == null ? 0 : addlist.size();
	}

	@Override
	public Object getItem(int position) {
		return addlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_add_member_item, null, false);
			childHolder.imgDelClassUser = (ImageView) convertView
					.findViewById(R.id.imgDelClassUser);
			childHolder.imgEditClassUser = (ImageView) convertView
					.findViewById(R.id.imgEditClassUser);
			childHolder.txtClassUserName = (TextView) convertView
					.findViewById(R.id.txtClassUserName);
			// Fake bold is set only at inflate time because the TextPaint stays with the view when
			// the view is recycled.
			TextPaint tp = childHolder.txtClassUserName.getPaint();
			tp.setFakeBoldText(true);
			childHolder.txtClassUserPhone = (TextView) convertView
					.findViewById(R.id.txtClassUserPhone);
			TextPaint tp1 = childHolder.txtClassUserPhone.getPaint();
			tp1.setFakeBoldText(true);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		childHolder.txtClassUserName.setText(addlist.get(position).getName());
		childHolder.txtClassUserPhone.setText(addlist.get(position).getPhone());
		// The position tags are rewritten on every bind because a recycled row would otherwise
		// report the index of the row it showed before.
		childHolder.imgDelClassUser.setTag(position);
		childHolder.imgEditClassUser.setTag(position);
		childHolder.imgDelClassUser.setOnClickListener(mOnClick);
		childHolder.imgEditClassUser.setOnClickListener(mOnClick);
		return convertView;
	}

	private class ChildHolder {
		private TextView txtClassUserPhone;
		private TextView txtClassUserName;
		private ImageView imgEditClassUser;
		private ImageView imgDelClassUser;
	}

}
