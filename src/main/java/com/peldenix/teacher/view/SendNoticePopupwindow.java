/*
 * Builds a full-screen popup with a dimmed backdrop that offers three notice choices as image
 * buttons. The caller's one click listener is attached to all three, and releasing a touch on the
 * backdrop closes the popup.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.peldenix.teacher.R;

public class SendNoticePopupwindow extends PopupWindow {
	private View sendNotice;
	private ImageView imgNoticeStudent;
	private ImageView imgNoticeParent;
	private ImageView imgNoticeWork;

	public SendNoticePopupwindow(Context context, OnClickListener onclick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sendNotice = inflater
				.inflate(R.layout.layout_send_notice_popup, null);
		imgNoticeStudent = (ImageView) sendNotice
				.findViewById(R.id.img_notice_student);
		imgNoticeParent = (ImageView) sendNotice
				.findViewById(R.id.img_notice_parent);
		imgNoticeWork = (ImageView) sendNotice
				.findViewById(R.id.img_notice_work);
		setContentView(sendNotice);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// The alpha byte is only partly opaque, so the screen beneath shows through, darkened.
		ColorDrawable dw = new ColorDrawable(0x88000000);
		this.setBackgroundDrawable(dw);
		// One listener serves all three images; it receives the clicked view, so it can tell them
		// apart by id.
		imgNoticeStudent.setOnClickListener(onclick);
		imgNoticeParent.setOnClickListener(onclick);
		imgNoticeWork.setOnClickListener(onclick);
		// Children get touches first, so taps on the clickable images go to their click listener
		// and only backdrop touches reach here; returning true consumes the gesture so that
		// ACTION_UP arrives.
		sendNotice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
					dismiss();
				
				return true;
			}
		});
	}

}
