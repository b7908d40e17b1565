package com.peldenix.teacher.popupwindows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.peldenix.teacher.R;

/**
 * Bottom popup with four font sizes. A choice is passed to the listener as 0..3 (small to extra
 * large) and closes the popup; touching outside closes it without a choice.
 */
public class FontChangePopupwindow extends PopupWindow {

	private View mView;
	private RadioGroup rgFontSize;
	private OnFontSelectChangerListener mListener;

	public FontChangePopupwindow(Activity activity, OnFontSelectChangerListener listener) {
		mListener = listener;
		mView = LayoutInflater.from(activity).inflate(R.layout.popu_font_change, null, false);
		rgFontSize = (RadioGroup) mView.findViewById(R.id.rgFontSize);
		rgFontSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The index of the checked button in the group is the size choice.
				int index = group.indexOfChild(group.findViewById(checkedId));
				if (mListener != null && index >= 0) {
					mListener.selectorFontSize(index);
				}
				dismiss();
			}
		});

		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A background is needed for outside touches and the back key to close the popup.
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	public interface OnFontSelectChangerListener {
		void selectorFontSize(int index);
	}
}
