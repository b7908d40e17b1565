/*
 * Shows one school name per row in simple_list_item_1, reading it from each SchoolBean item. The
 * constructor stores the context into the inherited mContext, which getView uses for inflation.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenix.teacher.STUBaseAdapter;
import com.peldenix.teacher.beans.SchoolBean;

/**
 * 学校列表: one row with the name of each school.
 */
public class SchoolSearchListViewAdapter extends STUBaseAdapter<SchoolBean> {

	public SchoolSearchListViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getShcoolName());
		return convertView;
	}
}
