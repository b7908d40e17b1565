// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr): a layout around one content
// view. Pulled down at the content's top past 1.2 header heights it starts a refresh
// (PtrHandler.onRefreshBegin); pulled up at its bottom past 1.2 footer heights it starts loading
// more (PtrHandler2.onLoadMoreBegin). The header or footer stays shown until refreshComplete().
// autoRefresh() starts a refresh through the main looper. Moves are plain, without animation.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PtrFrameLayout extends ViewGroup {

	/** States told to the header and footer through onUIStateChange. */
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_PULL = 1;
	protected static final int STATE_RELEASE_TO_START = 2;
	protected static final int STATE_LOADING = 3;

	private static final int STATUS_IDLE = 0;
	private static final int STATUS_REFRESHING = 1;
	private static final int STATUS_LOADING_MORE = 2;
	private static final float RESISTANCE = 1.7f;
	private static final float RATIO_TO_START = 1.2f;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private View content;
	private View header;
	private View footer;
	private PtrHandler ptrHandler;
	private int status = STATUS_IDLE;
	/** How far the content is moved: above 0 the header shows, below 0 the footer. */
	private int offset;
	private boolean disableWhenHorizontalMove;
	private boolean preventForHorizontal;
	private boolean pulling;
	private boolean pullingDown;
	private float downX;
	private float downY;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		this.ptrHandler = ptrHandler;
	}

	/** When true, a gesture that starts sideways is left to the content (e.g. a ViewPager). */
	public void disableWhenHorizontalMove(boolean disable) {
		disableWhenHorizontalMove = disable;
	}

	protected void setHeaderView(View view) {
		header = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void setFooterView(View view) {
		footer = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Hook for the header and footer: footer is false for the header. */
	protected void onUIStateChange(boolean footer, int state) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer) {
				content = child;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY);
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == content) {
				child.measure(width, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			} else {
				child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (status == STATUS_REFRESHING && header != null) {
			offset = header.getMeasuredHeight();
		} else if (status == STATUS_LOADING_MORE && footer != null) {
			offset = -footer.getMeasuredHeight();
		}
		int left = getPaddingLeft();
		int top = getPaddingTop() + offset;
		int bottom = top;
		if (content != null) {
			bottom = top + content.getMeasuredHeight();
			content.layout(left, top, left + content.getMeasuredWidth(), bottom);
		}
		if (header != null) {
			header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
		}
		if (footer != null) {
			footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
		}
	}

	private void moveTo(int to) {
		int delta = to - offset;
		offset = to;
		for (View child : new View[] {content, header, footer}) {
			if (child != null) {
				child.offsetTopAndBottom(delta);
			}
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (!isEnabled() || content == null || ptrHandler == null) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				downY = e.getY();
				pulling = false;
				preventForHorizontal = false;
				super.dispatchTouchEvent(e);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (status != STATUS_IDLE) {
					return super.dispatchTouchEvent(e);
				}
				if (!pulling && !startPull(e)) {
					return super.dispatchTouchEvent(e);
				}
				int to = (int) ((e.getY() - downY) / RESISTANCE);
				to = pullingDown ? Math.max(0, to) : Math.min(0, to);
				moveTo(to);
				if (to == 0) {
					// Back where it started: the content gets the gesture again.
					pulling = false;
					downX = e.getX();
					downY = e.getY();
					MotionEvent down = MotionEvent.obtain(e);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.dispatchTouchEvent(down);
					down.recycle();
				}
				onUIStateChange(!pullingDown, Math.abs(to) >= threshold(pullingDown ? header : footer)
						? STATE_RELEASE_TO_START : STATE_PULL);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					release();
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(e);
	}

	/** Starts a pull when the move is vertical enough and the handler allows it. */
	private boolean startPull(MotionEvent e) {
		float dx = e.getX() - downX;
		float dy = e.getY() - downY;
		if (disableWhenHorizontalMove && !preventForHorizontal && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(dy)) {
			preventForHorizontal = true;
		}
		if (preventForHorizontal || Math.abs(dy) <= touchSlop) {
			return false;
		}
		if (dy > 0 && header != null && ptrHandler.checkCanDoRefresh(this, content, header)) {
			pullingDown = true;
		} else if (dy < 0 && footer != null && ptrHandler instanceof PtrHandler2
				&& ((PtrHandler2) ptrHandler).checkCanDoLoadMore(this, content, footer)) {
			pullingDown = false;
		} else {
			return false;
		}
		pulling = true;
		MotionEvent cancel = MotionEvent.obtain(e);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private int threshold(View view) {
		return (int) (view.getMeasuredHeight() * RATIO_TO_START);
	}

	private void release() {
		if (pullingDown && offset >= threshold(header)) {
			status = STATUS_REFRESHING;
			moveTo(header.getMeasuredHeight());
			onUIStateChange(false, STATE_LOADING);
			ptrHandler.onRefreshBegin(this);
		} else if (!pullingDown && -offset >= threshold(footer)) {
			status = STATUS_LOADING_MORE;
			moveTo(-footer.getMeasuredHeight());
			onUIStateChange(true, STATE_LOADING);
			((PtrHandler2) ptrHandler).onLoadMoreBegin(this);
		} else {
			moveTo(0);
			onUIStateChange(!pullingDown, STATE_IDLE);
		}
	}

	/** Shows the header and calls onRefreshBegin through the main looper, unless one is running. */
	public void autoRefresh() {
		if (status != STATUS_IDLE) {
			return;
		}
		status = STATUS_REFRESHING;
		if (header != null) {
			moveTo(header.getMeasuredHeight());
		}
		onUIStateChange(false, STATE_LOADING);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (status == STATUS_REFRESHING && ptrHandler != null) {
					ptrHandler.onRefreshBegin(PtrFrameLayout.this);
				}
			}
		});
	}

	/** Ends a refresh or a load-more: the header or footer hides again. */
	public void refreshComplete() {
		if (status == STATUS_IDLE) {
			return;
		}
		boolean wasLoadingMore = status == STATUS_LOADING_MORE;
		status = STATUS_IDLE;
		moveTo(0);
		onRefreshComplete(wasLoadingMore);
	}

	/** Hook for the header and footer after refreshComplete(). */
	protected void onRefreshComplete(boolean loadMore) {
		onUIStateChange(loadMore, STATE_IDLE);
	}
}
