/*
 * Lets the user set a new password. Two fields must hold equal text accepted by
 * StringUtils.isPassword before the finish button is enabled and recolored. A click hashes the
 * confirmation field with UtilsMD5 and posts it, with the user id and token, to the
 * update-password endpoint; this activity is the OkHttp callback. Replies are matched against that
 * endpoint's URL and JSON code, and the resulting toasts are posted through mHandler. A "200" code
 * closes the screen.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.peldenix.teacher.utils.UtilsMD5;

import java.io.IOException;
import java.lang.reflect.Type;

public class UserPasswordActivity extends BaseActivity implements Callback, View.OnClickListener {
	private ImageView backIV;
	private TextView finishTV;
	private EditText pwdET, pwdAgainET;

	MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpwd);

		application = MyApplication.getApplication();

		/*********************获取控件************************/

		backIV = (ImageView) findViewById(R.id.backIV);
		pwdET  = (EditText) findViewById(R.id.pwdET);
		pwdAgainET = (EditText) findViewById(R.id.pwdAgainET);
		finishTV = (TextView) findViewById(R.id.finishTV);


		setListener();

	}

	protected void setListener() {

		backIV.setOnClickListener(this);
		finishTV.setOnClickListener(this);

		// The button starts disabled; only the text watcher enables it, once the fields match.
		finishTV.setClickable(false);

		// The same watcher is on both fields, so editing either one re-evaluates the button state.
		pwdET.addTextChangedListener(watcher);
		pwdAgainET.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backIV:
				finish();
				break;
			case R.id.finishTV:
				// Touches reach this case only while finishTV is clickable, which the watcher
				// allows only when the fields were equal at the last edit.
				updatePwd();
				break;
			default:
				break;
		}
	}

	private void updatePwd() {
		String pwdMD5 = "";
		try {
			// The second field is hashed. Because the button enables only when both fields are
			// equal, either field yields the same hash.
			pwdMD5 = UtilsMD5.fromString(pwdAgainET.getText().toString(), "utf-8");
		} catch (Exception ignored) {

		}
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", application.getUserInfo().getId())
				.add("pwd", pwdMD5)
				.build();
		// This overload also passes the user's token along with the form.
		OkHttpUtils.simplePost(ServiceHostUtils.updateUsercPwd(), requestBody, this,application.getUserInfo().getToken());
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Runs after each edit of either field, so the button state follows the current text of
		// both.
		@Override
		public void afterTextChanged(Editable s) {

			if (StringUtils.isPassword(pwdET.getText().toString()) && StringUtils.isPassword(pwdET.getText().toString())) {
				// If the fields differ, the button is grayed and disabled. If they are equal, it
				// is enabled and takes the checked color.
				if (!pwdET.getText().toString().equals(pwdAgainET.getText().toString())) {
					finishTV.setTextColor(getResources().getColor(R.color.gray_4));
					finishTV.setClickable(false);
				}else {
					finishTV.setClickable(true);
					finishTV.setTextColor(getResources().getColor(R.color.radio_text_checked));
				}
			}else {
				// Text failing StringUtils.isPassword also grays and disables the button.
				finishTV.setTextColor(getResources().getColor(R.color.gray_4));
				finishTV.setClickable(false);
			}

		}

	};

	/*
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
		// The toast is posted to the UI thread instead of being shown from the network callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.ImageToast(UserPasswordActivity.this,R.mipmap.ic_launcher,"网络异常",Toast.LENGTH_SHORT);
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
			// string() consumes and closes the body, so only the unsuccessful branch closes it by
			// hand.
			String	strData = response.body().string();
			// Only a reply from the password endpoint is parsed.
			if(strUrl.equals(ServiceHostUtils.updateUsercPwd())){
				Type type = new TypeToken<RequestBean>() {}.getType();
				RequestBean data = gson.fromJson(strData, type);
				// Code "200" shows success and finishes. Any other code keeps the screen open and
				// shows a message asking the user to sign in again or check the network.
				if(data.getCode().equals("200")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(UserPasswordActivity.this,"密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(UserPasswordActivity.this,"修改失败，请重新登录或检查网络设置！", Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		} else {
			// Unsuccessful HTTP statuses just close the body, with no message.
			response.body().close();
		}

	}

}
