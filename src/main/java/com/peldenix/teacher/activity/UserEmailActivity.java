/*
 * Lets the user enter a new email address and save it on the server. Save first runs isvalidate,
 * which rejects empty text and then anything checkEmail's pattern refuses. Only then does
 * changeEmail post the user id and the trimmed address. OkHttp calls onResponse off the main
 * thread, so it posts to mHandler; on a reply code of "200" the field's trimmed text is written
 * into the application's user info, returned under "result", and the screen finishes.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserEmailActivity extends BaseActivity implements Callback {
	private EditText et_email;
	private TextView txt_email_cancle;
	private TextView txt_email_save;
	private ImageView img_email_clear;
	MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useremail);
		application = MyApplication.getApplication();
		et_email = (EditText) findViewById(R.id.et_email);

		txt_email_cancle = (TextView) findViewById(R.id.txt_email_cancle);
		txt_email_save = (TextView) findViewById(R.id.txt_email_save);
		img_email_clear = (ImageView)findViewById(R.id.img_email_clear);

		setListener();
		getData();
	}
	
	/**
	 * One listener serves the cancel, save and clear views, dispatching on the view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_email_cancle:
				finish();
				break;
			case R.id.txt_email_save:
				if (isvalidate()) {
					// The caller gets the new email only after the server reply confirms the
					// change.
					changeEmail(et_email.getText().toString().trim());
				}
				break;
			case R.id.img_email_clear:
				// Clearing only empties the field; nothing is sent.
				et_email.setText(null);
				break;
			default:
				break;
			}
		}
	};

	protected void setListener() {
		txt_email_cancle.setOnClickListener(onClick);
		txt_email_save.setOnClickListener(onClick);
		img_email_clear.setOnClickListener(onClick);
	}

	/**
	 * Left empty, so the field opens blank instead of showing the current address.
	 */
	protected void getData() {
		
	}

	private void changeEmail(String eMailAddress){
		RequestBody requestBody = new FormEncodingBuilder()
		.add("appuserid",application.getUserInfo().getId())
		.add("eMailAddress",eMailAddress)
		.build();
		// onResponse recognises the reply by comparing its request URL with updateUserEmail(), so
		// both calls must yield the same string.
		OkHttpUtils.simplePost(ServiceHostUtils.updateUserEmail(), requestBody, this);
	}

	/**
	 * Returns true only for non-empty trimmed text that passes checkEmail. Each failure shows its
	 * own toast and returns false, so save goes no further.
	 */
	private boolean isvalidate() {
		boolean r = false;
		String userName = et_email.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			ToastUtil.TextToast(this, "邮箱不能为空",
					Toast.LENGTH_SHORT);
		} else if (!checkEmail(userName)) {
			ToastUtil.TextToast(this, "邮箱格式有误",
					Toast.LENGTH_SHORT);
		} else {
			r = true;
		}

		return r;
	}


	public static boolean checkEmail(String email) {  
		boolean flag = false;  
		try {  
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";  
			Pattern regex = Pattern.compile(check);  
			Matcher matcher = regex.matcher(email);  
			flag = matcher.matches();  
		} catch (Exception e) {  
			flag = false;  
		}  
		return flag;  
	}  

	/**
	 * Created with the activity on the main thread and only used to post runnables there;
	 * handleMessage ignores every message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	@Override
	public void onFailure(Request request, IOException e) {
		// Runs on OkHttp's thread, so the toast is posted to the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.ImageToast(UserEmailActivity.this, R.mipmap.ic_launcher, "网络异常",
						Toast.LENGTH_SHORT);
			}
		});
	}
	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			final String strData = response.body().string();
			if (strUrl.equals(ServiceHostUtils.updateUserEmail())) {
				Type type = new TypeToken<RequestBean>() {
				}.getType();
				final RequestBean data = gson.fromJson(strData, type);
				// Any other code ends silently: no toast, nothing stored, and the screen stays
				// open.
				if (data.getCode().equals("200")) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The stored and returned address is read again from the field at
							// reply time.
							application.getUserInfo().seteMailAddress(et_email.getText().toString().trim());
							application.setUserInfo(application.getUserInfo());
							Toast.makeText(UserEmailActivity.this, "邮箱修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// UserInfoActivity reads this "result" string to update its email row.
							intent.putExtra("result", et_email.getText().toString().trim());
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}
		} else {
			// A non-success status only closes the body, with no message to the user.
			response.body().close();
		}
	}
	
	

}
