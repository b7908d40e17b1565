/*
 * One step of a send-work flow. It takes a SendWorkBean from the "sendBean" extra, shows its
 * receiver group's school and group names, and collects a class name and an author. Next requires
 * an author, copies the fields into the bean and starts WorkGroupTypeActivity with it for a
 * result. Back returns the bean with RESULT_CANCELED. If the next screen returns RESULT_OK, this
 * one finishes with RESULT_OK too; if it cancels with data, its bean replaces the local one.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.SendWorkBean;
import com.peldenix.teacher.view.MyToast;

public class WorkAuthorActivity extends BaseActivity {
	private TextView txtWorkAuthorBack, txtWorkAuthorNext;
	private TextView txtWorkSchool;
	private EditText edtWorkClassName, edtWorkAuthor;
	private SendWorkBean sendWorkBean;
	/**
	 * Request code checked in onActivityResult to recognise the WorkGroupTypeActivity result.
	 */
	private final int SendWorkRequest = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_work_author);

		txtWorkAuthorBack = (TextView) findViewById(R.id.txtWorkAuthorBack);
		txtWorkAuthorBack.setOnClickListener(onClick);
		txtWorkAuthorNext = (TextView) findViewById(R.id.txtWorkAuthorNext);
		txtWorkAuthorNext.setOnClickListener(onClick);
		txtWorkSchool = (TextView) findViewById(R.id.txtWorkSchool);
		edtWorkClassName = (EditText) findViewById(R.id.edtWorkClassName);
		edtWorkAuthor = (EditText) findViewById(R.id.edtWorkAuthor);

		// The launching intent must carry the bean, since its receiver group is read just below.
		sendWorkBean = getIntent().getParcelableExtra("sendBean");

		txtWorkSchool.setText(sendWorkBean.getReceiverGroup().getShcoolName());
		// The group name is only a hint, so an empty field leaves the bean's class name unchanged
		// on Next.
		edtWorkClassName.setHint(sendWorkBean.getReceiverGroup().getName());
		// Restores an author entered earlier when the bean comes back into this screen.
		if (sendWorkBean.getAuthor() != null){
			edtWorkAuthor.setText(sendWorkBean.getAuthor());
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Returning the bean lets the previous screen keep the edits made here.
		intent.putExtra("sendBean", sendWorkBean);
		setResult(RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txtWorkAuthorBack:
				Intent intent = new Intent();
				intent.putExtra("sendBean", sendWorkBean);
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.txtWorkAuthorNext:
				if (checkedInput()){
					// An empty class-name field keeps whatever class name the bean already holds.
					if(!edtWorkClassName.getText().toString().equals("")){
						sendWorkBean.setClassName(edtWorkClassName.getText()
								.toString());
					}
					sendWorkBean.setAuthor(edtWorkAuthor.getText().toString());
					Intent sendwork = new Intent(WorkAuthorActivity.this,WorkGroupTypeActivity.class);
					sendwork.putExtra("sendBean", sendWorkBean);
					// The bean comes back, with any downstream edits, through onActivityResult.
					startActivityForResult(sendwork, SendWorkRequest);
				}
				break;
			}
		}
	};

	private boolean checkedInput() {
		boolean isRight = false;
		// Only an exactly empty author is rejected; the text is not trimmed.
		if (edtWorkAuthor.getText().toString().equals("")) {
			MyToast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
		} else {
			isRight = true;
		}
		return isRight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (SendWorkRequest == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Success downstream also closes this screen with RESULT_OK, without data.
				setResult(Activity.RESULT_OK);
				finish();
			} else if (resultCode == Activity.RESULT_CANCELED && data != null) {
				// Adopts the bean as edited downstream, so going forward again keeps those
				// changes.
				sendWorkBean = data.getParcelableExtra("sendBean");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
