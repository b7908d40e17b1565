/*
 * Lets the signed-in user change their nickname. The edit button validates the trimmed text field,
 * then posts it with the user's id as a form to the update-username endpoint, passing this
 * activity as the OkHttp callback. Both outcomes are posted through mHandler before any view or
 * toast is touched. When the JSON code is "200", the shared user info in the application is
 * updated, the new name goes back to the caller as the "result" extra with RESULT_OK, and the
 * screen closes.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;

public class UserNameActivity extends BaseActivity implements Callback {

	/**
	 * Application object that holds the current user info. It is read for the user id when
	 * building the request and written after a successful change.
	 */
	MyApplication application;
	/******************控件******************************/
	private TextView txt_name_cancle, txt_name_edit;
	private EditText et_name;
	private ImageView img_clear_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username);

		application = MyApplication.getApplication();

		/***********************控件分类****************************************/

		txt_name_cancle = (TextView) findViewById(R.id.txt_name_cancle);
		txt_name_edit = (TextView) findViewById(R.id.txt_name_edit);
		et_name = (EditText) findViewById(R.id.et_name);
		img_clear_name = (ImageView) findViewById(R.id.img_clear_name);

		// Must run after the views are looked up above, because setListener registers listeners on
		// those fields.
		setListener();
		getData();
	}

	protected void setListener() {
		txt_name_cancle.setOnClickListener(onClick);
		txt_name_edit.setOnClickListener(onClick);
		img_clear_name.setOnClickListener(onClick);
	}

	/********************网络请求****************************/
	private void changeName(String nickName) {
		// The form carries the current user's id and the already trimmed nickname. The reply
		// arrives in onFailure or onResponse of this class, because it passes itself as the
		// Callback.
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", application.getUserInfo().getId())
				.add("nickName", nickName)
				.build();
		OkHttpUtils.simplePost(ServiceHostUtils.updateUsername(), requestBody, this);
	}
	protected void getData() {
	}

	/***************************点击事件********************************/
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_name_edit:
				// A request is sent only for non-empty trimmed text; otherwise isvalidate has
				// already shown a toast.
				if (isvalidate()) {
					changeName(et_name.getText().toString().trim());
				}
				break;
			case R.id.txt_name_cancle:
				finish();
				break;
			case R.id.img_clear_name:
				// Only empties the field; no request is sent.
				et_name.setText(null);
				break;
			}
		}
	};

	/*******************验证*********************************************/
	private boolean isvalidate() {
		// Starts false, so empty input falls through to the toast and returns false. Example: "  "
		// trims to "" and is rejected.
		boolean validate = false;
		String userName = et_name.getText().toString().trim();


		if (StringUtils.isEmpty(userName)) {
			ToastUtil.TextToast(UserNameActivity.this, "昵称不能为空",
					Toast.LENGTH_SHORT);
		} else {
			validate = true;
			// Recolors the edit button with a fixed ARGB value once input passes, before the
			// request goes out.
			txt_name_edit.setTextColor(0xfff87b3d);
		}

		return validate;
	}

	/*
	 * UI线程中进行处理
	 */
	private Handler mHandler = new Handler() {
		// No message is handled; the Handler serves only to run posted Runnables on the main
		// thread that constructs the activity.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		};
	};
	/**
	 * 请求失败回调函数
	 */
	@Override
	public void onFailure(Request request, IOException e) {
		// The network error toast is posted to the UI thread rather than shown from the callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.ImageToast(UserNameActivity.this,R.mipmap.ic_launcher,"网络异常",Toast.LENGTH_SHORT);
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
			// Comparing the request URL with the update endpoint means only a reply to the
			// nickname update is parsed.
			String strUrl = response.request().httpUrl().toString();
			// string() reads and closes the body, so only the unsuccessful branch closes it
			// explicitly.
			String	strData = response.body().string();
			if(strUrl.equals(ServiceHostUtils.updateUsername())){
				Type type = new TypeToken<RequestBean>() {}.getType();
				RequestBean data = gson.fromJson(strData, type);
				// Any other code leaves the screen open with no message.
				if(data.getCode().equals("200")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The field is read again when the reply arrives, so the saved and
							// returned name is whatever the field holds at that moment.
							application.getUserInfo().setNickName(et_name.getText().toString().trim());
							// Hands the same, now modified, user-info object back to setUserInfo
							// so the application stores it.
							application.setUserInfo(application.getUserInfo());
							Toast.makeText(UserNameActivity.this,"昵称修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("result", et_name.getText().toString().trim());
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}
		} else {
			// Unsuccessful HTTP statuses get no user message; the body is only closed.
			response.body().close();
		}

	}

}
