package com.peldenix.teacher.popupwindows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peldenix.teacher.R;

/**
 * Bottom popup with a save-picture button. The button (R.id.btnSavePhoto) goes to the caller's
 * listener, which saves and dismisses; touching outside only closes the popup.
 */
public class SavePhotoPopupwindow extends PopupWindow {

	private View mView;

	public SavePhotoPopupwindow(Activity activity, View.OnClickListener onClickListener) {
		mView = LayoutInflater.from(activity).inflate(R.layout.popu_save_photo, null, false);
		mView.findViewById(R.id.btnSavePhoto).setOnClickListener(onClickListener);

		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}
}
