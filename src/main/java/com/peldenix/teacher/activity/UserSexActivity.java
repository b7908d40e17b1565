/*
 * Lets the user pick male or female with two check boxes. Any check-state change on either box
 * records the choice in flag, sends that sex to the update-sex endpoint at once and hides the
 * other box. This activity is the OkHttp callback, and replies are matched against the endpoint
 * URL and JSON code. On "200", flag is turned back into the sex string, stored in the shared user
 * info and returned as the "result" extra with RESULT_OK, and the activity finishes.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;

public class UserSexActivity extends BaseActivity implements Callback {

	MyApplication application;
	/**
	 * 1 means male and 0 means female, with 1 as the default. It is set before the request and
	 * read when the success reply arrives to pick the string that is saved and returned.
	 */
	int flag = 1;
	/******************控件******************************/
	private ImageView img_sex_back;
	private CheckBox cb_usersex_male, cb_usersex_female;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersex);

		application = MyApplication.getApplication();

		/********************************控件分类******************************************/
		img_sex_back = (ImageView) findViewById(R.id.img_sex_back);
		cb_usersex_male = (CheckBox) findViewById(R.id.cb_usersex_male);
		cb_usersex_female = (CheckBox) findViewById(R.id.cb_usersex_female);

		setListener();
		getData();

	}

	/**
	 * 监听事件
	 */
	protected void setListener() {

		// The back image closes the screen without setting a result.
		img_sex_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cb_usersex_male.setOnCheckedChangeListener(onClick);
		cb_usersex_female.setOnCheckedChangeListener(onClick);

	}

	protected void getData() {

	}

	/********************网络请求****************************/
	private void changeSex(String sex) {
		// The form carries the user id and the sex string.
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", application.getUserInfo().getId())
				.add("sex", sex)
				.build();
		OkHttpUtils.simplePost(ServiceHostUtils.updateUserSex(), requestBody, this);
	}

	/*
	 * 设置点击事件
	 */
	private CompoundButton.OnCheckedChangeListener onClick = new CompoundButton.OnCheckedChangeListener() {

		// isChecked is not read, so any state change of a box sends that box's own sex.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.cb_usersex_male:
					// 隐藏对方
					flag = 1;
					changeSex("男");
					// Hiding the other box leaves a single option visible after the first choice.
					cb_usersex_female.setVisibility(View.GONE);
					break;
				case R.id.cb_usersex_female:
					// 隐藏对方
					flag = 0;
					changeSex("女");
					cb_usersex_male.setVisibility(View.GONE);
					break;
			}
		}
	};


	/**
	 * UI线程中进行处理
	 */
	private Handler mHandler = new Handler() {
		// No message is handled; the Handler only runs posted Runnables on the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		};
	};

	@Override
	public void onFailure(Request request, IOException e) {
		// The toast is posted to the UI thread rather than shown from the callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.ImageToast(UserSexActivity.this,R.mipmap.ic_launcher,"网络异常",Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 请求成功回调函数
	 */
	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			// string() reads and closes the body, so only the failure branch closes it explicitly.
			String	strData = response.body().string();
			if(strUrl.equals(ServiceHostUtils.updateUserSex())){
				Type type = new TypeToken<RequestBean>() {}.getType();
				RequestBean data = gson.fromJson(strData, type);
				if(data.getCode().equals("200")){
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The value comes from flag, not from the request, so the last box
							// touched decides what is saved.
							application.getUserInfo().setSex(flag==1? "男":"女");
							application.setUserInfo(application.getUserInfo());
							Toast.makeText(UserSexActivity.this,"性别修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("result", flag == 1 ? "男" : "女");
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}
		} else {
			// Unsuccessful HTTP statuses close the body and show nothing.
			response.body().close();
		}

	}

}
