package com.peldenix.teacher.view;

import android.app.Activity;
import android.view.View;

import com.peldenix.teacher.R;

/**
 * The save-picture popup of the old screens, whose listener is set after it is made.
 */
public class SavePhotoPopupwindow extends com.peldenix.teacher.popupwindows.SavePhotoPopupwindow {

	public SavePhotoPopupwindow(Activity activity) {
		super(activity, null);
	}

	public void setOnSaveClick(View.OnClickListener onClickListener) {
		getContentView().findViewById(R.id.btnSavePhoto).setOnClickListener(onClickListener);
	}
}
