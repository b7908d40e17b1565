/*
 * Popup list of school names in which the adapter shows the names list directly. setData replaces
 * that list's contents and notifies the adapter, and a tap looks up the name by row position in
 * the same list.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校列表弹窗: a list of school names; a tap hands the name to the listener.
 */
public class SchoolListPopupwindow extends PopupWindow {
	private final List<String> names = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;

	public SchoolListPopupwindow(Context context, final SchoolItemClick schoolItemClick) {
		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes names because the adapter was built on that list and nothing
				// else changes it.
				schoolItemClick.onItemClick(names.get(position));
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	public void setData(List<String> data) {
		// Clearing and refilling keeps the same list object the adapter holds, so the adapter
		// needs no new list.
		names.clear();
		names.addAll(data);
		adapter.notifyDataSetChanged();
	}

	public interface SchoolItemClick {
		void onItemClick(String strName);
	}
}
