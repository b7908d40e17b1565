/*
 * Shows toasts, either plain text or an icon with text inflated from layout_image_toast and
 * centred on screen. duration goes straight to Toast, so it takes Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.peldenix.teacher.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;

/**
 * 提示工具, each call shows its toast itself
 */
public class ToastUtil {

	/**
	 * 文字提示
	 */
	public static void TextToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 带图标的提示
	 */
	public static void ImageToast(Context context, int iconRes, String msg, int duration) {
		// Inflated with no parent, because a toast view is added to its own window.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_image_toast, null);
		((ImageView) view.findViewById(R.id.imgToastIcon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.txtToastMsg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		// Zero x and y offsets put the toast exactly at the screen centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
