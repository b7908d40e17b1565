/*
 * Shows one contact's details, all read from the Intent extras: avatar, name, phone, class,
 * nickname and a row of grade icons. From here the user can open a chat with that contact or place
 * a phone call. The grade number is split into base-4 digits, and each digit becomes that many
 * icons of one kind.
 */
package com.peldenix.teacher.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.view.CircleImageView;

public class ContactsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView contacts_detail_back;

	private CircleImageView img_user_headimg;

	private TextView txt_userName, txt_userTelPhone, txt_userClass,
			txtNickName;

	private LinearLayout layUserGrade;

	private Button btn_sendMessage, btn_call;

	private Intent intent = null;

	/**
	 * These empty defaults only stay if there is no Intent; otherwise every field takes whatever
	 * the extra holds, which can be null.
	 */
	private String userHeadUrl = "";
	private String userId = "";
	private String userName = "";
	private String userTelPhone = "";
	private String userNickName = "";
	private String userGrade = "";
	private String userClass = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_detail);

		intent = getIntent();
		if (intent != null) {

			userHeadUrl = intent.getStringExtra("userHeadUrl");
			userId = intent.getStringExtra("userId");
			userName = intent.getStringExtra("userName");
			userTelPhone = intent.getStringExtra("userTelPhone");
			userNickName = intent.getStringExtra("userNickName");
			userGrade = intent.getStringExtra("userGrade");
			userClass = intent.getStringExtra("userClass");
		}

		initView();

		setListener();
	}

	private void initView() {
		contacts_detail_back = (ImageView) findViewById(R.id.contacts_detail_back);

		img_user_headimg = (CircleImageView) findViewById(R.id.img_user_headimg);

		txt_userName = (TextView) findViewById(R.id.txt_userName);

		txt_userTelPhone = (TextView) findViewById(R.id.txt_userTelPhone);

		txt_userClass = (TextView) findViewById(R.id.txt_userClass);

		btn_call = (Button) findViewById(R.id.btn_call);

		txtNickName = (TextView) findViewById(R.id.txtNickName);

		btn_sendMessage = (Button) findViewById(R.id.btn_sendMessage);

		layUserGrade = (LinearLayout) findViewById(R.id.layUserGrade);

		// userGrade must be a decimal integer string, or parseInt throws and onCreate fails.
		int intGrade = Integer.parseInt(userGrade);

		// The grade is split into counts of 64s, 16s, 4s and 1s. For example, 77 gives 1 universe,
		// 0 sun, 3 moon and 1 star, which is 5 icons. Only universe can be larger than 3.
		int universe = intGrade / 64;
		int sun = (intGrade % 64) / 16;
		int moon = (intGrade % 16) / 4;
		int star = intGrade % 4;
		// From here on, intGrade holds the total number of icons to draw.
		intGrade = universe + sun + moon + star;
		// Clears anything already in the layout, so only the computed icons show.
		layUserGrade.removeAllViews();

		// Icons are drawn from highest rank to lowest: every universe first, then suns, then
		// moons, then stars.
		for (int i = 0; i < intGrade; i++) {

			ImageView imgGradeLevel = new ImageView(this);
			if (i < universe) {
				imgGradeLevel.setImageResource(R.mipmap.icon_level_universe);
			} else if (i < universe + sun) {
				imgGradeLevel.setImageResource(R.mipmap.icon_level_sun);
			} else if (i < universe + sun + moon) {

				imgGradeLevel.setImageResource(R.mipmap.icon_level_moon);
			} else {
				imgGradeLevel.setImageResource(R.mipmap.icon_level_star);
			}

			layUserGrade.addView(imgGradeLevel,
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		ImageLoaderUtils.displayFromHttp(userHeadUrl, img_user_headimg);

		txt_userName.setText(userName);

		txt_userTelPhone.setText(userTelPhone);

		txt_userClass.setText(userClass);

		txtNickName.setText(userNickName);

	}

	private void setListener() {

		contacts_detail_back.setOnClickListener(this);
		btn_sendMessage.setOnClickListener(this);
		btn_call.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.contacts_detail_back:
			ContactsDetailActivity.this.onBackPressed();
			break;
		case R.id.btn_sendMessage:
			// Compares the contact's id with the logged-in chat user, so the user cannot open a
			// chat with themselves.
			if (userId.equals(EMChatManager.getInstance().getCurrentUser())) {
				Toast.makeText(this, R.string.Cant_chat_with_yourself,
						Toast.LENGTH_SHORT).show();
			} else {

				// 进入聊天页面
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", userId);
				ContactsDetailActivity.this.startActivity(intent);

			}
			break;
		case R.id.btn_call:
			// ACTION_CALL dials at once. It is only started when CALL_PHONE is already granted;
			// otherwise the tap does nothing.
			Intent call_phone_intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + userTelPhone));
			if (ActivityCompat.checkSelfPermission(ContactsDetailActivity.this,
					Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				ContactsDetailActivity.this.startActivity(call_phone_intent);
			}
			break;

		}

	}

}
