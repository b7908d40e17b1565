package com.peldenix.teacher.view.wheelview.adapter;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wheel of days from the day of minDateTime to the day of maxDateTime. Item i is the local day
 * (local minDateTime / one day + i) counted from the epoch, written with the date format.
 */
public class DateWheelAdapter extends AbstractWheelTextAdapter {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private long minDay;
	private long maxDay;
	private SimpleDateFormat dateFormat;

	public DateWheelAdapter(Context context, long minDateTime, long maxDateTime, String format) {
		super(context);
		TimeZone zone = TimeZone.getDefault();
		minDay = (minDateTime + zone.getOffset(minDateTime)) / DAY;
		maxDay = (maxDateTime + zone.getOffset(maxDateTime)) / DAY;
		dateFormat = new SimpleDateFormat(format);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return dateFormat.format(new Date((minDay + index) * DAY));
	}

	@Override
	public int getItemsCount() {
		return (int) (maxDay - minDay + 1);
	}
}
