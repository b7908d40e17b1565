/*
 * Lets the user choose a default school and save it on the server. Tapping the school field opens
 * SearchSchoolActivity for a result, and the returned id and name are kept in SchoolId and
 * SchoolName. Confirm posts the user id and that school id as a form. OkHttp calls onResponse off
 * the main thread, so it posts to mHandler. There, on a reply code of "200", the name and id go
 * into the application's user info, the name is returned under "result", and the screen finishes.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

public class UserDefaultSchoolActivity  extends BaseActivity implements Callback,OnClickListener{
	private TextView chooseSchool,confirm,cannel;
	/**
	 * Zero means no school has been picked on this screen. onCreate resets it, confirm refuses to
	 * post while it is zero, and onActivityResult falls back to zero when the reply lacks
	 * "schoolId".
	 */
	private int SchoolId;
	/**
	 * Null until a pick comes back. On success it is both stored as the default school and
	 * returned to the caller.
	 */
	private String SchoolName;
	MyApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdefaultschool);
		application = MyApplication.getApplication();
		SchoolId = 0;
		cannel = (TextView)findViewById(R.id.cannel);
		confirm = (TextView)findViewById(R.id.confirm);
		chooseSchool = (TextView)findViewById(R.id.chooseSchool);

		setListener();
		getData();
	}


	protected void setListener() {
		confirm.setOnClickListener(this);
		cannel.setOnClickListener(this);
		chooseSchool.setOnClickListener(this);
	}

	protected void getData() {
		// A stored default school is shown as it is, and an empty one shows the placeholder
		// prompt. Neither sets SchoolId, so confirm still asks for a pick.
		chooseSchool.setText(StringUtils.isEmpty(application.getUserInfo().getDefaultSchool())?
				"点击选择":application.getUserInfo().getDefaultSchool());
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cannel:
			finish();
			break;
		case R.id.confirm:
			if(SchoolId!=0){
				RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid",application.getUserInfo().getId())
				.add("schoolid",""+SchoolId)
				.build();
				// onResponse recognises this reply by comparing its request URL with
				// updateUsercSchool(), so both places must produce the same string.
				OkHttpUtils.simplePost(ServiceHostUtils.updateUsercSchool(), requestBody, this);	
			}
			else{
				ToastUtil.TextToast(this, "请选择学校！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.chooseSchool:
			Intent intent = new Intent();
			intent.setClass(this, SearchSchoolActivity.class);
			// Request code 1 is not checked on return, so any RESULT_OK result is taken as the
			// school pick.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			SchoolId = data.getIntExtra("schoolId", 0);
			SchoolName = data.getStringExtra("schoolName");
			chooseSchool.setText(SchoolName);
		}
	}

	private Handler mHandler = new Handler(){	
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
		// OkHttp calls this on its own thread, so the toast is posted to mHandler, which is
		// created on the main thread along with the activity.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.ImageToast(UserDefaultSchoolActivity.this,R.mipmap.ic_launcher , "网络异常", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			final String strData = response.body().string();
			if(strUrl.equals(ServiceHostUtils.updateUsercSchool())){
				Type type = new TypeToken<RequestBean>(){}.getType();
				final RequestBean data = gson.fromJson(strData, type);
				// Any other code ends here silently: no toast, nothing stored, and the screen
				// stays open.
				if (data.getCode().equals("200")) {
					mHandler.post(new Runnable() {					
						@Override
						public void run() {
							application.getUserInfo().setDefaultSchool(SchoolName);
							application.getUserInfo().setDefaultSchoolId(String.valueOf(SchoolId));
							application.setUserInfo(application.getUserInfo());
							Toast.makeText(UserDefaultSchoolActivity.this, "学校修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// UserInfoActivity reads this "result" string to update its school
							// row.
							intent.putExtra("result", SchoolName);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}
		} else {
			// A non-success HTTP status only closes the body, and the user gets no message.
			response.body().close();
		}
	}



}
