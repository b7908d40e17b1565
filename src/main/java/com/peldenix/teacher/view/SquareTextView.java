/*
 * TextView whose measured size is made square, using the larger of the width and height the
 * TextView measured for itself.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 正方形的TextView：宽高取两者中较大的（列表里的未读圆点）
 */
public class SquareTextView extends TextView {

	public SquareTextView(Context context) {
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		// Setting this after super keeps the text's own measuring and only widens the shorter
		// side.
		setMeasuredDimension(size, size);
	}
}
