/*
 * Shows a small popup, sized to its content, that holds one share text; touches outside close it,
 * and the text's click handler is supplied later through setShareListener.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class SharePopupwindow extends PopupWindow {
	private View sharePopup;
	private TextView txtShare;

	public SharePopupwindow(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharePopup = inflater.inflate(R.layout.layout_share_popupwindow, null);
		txtShare = (TextView) sharePopup.findViewById(R.id.txt_share);
		setContentView(sharePopup);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A blank 1x1 bitmap gives the window a background drawable, which PopupWindow needs on
		// older platform versions to close on outside touches, while drawing nothing visible.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				Bitmap.createBitmap(1, 1, Config.ARGB_8888)));
	}

	/**
	 * Until this is called the share text has no click handler.
	 */
	public void setShareListener(OnClickListener listener) {
		txtShare.setOnClickListener(listener);
	}
}
