// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows slide left
// to show the buttons the menu creator made for them. A tap on a button calls the listener with
// (position, menu, index); the row closes again unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int startScrollX;
	private boolean swiping;
	private SwipeRow touchRow;
	private SwipeRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	/** Without a menu creator the list is a plain ListView. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		// The library wraps any adapter and asks the creator only when rows are built. This stub
		// checks the creator here instead, so a creator set after setAdapter has no effect until
		// setAdapter is called again.
		super.setAdapter(menuCreator == null || adapter == null ? adapter : new SwipeAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				touchRow = rowAt((int) ev.getX(), (int) ev.getY());
				if (openRow != null && openRow != touchRow) {
					// This stub shuts the open row at once, while the library slides it shut with
					// an animation.
					openRow.scrollTo(0, 0);
					openRow = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!swiping && touchRow != null && touchRow.menuWidth() > 0
						&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
						&& (dx < 0 || touchRow.getScrollX() > 0)) {
					swiping = true;
					startScrollX = touchRow.getScrollX();
					downX = ev.getX();
					dx = 0;
					getParent().requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					int x = Math.max(0, Math.min(touchRow.menuWidth(), startScrollX - (int) dx));
					touchRow.scrollTo(x, 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Only the final offset decides here: past half the menu width the row opens,
					// so 90 of 160 px opens it. The library also opens on a fast leftward fling,
					// which this stub ignores.
					boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
					// The row jumps to its end position, while the library animates it there with
					// a scroller.
					touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
					openRow = open ? touchRow : null;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private SwipeRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeRow ? (SwipeRow) child : null;
	}

	/** A list row: the adapter's view, with the menu buttons laid out just past its right edge. */
	private class SwipeRow extends ViewGroup {

		private final View content;
		private final LinearLayout menuView;
		private final SwipeMenu menu;
		private int position;

		SwipeRow(Context context, View content, SwipeMenu menu) {
			super(context);
			this.content = content;
			this.menu = menu;
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					button.setTextSize(item.getTitleSize());
				}
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, SwipeRow.this.menu, index);
						if (!keepOpen) {
							// This stub closes the row at once, while the library animates the
							// close.
							scrollTo(0, 0);
							if (openRow == SwipeRow.this) {
								openRow = null;
							}
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(content);
			addView(menuView);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			LayoutParams lp = content.getLayoutParams();
			int contentHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
			content.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
					getChildMeasureSpec(heightMeasureSpec, 0, contentHeight));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, b - t);
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
		}
	}

	/** Wraps the caller's adapter so that each row carries its menu; positions stay the caller's. */
	private class SwipeAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		SwipeAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				row = new SwipeRow(getContext(), content, menu);
			}
			if (row == openRow) {
				openRow = null;
			}
			row.scrollTo(0, 0);
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
