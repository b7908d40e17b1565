/*
 * Full-screen, dimmed popup with album and camera buttons that both run the caller's click
 * listener, plus a cancel button that only closes it. A touch released on the root view below the
 * album button's top edge also closes it.
 */
package com.peldenix.teacher.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.peldenix.teacher.R;

public class SelectPhotoPopupwindow extends PopupWindow {

	private View selectPhoto;
	private Button btnOpenAlbum;
	private Button btnTaken;
	private Button btnCancel;

	private View.OnClickListener mOnClick;

	public SelectPhotoPopupwindow(Context context, View.OnClickListener onclick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectPhoto = inflater.inflate(R.layout.select_photot_popup, null);
		btnOpenAlbum = (Button) selectPhoto.findViewById(R.id.btn_open_album);
		btnTaken = (Button) selectPhoto.findViewById(R.id.btn_taken);
		btnCancel = (Button) selectPhoto.findViewById(R.id.btn_cancel);

		this.setContentView(selectPhoto);
		// 窗口的宽度
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 窗口的高度
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// Translucent black with alpha 0x88, darker than the 0x55 used by the other popups.
		ColorDrawable dw = new ColorDrawable(0x88000000);
		this.setBackgroundDrawable(dw);
		mOnClick = onclick;

		initListener();
	}

	private void initListener() {
		selectPhoto.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Read on every event rather than cached, so it follows the current layout; getTop
				// is measured from the button's parent.
				int height = selectPhoto.findViewById(R.id.btn_open_album)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				// Every touch that reaches the root is consumed, whether or not it closes the
				// popup.
				return true;
			}
		});
		
		// Both buttons share one listener, so the caller tells them apart by the View passed to
		// onClick.
		btnOpenAlbum.setOnClickListener(mOnClick);
		btnTaken.setOnClickListener(mOnClick);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
