/*
 * Shows the user's profile fields from the application's user info and opens a separate editor
 * screen for each one. Every editable row except the phone starts its editor for a result under
 * its own request code. onActivityResult writes the "result" string returned under that code into
 * the matching row. The head picture is instead reread from user info, both there and in onResume,
 * because the icon editor stores the new URL there. The phone row opens BindPhoneActivity and
 * closes this screen.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.view.InfoHeadItem;
import com.peldenix.teacher.view.InfoTextItem;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Request codes for the editors. Each must stay unique so that the editor launched in onClick
	 * pairs with the row updated in onActivityResult.
	 */
	public static final int RESULTEMAILCODE = 1;
	public static final int RESULTSEXCODE = 2;
	public static final int RESULTNAMECODE = 3;
	public static final int RESULTDEFAULTSCHOOLCODE = 4;
	public static final int RESULTDEFAULTHEADCODE = 5;
	private View barUserInfo;
	private ImageView imgBarBack, imgBarShare;
	private TextView txtBarTitle, txtBarComment;

	private InfoTextItem infoNickName, infoPhone, infoSex, infoEmail,
			infoSchool;
	private InfoHeadItem infoHead;
	private MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// 标题栏
		barUserInfo = findViewById(R.id.barUserInfo);
		imgBarBack = (ImageView) barUserInfo.findViewById(R.id.imgBarBack);
		txtBarTitle = (TextView) barUserInfo.findViewById(R.id.txtBarTitle);
		txtBarTitle.setText("个人资料");
		txtBarComment = (TextView) barUserInfo.findViewById(R.id.txtBarComment);
		txtBarComment.setVisibility(View.GONE);
		imgBarShare = (ImageView) barUserInfo.findViewById(R.id.imgBarShare);
		imgBarShare.setVisibility(View.GONE);

		// 用户属性项
		myApp = MyApplication.getApplication();
		infoPhone = (InfoTextItem) findViewById(R.id.infoPhone);
		infoPhone.setAttributeText("手机");
		infoHead = (InfoHeadItem) findViewById(R.id.infoHead);
		infoHead.setAttributeText("头像");
		infoNickName = (InfoTextItem) findViewById(R.id.infoNickName);
		infoNickName.setAttributeText("姓名");
		infoSex = (InfoTextItem) findViewById(R.id.infoSex);
		infoSex.setAttributeText("性别");
		infoEmail = (InfoTextItem) findViewById(R.id.infoEmail);
		infoEmail.setAttributeText("邮箱");
		infoSchool = (InfoTextItem) findViewById(R.id.infoSchool);
		infoSchool.setAttributeText("学校");
		initData();
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// With no user info, the rows keep their layout values.
		if (myApp.getUserInfo() != null) {
			infoPhone.setValueText(myApp.getUserInfo().getTelePhone());
			infoHead.setUserIcon(myApp.getUserInfo().getHeadUrl());
			// A null or empty nickname falls back to the phone number, so a user without a name
			// sees their phone number in the name row.
			if (myApp.getUserInfo().getNickName() != null
					&& !myApp.getUserInfo().getNickName().equals("")) {
				infoNickName.setValueText(myApp.getUserInfo().getNickName());
			} else {
				infoNickName.setValueText(myApp.getUserInfo().getTelePhone());
			}
			infoSex.setValueText(myApp.getUserInfo().getSex());
			infoEmail.setValueText(myApp.getUserInfo().geteMailAddress());
			infoSchool.setValueText(myApp.getUserInfo().getDefaultSchool());
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		imgBarBack.setOnClickListener(onClick);
		infoHead.setOnClickListener(onClick);
		infoNickName.setOnClickListener(onClick);
		infoSex.setOnClickListener(onClick);
		infoEmail.setOnClickListener(onClick);
		infoSchool.setOnClickListener(onClick);
		infoPhone.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.infoPhone:
				startActivity(new Intent(UserInfoActivity.this, BindPhoneActivity.class));
				// Finishing here means that backing out of the bind screen does not return to this
				// one.
				finish();
				break;
			case R.id.infoHead:
				// The new picture is picked up from user info in onResume when this screen comes
				// back to the front.
				startActivityForResult(new Intent(UserInfoActivity.this,
						UserIconActivity.class), RESULTDEFAULTHEADCODE);
				break;
			case R.id.infoNickName:
				startActivityForResult(new Intent(UserInfoActivity.this,
						UserNameActivity.class), RESULTNAMECODE);
				break;
			case R.id.infoSex:
				startActivityForResult(new Intent(UserInfoActivity.this,
						UserSexActivity.class), RESULTSEXCODE);
				break;
			case R.id.infoEmail:
				startActivityForResult(new Intent(UserInfoActivity.this,
						UserEmailActivity.class), RESULTEMAILCODE);
				break;
			case R.id.infoSchool:
				startActivityForResult(new Intent(UserInfoActivity.this,
						UserDefaultSchoolActivity.class), RESULTDEFAULTSCHOOLCODE);
				break;
			case R.id.imgBarBack:
				UserInfoActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		//从修改头像界面回来，头像编辑成功后用户信息中已是新的头像URL
		if (myApp.getUserInfo() != null) {
			// getHeadUrl() must not be null here. An empty URL keeps the picture already shown.
			if (!myApp.getUserInfo().getHeadUrl().equals("")) {
				infoHead.setUserIcon(myApp.getUserInfo().getHeadUrl());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String result;
		switch (requestCode) {
		case RESULTEMAILCODE:
			// Back or cancel in an editor gives RESULT_CANCELED, which leaves the row unchanged.
			if (resultCode == RESULT_OK) {
				// Editors return the new value as a string extra under "result", as
				// UserEmailActivity and UserDefaultSchoolActivity do.
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
				infoEmail.setValueText(result);
			}
			break;
		case RESULTSEXCODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
				infoSex.setValueText(result);
			}
			break;
		case RESULTNAMECODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
				infoNickName.setValueText(result);
			}
			break;
		case RESULTDEFAULTSCHOOLCODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
				infoSchool.setValueText(result);
			}
			break;
			
		case RESULTDEFAULTHEADCODE:
			if(resultCode == RESULT_OK){
				// Rereads the URL stored by the icon editor rather than anything in the returned
				// Intent.
				infoHead.setUserIcon(myApp.getUserInfo().getHeadUrl());
			}
			break;
		default:
			break;
		}
	}

}
