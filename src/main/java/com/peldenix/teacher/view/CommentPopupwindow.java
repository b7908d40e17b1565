package com.peldenix.teacher.view;

import android.app.Activity;
import android.view.View;

import com.peldenix.teacher.R;
import com.peldenix.teacher.popupwindows.SendCommentPopup;

/**
 * The comment popup of the old screens: send hands the typed text to the listener, and both
 * send and cancel close the popup.
 */
public class CommentPopupwindow extends SendCommentPopup {

	public CommentPopupwindow(Activity activity, ICommentCommitListener listener) {
		this(activity, new Clicks(listener));
	}

	private CommentPopupwindow(Activity activity, Clicks clicks) {
		super(activity, clicks);
		clicks.popup = this;
	}

	private static class Clicks implements View.OnClickListener {
		private final ICommentCommitListener listener;
		private CommentPopupwindow popup;

		Clicks(ICommentCommitListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txtSendComment) {
				listener.SendComment(popup.getSendCommentValue());
			}
			popup.dismiss();
		}
	}

	public interface ICommentCommitListener {
		void SendComment(String strComment);
	}
}
