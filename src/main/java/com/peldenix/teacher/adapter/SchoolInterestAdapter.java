/*
 * Shows each string item in a one-line row of the platform simple_list_item_1 layout. It inflates
 * from the parent's context, so it stores no context of its own, and it takes each item through
 * getItem.
 */
package com.peldenix.teacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenix.teacher.STUBaseAdapter;

/**
 * 学校社团活动: one row with the name of each activity.
 */
public class SchoolInterestAdapter extends STUBaseAdapter<String> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
		return convertView;
	}
}
