package com.peldenix.teacher.view;

import android.app.Activity;
import android.widget.RadioGroup;

import com.peldenix.teacher.R;
import com.peldenix.teacher.popupwindows.FontChangePopupwindow;

/**
 * The font size popup of the old screens: FontChangePopupwindow that can show the current size.
 */
public class FontSizePopupwindow extends FontChangePopupwindow {

	public FontSizePopupwindow(Activity activity, OnFontSelectChangerListener listener) {
		super(activity, listener);
	}

	/** Checks the size index (0..3) shown now. */
	public void initSelectFont(int index) {
		RadioGroup rgFontSize = (RadioGroup) getContentView().findViewById(R.id.rgFontSize);
		rgFontSize.check(rgFontSize.getChildAt(index).getId());
	}
}
