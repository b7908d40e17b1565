package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The square frame over ClipZoomImageView: the area outside the square is darkened and the
 * square gets a white border. The square is the width less the horizontal padding on each side,
 * centred vertically.
 */
public class ClipImageBorderView extends View {

	private int mHorizontalPadding;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mBorderWidth;

	public ClipImageBorderView(Context context) {
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = (int) (1 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(), height = getHeight();
		int side = width - 2 * mHorizontalPadding;
		int top = (height - side) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#aa000000"));
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top + side, width, height, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
		canvas.drawRect(width - mHorizontalPadding, top, width, top + side, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + side, mPaint);
	}
}
