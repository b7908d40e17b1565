/*
 * Shows image urls either as a grid of square cells, three per row, or as one picture of a given
 * size. setImgs and setSingleImg record the mode in singleWidth and singleHeight and pass the urls
 * to showUrls, which trims or adds ImageViews to match the count, loads each url through the
 * shared ImageLoader and requests a new layout. onMeasure and onLayout read the same mode fields:
 * a positive singleWidth means one scaled picture at the top left, otherwise cells sized from the
 * width. A click reports the cell's index together with the latest url array.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.utils.MeasureUtil;

/**
 * 多图显示：最多 maxChildCount 张图片排成每行三张的方格；setSingleImg 只显示一张指定大小的图片。
 * 点击图片时把序号和全部地址交给 ClickCallback。
 */
public class MultyPicView extends ViewGroup {

	private static final int COLUMNS = 3;
	/**
	 * Caps how many urls get a view; only showUrls reads it, so a new cap takes effect on the next
	 * setImgs or setSingleImg.
	 */
	private int maxChildCount = 9;
	private int spacing;
	private String[] mUrls = new String[0];
	/**
	 * Size of the single image, or 0 when the grid is shown.
	 */
	private int singleWidth, singleHeight;
	private ClickCallback mClickCallback;

	public MultyPicView(Context context) {
		this(context, null);
	}

	public MultyPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4dp gap between cells, across and down; at density 3 this is (int)(12 + 0.5) = 12 px.
		spacing = MeasureUtil.dip2px(context, 4);
	}

	public void setMaxChildCount(int count) {
		maxChildCount = count;
	}

	public void setClickCallback(ClickCallback clickCallback) {
		mClickCallback = clickCallback;
	}

	/**
	 * 显示多张图片，超过 maxChildCount 的不显示
	 */
	public void setImgs(String[] urls) {
		singleWidth = 0;
		singleHeight = 0;
		showUrls(urls == null ? new String[0] : urls);
	}

	/**
	 * 只显示一张图片，宽 width、高 height（像素）
	 */
	public void setSingleImg(String url, int width, int height) {
		singleWidth = width;
		singleHeight = height;
		showUrls(new String[]{url});
	}

	private void showUrls(String[] urls) {
		mUrls = urls;
		int count = Math.min(urls.length, maxChildCount);
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < count) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Views are only ever added at the end, so the child count before addView is this
			// view's position, and the listener keeps it for later url sets.
			final int index = getChildCount();
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickCallback != null) {
						// mUrls is read at click time, so a reused view reports the newest urls,
						// which can hold more entries than there are views.
						mClickCallback.callback(index, mUrls);
					}
				}
			});
			addView(imageView);
		}
		for (int i = 0; i < count; i++) {
			ImageLoader.getInstance().displayImage(urls[i], (ImageView) getChildAt(i));
		}
		requestLayout();
	}

	private int cellSize(int width) {
		return (width - spacing * (COLUMNS - 1)) / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int height;
		// A single width of 0 or less falls back to the grid.
		if (singleWidth > 0) {
			int w = Math.min(singleWidth, width);
			// The aspect ratio is kept when the width is capped: 1200x900 in a 1080 px wide view
			// gives 1080x810.
			int h = singleHeight * w / singleWidth;
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
			height = count > 0 ? h : 0;
		} else {
			int cell = cellSize(width);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
			}
			int rows = (count + COLUMNS - 1) / COLUMNS;
			// With 1080 px and 12 px spacing a cell is (1080 - 24) / 3 = 352, so five images make
			// two rows, 2 * 352 + 12 = 716 px high.
			height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = singleWidth > 0 ? 0 : (i % COLUMNS) * (cell + spacing);
			int top = singleWidth > 0 ? 0 : (i / COLUMNS) * (cell + spacing);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	public interface ClickCallback {
		void callback(int index, String[] urls);
	}
}
