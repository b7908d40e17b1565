/*
 * Creates a chat group in two steps: a click on the add-contact text checks the trimmed group name
 * and opens GroupPickContactsActivity with it, and a RESULT_OK return from that screen makes
 * onActivityResult show a progress dialog and create the group on a new thread. That thread reads
 * the name again from the field, the description from the introduction field, and the members from
 * the returned "newmembers" array. Success and failure both go back to the UI thread to dismiss
 * the dialog. Success sets RESULT_OK and finishes; failure shows a toast with the error text.
 */
package com.peldenix.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.utils.ToastUtil;

/*
 * 创建群 Activity
 */
public class NewGroupActivity extends STUBaseActivity {
	private EditText groupNameEditText;
	private ProgressDialog progressDialog;
	private EditText introductionEditText;
	private TextView addContactTV;

	@Override
	protected void init() {
		setContentView(R.layout.activity_new_group);
		groupNameEditText = (EditText) finder.find(R.id.edit_group_name);
		introductionEditText = (EditText) finder
				.find(R.id.edit_group_introduction);
		addContactTV = (TextView) finder.find(R.id.addContactTV);
	}

	@Override
	protected void setListener() {
		addContactTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = groupNameEditText.getText().toString().trim();
				// Checks the trimmed text, so a name of only spaces is rejected here.
				if (TextUtils.isEmpty(groupName)) {
					ToastUtil.ImageToast(
							mContext,
							R.drawable.ic_launcher,
							getResources().getString(
									R.string.Group_name_cannot_be_empty),
							Toast.LENGTH_SHORT);
				} else {
					// 进入选人页面
					Intent intent = new Intent(mContext,
							GroupPickContactsActivity.class).putExtra(
							"groupName", groupName);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String creatingMessage = getResources().getString(
				R.string.Is_to_create_a_group_chat);
		final String failedMessage = getResources().getString(
				R.string.Failed_to_create_groups);
		if (resultCode == RESULT_OK) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(creatingMessage);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					String groupName = groupNameEditText.getText().toString()
							.trim();
					String desc = introductionEditText.getText().toString();
					// getStringArrayExtra gives null when the picker set no "newmembers" extra,
					// and that null is passed on as the member list.
					String[] members = data.getStringArrayExtra("newmembers");
					// The group call blocks, which is why it runs off the UI thread; a thrown
					// EaseMobException takes the toast path and leaves the screen open.
					try {
						EMGroupManager.getInstance().createPublicGroup(
								groupName, desc, members, true, 200);
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								// setResult comes before finish so the activity that opened this
								// one receives RESULT_OK.
								setResult(RESULT_OK);
								finish();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								// The error text is appended straight after failedMessage, with no
								// separator added here.
								Toast.makeText(NewGroupActivity.this, failedMessage + e.getLocalizedMessage(), Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Closes the screen without setting a result, so the caller sees the default canceled result.
	 */
	public void back(View view) {
		finish();
	}
}
