/*
 * Shows a full-screen dimmed panel with the remaining flower count and a count field. The send
 * button checks the typed text and calls the listener with the number, but does not close the
 * popup, so the caller decides when to dismiss.
 */
package com.peldenix.teacher.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.R;

/**
 * 送鲜花：显示剩余鲜花数，输入要送的数量，点"赠送"后把数量交给 OnSendFlowerListener。
 * A touch outside the panel dismisses.
 */
public class FlowerPopupwindow extends PopupWindow {

	private TextView txtFlowerNumber;
	private EditText edtFlowerCount;
	private OnSendFlowerListener mOnSendFlowerListener;

	public FlowerPopupwindow(Context context, OnSendFlowerListener onSendFlowerListener) {
		mOnSendFlowerListener = onSendFlowerListener;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_flower_popup, null);
		txtFlowerNumber = (TextView) view.findViewById(R.id.txtFlowerNumber);
		edtFlowerCount = (EditText) view.findViewById(R.id.edtFlowerCount);
		view.findViewById(R.id.txtSendFlower).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nine digits at most keeps parseInt within int range: 999999999 is below
				// 2147483647, while "0" or "000" fails the positive check.
				String strCount = edtFlowerCount.getText().toString();
				// Only a positive whole number is sent; the input type allows digits only.
				if (strCount.length() > 0 && strCount.length() < 10 && Integer.parseInt(strCount) > 0) {
					mOnSendFlowerListener.onSendFlower(Integer.parseInt(strCount));
				}
			}
		});
		// The root view fills the screen, so clicks on the dimmed area close the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x88000000));
	}

	/**
	 * 剩余鲜花数量
	 */
	public void setFlowerNumber(int number) {
		// Can be called any time after construction to update the shown count.
		txtFlowerNumber.setText("剩余鲜花：" + number + "朵");
	}

	public interface OnSendFlowerListener {
		void onSendFlower(int number);
	}
}
