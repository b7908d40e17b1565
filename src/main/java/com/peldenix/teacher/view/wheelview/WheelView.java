package com.peldenix.teacher.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldenix.teacher.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows the current item in a highlighted middle row with the items around it
 * above and below. Dragging or flinging moves the items; when they come to rest the nearest item
 * snaps to the middle. Every change of the current item is told to the changing listeners.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Delay between two frames of a fling or snap, in milliseconds. */
	private static final int FRAME_DELAY = 16;
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/** Height of one item in pixels, taken from the first item view. */
	private int itemHeight = 0;
	/** How far the items are moved down from their rest position, less than one item. */
	private int scrollingOffset = 0;

	/**
	 * The item views from firstItem on, one under another. The layout is drawn by this view and
	 * never attached; it is rebuilt when itemsValid is false.
	 */
	private LinearLayout itemsLayout;
	private int firstItem;
	private boolean itemsValid = false;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private boolean justifying = false;

	private Paint centerPaint;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		centerPaint = new Paint();
		centerPaint.setColor(0xFFE8E8E8);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// A shorter list cannot keep a current item past its end.
		int count = getItemsCount();
		if (currentItem >= count) {
			int old = currentItem;
			currentItem = Math.max(0, count - 1);
			if (currentItem != old) {
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(this, old, currentItem);
				}
			}
		}
		scrollingOffset = 0;
		itemsValid = false;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		itemsValid = false;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		itemsValid = false;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item at once. An index out of range wraps round on a cyclic wheel
	 * and is held to the first or last item otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			itemsValid = false;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Fills itemsLayout with the current item and enough items on each side to cover the view
	 * while it scrolls. Slots without an item (past the ends of a wheel that is not cyclic) get
	 * the adapter's empty item. The old item views are handed back to the adapter for reuse.
	 */
	private void buildItems() {
		List<View> cached = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			cached.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		itemsValid = true;
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2 + 2;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			View cachedView = cached.isEmpty() ? null : cached.remove(0);
			View view = null;
			if (isCyclic) {
				view = viewAdapter.getItem(((i % count) + count) % count, cachedView, itemsLayout);
			} else if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, cachedView, itemsLayout);
			}
			if (view == null) {
				view = viewAdapter.getEmptyItem(cachedView, itemsLayout);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Lays the items out at the given width, every one as high as the tallest (an empty item or
	 * one in another script can be lower), so that rows are itemHeight apart.
	 */
	private void layoutItems(int width) {
		itemHeight = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int itemsWidth = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, itemsWidth) : itemsWidth;
		}
		layoutItems(width);
		setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!itemsValid || itemsLayout.getWidth() != getWidth()) {
			buildItems();
			layoutItems(getWidth());
		}
		if (itemHeight == 0) {
			return;
		}
		int center = getHeight() / 2;
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight - itemHeight / 2, centerPaint);
		// Puts the middle of the current item's row on the middle of the view, then moves it by
		// the scrolling offset.
		int top = (currentItem - firstItem) * itemHeight + itemHeight / 2 - center;
		canvas.save();
		canvas.translate(0, scrollingOffset - top);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running fling or snap.
			stopScrolling();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int count = getItemsCount();
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : currentItem * itemHeight - scrollingOffset;
			int minY = isCyclic ? -Integer.MAX_VALUE / 2 : -(count - 1 - currentItem) * itemHeight - scrollingOffset;
			lastScrollY = 0;
			justifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
			post(scrollStep);
			return true;
		}
	};

	/**
	 * Moves the items down by delta pixels (up if negative). Each whole item passed makes the
	 * next item above (or below) the current one; a wheel that is not cyclic stops at its ends.
	 */
	private void doScroll(int delta) {
		int itemsCount = getItemsCount();
		if (itemHeight == 0 || itemsCount == 0) {
			return;
		}
		scrollingOffset += delta;
		int passed = scrollingOffset / itemHeight;
		int offset = scrollingOffset - passed * itemHeight;
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else {
			if (pos <= 0) {
				offset = pos < 0 ? 0 : Math.min(offset, 0);
				pos = 0;
			}
			if (pos >= itemsCount - 1) {
				offset = pos > itemsCount - 1 ? 0 : Math.max(offset, 0);
				pos = itemsCount - 1;
			}
		}
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * Snaps the nearest item to the middle.
	 */
	private void justify() {
		if (itemHeight == 0 || scrollingOffset == 0) {
			return;
		}
		int target = 0;
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, JUSTIFY_DURATION);
		post(scrollStep);
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		justifying = false;
	}

	private final Runnable scrollStep = new Runnable() {

		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				justifying = false;
			} else {
				justify();
			}
		}
	};
}
