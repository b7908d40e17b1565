/*
 * Full-screen popup holding a comment box with cancel and send labels, both wired to the caller's
 * click listener. The send label is enabled only while the box holds text, and getSendCommentValue
 * hands over the text and empties the box. A touch released above the input area dismisses it.
 */
package com.peldenix.teacher.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class SendCommentPopup extends PopupWindow {

	private View mView;
	private TextView txtCancelSendComment;
	private TextView txtSendComment;
	private EditText edtComment;

	public SendCommentPopup(Context context, View.OnClickListener onClickListener) {
		mView = LayoutInflater.from(context).inflate(R.layout.popu_comment,
				null, false);
		txtCancelSendComment = (TextView) mView
				.findViewById(R.id.txtCancelSendComment);
		txtCancelSendComment.setOnClickListener(onClickListener);
		txtSendComment = (TextView) mView.findViewById(R.id.txtSendComment);
		txtSendComment.setOnClickListener(onClickListener);
		edtComment = (EditText) mView.findViewById(R.id.edtComment);

		this.setContentView(mView);
		// 窗口的宽度
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 窗口的高度
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// ADJUST_RESIZE resizes the popup window when the soft keyboard appears, keeping the input
		// area above the keyboard.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);

		initListener();
	}

	/**
	 * Returns the current text and then clears the box; a second call returns an empty string, and
	 * clearing also disables the send label through the text watcher.
	 */
	public String getSendCommentValue() {
		String commentValue = edtComment.getText().toString();
		edtComment.setText("");
		return commentValue;
	}

	private void initListener() {
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of laySendComment is the boundary: a release above that edge closes the
				// popup, one at or below it does not.
				int height = mView.findViewById(R.id.laySendComment).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		edtComment.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable edt) {
				// Any non-empty text, even just spaces, enables sending; an empty box disables it.
				if (edtComment.getText().toString().length() > 0)
					txtSendComment.setEnabled(true);
				else
					txtSendComment.setEnabled(false);
			}
		});

	}

}
