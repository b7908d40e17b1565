/*
 * Lets the user pick a date and time with three wheels: a non-cyclic day wheel from one year back
 * to two years ahead, and cyclic hour and minute wheels. getCurIndex fixes the day range and
 * today's position before the wheels are built. On confirm, getResultTimer turns the three wheel
 * positions back into epoch milliseconds for the listener and the popup closes; cancel just closes
 * it.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.peldenix.teacher.R;
import com.peldenix.teacher.view.wheelview.WheelView;
import com.peldenix.teacher.view.wheelview.adapter.DateWheelAdapter;
import com.peldenix.teacher.view.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;

public class TimeSelectPopupwindow extends PopupWindow {
	private Context mContext;
	private View view;
	private Button btnSelectCancel;
	private Button btnSelectConfirm;
	private WheelView wlDate;
	private WheelView wlTime;
	private WheelView wlMin;
	private int curIndex;
	/**
	 * Epoch-millisecond bounds of the day wheel, filled by getCurIndex and read by both the date
	 * adapter and getResultTimer.
	 */
	private long minDateTime = 0;
	private long maxDateTime = 0;
	private TimeSelectResultListener mTimeResultListener;

	public TimeSelectPopupwindow(Context con,
			TimeSelectResultListener timeResultListener) {
		mContext = con;
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTimeResultListener = timeResultListener;
		// Must run before the date adapter is built, because it sets the range that adapter
		// receives.
		getCurIndex();
		view = inflater.inflate(R.layout.layout_time_popup, null);
		btnSelectCancel = (Button) view.findViewById(R.id.btn_select_cancel);
		// onclick is a field initializer, so it is already assigned when the constructor body
		// runs.
		btnSelectCancel.setOnClickListener(onclick);
		btnSelectConfirm = (Button) view.findViewById(R.id.btn_select_confirm);
		btnSelectConfirm.setOnClickListener(onclick);
		wlDate = (WheelView) view.findViewById(R.id.wl_date);
		DateWheelAdapter adapter = new DateWheelAdapter(mContext, minDateTime,
				maxDateTime, "yyyy 年 MM 月 dd 日");
		wlDate.setViewAdapter(adapter);
		wlDate.setCyclic(false);
		wlTime = (WheelView) view.findViewById(R.id.wl_time);
		NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(con, 0, 23,
				"%-2s");
		wheelAdapter.setLabel("时");
		wlTime.setViewAdapter(wheelAdapter);
		wlTime.setCyclic(true);
		wlMin = (WheelView) view.findViewById(R.id.wl_min);
		wheelAdapter = new NumericWheelAdapter(con, 0, 59, "%-2s");
		wheelAdapter.setLabel("分");
		wlMin.setViewAdapter(wheelAdapter);
		wlMin.setCyclic(true);

		wlDate.setVisibleItems(7);
		wlDate.setCurrentItem(curIndex);
		wlTime.setVisibleItems(7);
		wlMin.setVisibleItems(7);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x88000000);
		this.setBackgroundDrawable(dw);
	}

	private void getCurIndex() {
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		ca.add(Calendar.YEAR, -1);
		Date lastYear = ca.getTime();
		minDateTime = lastYear.getTime();

		ca.setTime(new Date());
		ca.add(Calendar.YEAR, 2);
		Date nextData = ca.getTime();
		maxDateTime = nextData.getTime();

		Date curDate = new Date();
		long curDateTime = curDate.getTime();
		// Whole days since the epoch, counted in UTC by integer division by 86,400,000 ms.
		// Example: if today is day 19,000 and the start one year earlier is day 18,635, curIndex
		// is 365, the item that stands for today.
		int tempIndex = (int) (curDateTime / (24 * 60 * 60 * 1000));
		int minTempIndex = (int) (minDateTime / (24 * 60 * 60 * 1000));
		curIndex = tempIndex - minTempIndex;
	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_select_cancel:
				dismiss();
				break;
			case R.id.btn_select_confirm:
				if (mTimeResultListener != null) {
					// The listener may be null; the popup still closes.
					mTimeResultListener.selectResult(getResultTimer());
				}
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reverses getCurIndex: the start time plus the wheel index in calendar days gives the chosen
	 * day. Hour and minute come from the other wheels.
	 */
	private long getResultTimer() {
		int curItem = wlDate.getCurrentItem();
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(minDateTime);
		ca.add(Calendar.DAY_OF_MONTH, curItem);
		// The wheels start at 0, so an item index is the hour or minute itself; seconds and
		// milliseconds are kept from minDateTime.
		ca.set(Calendar.HOUR_OF_DAY, wlTime.getCurrentItem());
		ca.set(Calendar.MINUTE, wlMin.getCurrentItem());
		Date result = ca.getTime();
		return result.getTime();
	}

	/**
	 * Receives the chosen moment as epoch milliseconds.
	 */
	public interface TimeSelectResultListener {
		public void selectResult(long time);
	}
}
