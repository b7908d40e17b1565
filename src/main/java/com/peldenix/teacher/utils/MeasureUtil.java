package com.peldenix.teacher.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 尺寸工具
 */
public class MeasureUtil {

	/**
	 * dp 转 px, rounded to the nearest pixel
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据子项计算GridView的高度, so the whole grid shows inside a ScrollView. Each row takes the
	 * height of its first item; the vertical spacing is added between rows.
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int numColumns = Math.max(gridView.getNumColumns(), 1);
		int count = adapter.getCount();
		int rows = (count + numColumns - 1) / numColumns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			View item = adapter.getView(row * numColumns, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
