/*
 * Shows the phone number of the signed-in user held by MyApplication, or a sign-in toast if there
 * is none. The change button opens ChangePhoneActivity and finishes this screen, so going back
 * from there skips it.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.view.TopBar;

/**
 * 手机绑定修改界面
 */
public class BindPhoneActivity extends BaseActivity{
	
	private TopBar barBindPhone;
	private TextView txtPhoneNumber;
	private Button  btn_change_phone;
	MyApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);

		application = MyApplication.getApplication();
		
		barBindPhone = (TopBar) findViewById(R.id.bar_bind_phone);
		//隐藏右侧按钮
		barBindPhone.setMoreVisibility(View.GONE);
		//隐藏评论按钮
		barBindPhone.setCommentVisibility(View.GONE);
		//设置title为“手机绑定”
		barBindPhone.setTitle("手机绑定");
		
		txtPhoneNumber = (TextView) findViewById(R.id.txt_phone_number);
		btn_change_phone = (Button) findViewById(R.id.btn_change_phone);
		
		getData();
	}
	
	protected void getData() {
		// With no user, the number field keeps whatever the layout gave it, and the listeners are
		// still attached below.
		if (application.getUserInfo() != null) {
			txtPhoneNumber.setText(application.getUserInfo().getTelePhone());
		}else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
		}
		
		barBindPhone.findViewById(R.id.img_bar_back).setOnClickListener(onclick);//返回键
		// Calling findViewById on the button returns the button itself, since a view matches its
		// own id.
		btn_change_phone.findViewById(R.id.btn_change_phone).setOnClickListener(onclick);//修改手机
	}
	/**
	 * 监听器
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 返回
			case R.id.img_bar_back:
				BindPhoneActivity.this.finish();
				break;
			// 修改手机
			case R.id.btn_change_phone:
				Intent intentBindPhone = new Intent(BindPhoneActivity.this, ChangePhoneActivity.class);
				startActivity(intentBindPhone);
				BindPhoneActivity.this.finish();
				break;

			}
		}

	};

}
