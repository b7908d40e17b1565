// Stand-in for FlycoBanner (com.flyco.banner): a ViewPager banner that pages on by itself every
// five seconds, with a bottom bar holding the current item's title and one dot per item.
// Subclasses make the page views (onCreateItemView) and fill the title (onTitleSelect).
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.banner.anim.BaseAnimator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

	public interface OnItemClickL {
		void onItemClick(int position);
	}

	private static final long PERIOD = 5000;

	protected List<E> mDatas = new ArrayList<E>();
	private final ViewPager viewPager;
	private final TextView titleView;
	private final LinearLayout indicators;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnItemClickL onItemClickL;
	private Class<? extends BaseAnimator> selectAnimClass;
	private boolean autoScrollEnable = true;
	private boolean scrolling;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (mDatas.size() > 1) {
				int next = (viewPager.getCurrentItem() + 1) % mDatas.size();
				viewPager.setCurrentItem(next, next != 0);
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	public BaseBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new BannerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x66000000);
		int padding = dp(6);
		bar.setPadding(padding * 2, padding, padding * 2, padding);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		indicators = new LinearLayout(context);
		bar.addView(indicators);
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bar, barParams);
	}

	/** The page view of the item at position. */
	public abstract View onCreateItemView(int position);

	/** Shows the title of the item at position. */
	public abstract void onTitleSelect(TextView tv, int position);

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	/**
	 * Shows the items of source from the first one. The pages show a copy, so a caller may change
	 * its list before it sets it again.
	 */
	public T setSource(List<E> source) {
		mDatas = source == null ? new ArrayList<E>() : new ArrayList<E>(source);
		viewPager.getAdapter().notifyDataSetChanged();
		indicators.removeAllViews();
		for (int i = 0; i < mDatas.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = dp(6);
			indicators.addView(dot, params);
		}
		viewPager.setCurrentItem(0, false);
		select(0);
		return self();
	}

	public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
		this.selectAnimClass = selectAnimClass;
		return self();
	}

	public void setOnItemClickL(OnItemClickL onItemClickL) {
		this.onItemClickL = onItemClickL;
	}

	public void setAutoScrollEnable(boolean autoScrollEnable) {
		this.autoScrollEnable = autoScrollEnable;
	}

	/** Starts paging on by itself, when it is enabled and there is more than one item. */
	public void startScroll() {
		if (!autoScrollEnable || mDatas.size() < 2 || scrolling) {
			return;
		}
		scrolling = true;
		handler.postDelayed(scrollTask, PERIOD);
	}

	public void pauseScroll() {
		scrolling = false;
		handler.removeCallbacks(scrollTask);
	}

	/** Paging waits while the banner is off the window (e.g. a list header scrolled away). */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrolling) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, PERIOD);
		}
	}

	private void select(int position) {
		if (position >= mDatas.size()) {
			titleView.setText(null);
			return;
		}
		onTitleSelect(titleView, position);
		for (int i = 0; i < indicators.getChildCount(); i++) {
			View dot = indicators.getChildAt(i);
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
			dot.setBackground(shape);
			dot.setScaleX(1f);
			dot.setScaleY(1f);
		}
		if (selectAnimClass != null && position < indicators.getChildCount()) {
			try {
				selectAnimClass.getDeclaredConstructor().newInstance().playOn(indicators.getChildAt(position));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = onCreateItemView(position);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickL != null) {
						onItemClickL.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt whenever the source is set again.
			return POSITION_NONE;
		}
	}
}
