/*
 * Inflates layout_logout_popup once in the constructor and keeps the action button, so
 * setBtnLogoutText and setLogoutListener can change its label and handler at any time. The popup
 * fills the screen width and wraps its content's height.
 */
package com.peldenix.teacher.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.peldenix.teacher.R;

/**
 * Bottom confirm popup: one action button (btn_logout, handled by the caller) and a cancel
 * button that only closes it.
 */
public class LogoutPopupwindow extends PopupWindow {
	private Button btnLogout;

	public LogoutPopupwindow(Activity activity) {
		// No parent and no attaching, because PopupWindow places the content view in its own
		// container.
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_logout_popup, null, false);
		btnLogout = (Button) view.findViewById(R.id.btn_logout);
		view.findViewById(R.id.btn_logout_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events such as back. The non-null background set
		// below is what lets outside touches dismiss it on older platform versions.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	public void setBtnLogoutText(String text) {
		btnLogout.setText(text);
	}

	public void setLogoutListener(View.OnClickListener listener) {
		// Replaces any earlier listener. The popup does not close on its own after this button, so
		// the caller's listener must dismiss it if needed.
		btnLogout.setOnClickListener(listener);
	}
}
