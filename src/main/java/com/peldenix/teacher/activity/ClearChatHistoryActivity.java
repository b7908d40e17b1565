/*
 * Offers one action: after the user confirms in a bottom popup, it deletes every chat conversation
 * held by EMChatManager. A single click listener serves the text row, the back arrow and the
 * popup's confirm button, and the view id picks the action.
 */
package com.peldenix.teacher.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.view.LogoutPopupwindow;
import com.peldenix.teacher.view.TopBar;

public class ClearChatHistoryActivity extends STUBaseActivity {

	private TopBar barClearHistory;
	private TextView txtClearHistory;
	private LogoutPopupwindow mLogoutPopup;

	@Override
	protected void init() {
		setContentView(R.layout.activity_clear_chat_history);
		barClearHistory = (TopBar) finder.find(R.id.bar_clear_history);
		barClearHistory.setMoreVisibility(View.GONE);
		barClearHistory.setCommentVisibility(View.GONE);
		barClearHistory.setTitle(getResources().getString(
				R.string.str_chat_history));
		txtClearHistory = (TextView) finder.find(R.id.txt_clear_history);
	}

	@Override
	protected void setListener() {
		txtClearHistory.setOnClickListener(onclick);
		barClearHistory.setOnClickListener(onclick);
		barClearHistory.findViewById(R.id.img_bar_back).setOnClickListener(
				onclick);
	}

	@Override
	protected void getData() {

	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_clear_history:
				// The popup is built on first use and reused afterwards. Its confirm button is
				// wired to this same listener, so a confirm click arrives as the btn_logout case.
				if (mLogoutPopup == null) {
					mLogoutPopup = new LogoutPopupwindow(
							ClearChatHistoryActivity.this);
					mLogoutPopup.setBtnLogoutText(getResources().getString(
							R.string.str_clear_chat_history));
					mLogoutPopup.setLogoutListener(onclick);
				}
				mLogoutPopup.showAtLocation(txtClearHistory,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.img_bar_back:
				finish();
				break;
			case R.id.btn_logout:
				// Deletes all conversations at once, not only those shown anywhere, then closes
				// the popup.
				EMChatManager.getInstance().deleteAllConversation();
				if (mLogoutPopup != null) {
					mLogoutPopup.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

}
