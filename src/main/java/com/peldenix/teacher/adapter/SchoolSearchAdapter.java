/*
 * Two-level school list fed from a search reply. setData replaces the groups with the SearchBean's
 * list and redraws; group rows show the group's name and child rows show a school's name. A tap on
 * a school hides the keyboard tied to mainView's window before it calls the listener, so the
 * keyboard is already gone when the listener acts. Group and child ids are plain positions, and
 * hasStableIds is false.
 */
package com.peldenix.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.SearchBean;
import com.peldenix.teacher.bean.SearchTypeBean;
import com.peldenix.teacher.beans.SchoolBean;

import java.util.ArrayList;

/**
 * School groups (我的学校, 历史学校, 热门搜索) with their schools. A tap on a school closes the
 * keyboard of mainView and hands the school id, as text, to the listener.
 */
public class SchoolSearchAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private Activity mActivity;
	private View mainView;
	private OnChildItemClickListener mListener;
	/**
	 * Starts empty so both counts are 0 before setData.
	 */
	private ArrayList<SearchTypeBean> groups = new ArrayList<SearchTypeBean>();

	public SchoolSearchAdapter(Context context, Activity activity, View mainView, OnChildItemClickListener listener) {
		mContext = context;
		mActivity = activity;
		this.mainView = mainView;
		mListener = listener;
	}

	public void setData(SearchBean searchBean) {
		// The bean's list is kept by reference, and the counts and rows read it directly.
		groups = searchBean.getData();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getData().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getData().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_school_search_group, null);
		}
		((TextView) convertView.findViewById(R.id.txt_group_name)).setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
		}
		final SchoolBean school = groups.get(groupPosition).getData().get(childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(school.getShcoolName());
		// The click listener covers the whole row and is set again on each bind, so a recycled row
		// reports the school it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
				// The school id reaches the listener as text through String.valueOf, e.g. an id of
				// 15 arrives as "15".
				mListener.childClick(String.valueOf(school.getSchoolId()));
			}
		});
		return convertView;
	}

	public interface OnChildItemClickListener {
		void childClick(String school);
	}
}
