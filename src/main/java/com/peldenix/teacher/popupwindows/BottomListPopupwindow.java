package com.peldenix.teacher.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.MeasureUtil;

/**
 * Full-screen dimmed list of actions at the bottom of the window. Item i is drawn in colors[i].
 * Clicks go to the caller's listener, whose parent is the list R.id.lsvPopuType; the caller
 * dismisses. A touch outside the list dismisses too.
 */
public class BottomListPopupwindow extends PopupWindow {

	public BottomListPopupwindow(final Context context, String[] items, final int[] colors,
			AdapterView.OnItemClickListener onItemClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_list_popup, null);
		ListView lsvPopuType = (ListView) view.findViewById(R.id.lsvPopuType);
		final int padding = MeasureUtil.dip2px(context, 14);
		lsvPopuType.setAdapter(new ArrayAdapter<String>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txtItem = convertView == null ? new TextView(context) : (TextView) convertView;
				txtItem.setGravity(Gravity.CENTER);
				txtItem.setPadding(padding, padding, padding, padding);
				txtItem.setTextSize(16);
				txtItem.setText(getItem(position));
				txtItem.setTextColor(colors[position]);
				return txtItem;
			}
		});
		lsvPopuType.setOnItemClickListener(onItemClick);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x88000000));
	}
}
