/*
 * A phone-number sign-in screen with three modes held in loginStatus: password login,
 * verification-code login, and setting a new password after a code login. onClick checks the
 * fields and posts form requests through OkHttpUtils, with the activity itself as the callback.
 * onResponse picks the reply by comparing the request URL with the ServiceHostUtils endpoints,
 * parses it with Gson and hands it to mHandler as a message. The handler updates the widgets,
 * stores the user in MyApplication and calls loginHuanXin. It then finishes with RESULT_OK, first
 * opening ChooseSchoolActivity when the user has no default school. A background thread counts
 * curSeconds down so the handler can redraw the code button once a second.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUHelper;
import com.peldenix.teacher.beans.UserInfoBean;
import com.peldenix.teacher.db.STUDBManager;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		com.squareup.okhttp.Callback {

	private ImageView imgLoginBack;
	private ImageView imgLoginClose;
	private EditText edtLoginPhoneNumber;
	private EditText edtLoginPassword;
	private TextView txtLoginHint;
	private TextView txtLoginCode;
	private Button btnLogin;
	private View layActive;
	private TextView txtFirstActivate;
	private TextView txtLoginLicense;
	private TextView txtLoginChange;
	/**
	 * Current screen mode. changeStatusView reads it to set up the shared widgets, and onClick
	 * reads it to choose which request btnLogin sends; it starts at normel.
	 */
	private LoginStatus loginStatus = LoginStatus.normel;
	private final int PwdLoginMsg = 0x10; // 表示密码登陆的消息
	private final int CodeLoginMsg = 0x11;// 表示验证码登陆的消息
	private final int WaitCodeMsg = 0x12;// 表示重新获取验证码的消息
	/**
	 * Each of these four values is the what code of a message to mHandler; ChangePwdMsg carries
	 * the password-change reply.
	 */
	private final int ChangePwdMsg = 0x13;
	private MyApplication myApp;
	/**
	 * Seconds left on the code countdown. The code button resets it to 60, the countdown thread
	 * decrements it, and a successful code login sets it to 0 so the thread's loop stops.
	 */
	private int curSeconds = 60;
	/**
	 * The code typed in code-login mode, kept so changePwd can send it again with the new
	 * password.
	 */
	private String strCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		imgLoginBack = (ImageView) findViewById(R.id.imgLoginBack);
		imgLoginClose = (ImageView) findViewById(R.id.imgLoginClose);
		edtLoginPhoneNumber = (EditText) findViewById(R.id.edtLoginPhoneNumber);
		edtLoginPassword = (EditText) findViewById(R.id.edtLoginPassword);
		txtLoginHint = (TextView) findViewById(R.id.txtLoginHint);
		txtLoginCode = (TextView) findViewById(R.id.txtLoginCode);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		layActive = findViewById(R.id.layActive);
		txtFirstActivate = (TextView) findViewById(R.id.txtFirstActivate);
		txtLoginLicense = (TextView) findViewById(R.id.txtLoginLicense);
		txtLoginChange = (TextView) findViewById(R.id.txtLoginChange);
		myApp = MyApplication.getApplication();
		// Must follow every findViewById call, because it sets up those widgets for the starting
		// mode.
		changeStatusView();
		initListener();
	}

	/** 初始化监听事件 */
	private void initListener() {
		imgLoginBack.setOnClickListener(this);
		txtFirstActivate.setOnClickListener(this);
		txtLoginChange.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		imgLoginClose.setOnClickListener(this);
		txtLoginCode.setOnClickListener(this);
	}

	/** 更改视图状态 */
	private void changeStatusView() {
		// The same two EditTexts serve every mode. In password mode the phone field becomes the
		// new-password field and the second field becomes the confirmation. Each branch clears
		// text so input does not carry across modes.
		if (loginStatus == LoginStatus.authenticode) {
			edtLoginPassword.setText("");
			edtLoginPhoneNumber.setTextColor(Color.parseColor("#f87b3d"));
			edtLoginPassword.setHint("验证码");
			edtLoginPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtLoginCode.setVisibility(View.VISIBLE);
			layActive.setVisibility(View.INVISIBLE);
			imgLoginClose.setVisibility(View.INVISIBLE);
			imgLoginBack.setVisibility(View.VISIBLE);
			// The cast holds only while btnLogin's parent is a LinearLayout; code mode gives it a
			// 50dp top margin, while normal mode uses 30dp top and 20dp bottom.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnLogin.getLayoutParams();
			lp.setMargins(0, MeasureUtil.dip2px(this, 50), 0, 0);
			btnLogin.setLayoutParams(lp);
			btnLogin.setText("确认");
		} else if (loginStatus == LoginStatus.password) {
			txtLoginCode.setVisibility(View.GONE);
			imgLoginClose.setVisibility(View.VISIBLE);
			imgLoginBack.setVisibility(View.INVISIBLE);
			// setFilters replaces whatever filters the field had, so in this mode the field
			// accepts up to 50 characters.
			edtLoginPhoneNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					50) });
			edtLoginPhoneNumber.setText("");
			edtLoginPhoneNumber.setHint("密码");
			edtLoginPhoneNumber.setTextColor(Color.BLACK);
			edtLoginPhoneNumber
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edtLoginPhoneNumber.setCompoundDrawables(null, null, null, null);
			edtLoginPassword.setText("");
			edtLoginPassword.setHint("再次输入");
			edtLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edtLoginPassword.setCompoundDrawables(null, null, null, null);
			btnLogin.setText("确认");
		} else {
			edtLoginPassword.setText("");
			edtLoginPhoneNumber.setTextColor(Color.parseColor("#f87b3d"));
			edtLoginPassword.setHint("密码");
			edtLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			txtLoginCode.setVisibility(View.GONE);
			layActive.setVisibility(View.VISIBLE);
			imgLoginClose.setVisibility(View.VISIBLE);
			imgLoginBack.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnLogin.getLayoutParams();
			lp.setMargins(0, MeasureUtil.dip2px(this, 30), 0,
					MeasureUtil.dip2px(this, 20));
			btnLogin.setLayoutParams(lp);
			btnLogin.setText("登陆");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLoginBack:// 返回
			loginStatus = LoginStatus.normel;
			changeStatusView();
			break;
		case R.id.imgLoginClose:// 关闭
			// In password mode a code login has already stored the user info, so closing skips
			// setting a password and ends like a successful login.
			if (loginStatus == LoginStatus.password) {
				if (StringUtils.isEmpty(myApp.getUserInfo()
						.getDefaultSchool())) {
					startActivityForResult(new Intent(this,
							ChooseSchoolActivity.class), 1);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.txtLoginCode:// 点击获取验证码
			// checkPhone shows its own toast when it fails, so the click is simply ignored.
			if (!checkPhone(edtLoginPhoneNumber.getText().toString())) {
				break;
			}
			// The button stays disabled until the handler sees curSeconds reach 0; getCode
			// validates the phone again before posting.
			txtLoginCode.setEnabled(false);
			curSeconds = 60;
			txtLoginCode.setText(curSeconds + "秒内有效");
			getCode();
			waitGetCode();
			break;
		case R.id.btnLogin:
			// Disabled to block repeated submits. The validation checks, the error replies and
			// onRequestFailed enable it again.
			btnLogin.setEnabled(false);
			if (loginStatus == LoginStatus.normel) {
				passwordLogin();
			} else if (loginStatus == LoginStatus.authenticode) {
				mobileLogin();
			} else if (loginStatus == LoginStatus.password) {
				changePwd();
			}
			break;
		// First activation and phone change both lead to the same code-login mode.
		case R.id.txtFirstActivate:// 首次登录
			loginStatus = LoginStatus.authenticode;
			changeStatusView();
			break;
		case R.id.txtLoginChange:// 更换手机
			loginStatus = LoginStatus.authenticode;
			changeStatusView();
			break;
		default:
			break;
		}
	}

	/**
	 * 等待获取验证码
	 */
	private void waitGetCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One WaitCodeMsg is sent per second. Starting from 60, the sixtieth message
				// carries 0, and the handler then shows the retry text.
				while (curSeconds > 0 && !isFinishing()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					curSeconds--;
					Message msg = mHandler.obtainMessage();
					msg.what = WaitCodeMsg;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 密码登陆 */
	private void passwordLogin() {
		String strPhone = edtLoginPhoneNumber.getText().toString();
		String strPwd = edtLoginPassword.getText().toString();
		boolean pass = checkPhone(strPhone);
		if (!pass) {
			btnLogin.setEnabled(true);
			return;
		}
		if (strPwd == null || strPwd.trim().equals("")) {
			btnLogin.setEnabled(true);
			MyToast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			// The password is sent as an MD5 string from StringUtils.stringToMd5. Any exception
			// while building or posting is only printed.
			RequestBody requestBody = new FormEncodingBuilder()
					.add("mobile", strPhone)
					.add("pwd", StringUtils.stringToMd5(strPwd, "UTF-8"))
					.build();
			OkHttpUtils.simplePost(ServiceHostUtils.getPwdLogin(), requestBody,
					this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 验证码登陆 */
	private void mobileLogin() {
		String strPhone = edtLoginPhoneNumber.getText().toString();
		// Stored in the field rather than a local so changePwd can reuse it.
		strCode = edtLoginPassword.getText().toString();
		boolean pass = checkPhone(strPhone);
		if (!pass) {
			btnLogin.setEnabled(true);
			return;
		}
		if (strCode == null || strCode.trim().equals("")) {
			btnLogin.setEnabled(true);
			MyToast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		RequestBody requestBody = new FormEncodingBuilder()
				.add("mobile", strPhone).add("code", strCode).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getMobileLogin(), requestBody,
				this);
	}

	/** 获取验证码 */
	private void getCode() {
		String strPhone = edtLoginPhoneNumber.getText().toString();
		boolean pass = checkPhone(strPhone);
		if (pass) {
			RequestBody requestBody = new FormEncodingBuilder().add("mobile",
					strPhone).build();
			// onResponse ignores the reply for this URL, so the countdown runs whatever the
			// outcome.
			OkHttpUtils.simplePost(ServiceHostUtils.getPhoneCode(),
					requestBody, this);
		}
	}

	private void changePwd() {
		String strPwd = edtLoginPhoneNumber.getText().toString();
		String strConfirmPwd = edtLoginPassword.getText().toString();
		// A new password needs at least 6 characters; for example, "abc12" has length 5 and shows
		// txtLoginHint instead of sending.
		if (strPwd.length() < 6) {
			txtLoginHint.setVisibility(View.VISIBLE);
			btnLogin.setEnabled(true);
			return;
		} else {
			txtLoginHint.setVisibility(View.INVISIBLE);
		}
		if (!strPwd.equals(strConfirmPwd)) {
			btnLogin.setEnabled(true);
			MyToast.makeText(LoginActivity.this, "确认密码不一致", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		RequestBody requestBody = null;
		try {

			// The user id and phone come from the user info saved by the code login, so this path
			// relies on CodeLoginMsg having run first.
			requestBody = new FormEncodingBuilder()
					.add("appuserid", myApp.getUserInfo().getId())
					.add("tel", myApp.getUserInfo().getTelePhone())
					.add("pwd", StringUtils.stringToMd5(strPwd, "UTF-8"))
					.add("code", strCode).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		OkHttpUtils.simplePost(ServiceHostUtils.getChangePassWord(),
				requestBody, this);
	}

	/** 检验手机号有效性 */
	private boolean checkPhone(String strPhone) {
		boolean flag = false;
		if (strPhone == null || strPhone.trim().equals("")) {
			MyToast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
			return flag;
		}
		// The format check is left to StringUtils.isChinaPhone.
		if (!StringUtils.isChinaPhone(strPhone)) {
			MyToast.makeText(LoginActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		flag = true;
		return flag;
	}

	/** 登陆的状态 */
	enum LoginStatus {
		/**
		 * normel is password login, authenticode is code login, and password is setting a new
		 * password after a code login.
		 */
		normel, authenticode, password
	}

	/**
	 * Bound to the looper of the thread that builds the activity. It receives the replies from
	 * onResponse and the ticks from the countdown thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PwdLoginMsg:
				// A null obj means Gson produced nothing from the body. Data that is null while a
				// message is present means the server refused, and its msg is shown.
				RequestBean<UserInfoBean> data = (RequestBean<UserInfoBean>) msg.obj;
				if (data == null) {
					btnLogin.setEnabled(true);
					MyToast.makeText(LoginActivity.this, "登陆失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (data.getData() == null) {
					btnLogin.setEnabled(true);
					MyToast.makeText(LoginActivity.this, data.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
				}
				myApp.setUserInfo(data.getData());
				loginHuanXin(data.getData());
				if (StringUtils.isEmpty(myApp.getUserInfo()
						.getDefaultSchool())) {
					startActivityForResult(new Intent(LoginActivity.this,
							ChooseSchoolActivity.class), 1);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			case CodeLoginMsg:
				RequestBean<UserInfoBean> userData = (RequestBean<UserInfoBean>) msg.obj;
				if (userData == null) {
					btnLogin.setEnabled(true);
					MyToast.makeText(LoginActivity.this, "登陆失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (userData.getData() == null) {
					btnLogin.setEnabled(true);
					MyToast.makeText(LoginActivity.this, userData.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
				}
				myApp.setUserInfo(userData.getData());
				loginHuanXin(userData.getData());
				// After a code login the screen switches to password mode. Setting curSeconds to 0
				// ends the countdown loop.
				btnLogin.setEnabled(true);
				loginStatus = LoginStatus.password;
				changeStatusView();
				curSeconds = 0;
				break;
			case WaitCodeMsg:
				if (curSeconds == 0) {
					txtLoginCode.setText("重新获取");
					txtLoginCode.setEnabled(true);
				} else {
					txtLoginCode.setText(curSeconds + "秒内有效");
				}
				break;
			case ChangePwdMsg:
				RequestBean<String> changePwdData = (RequestBean<String>) msg.obj;
				// Only a reply code equal to "10108" counts as success; a null reply or any other
				// code shows a message and re-enables the button.
				if (changePwdData != null
						&& changePwdData.getCode().equals("10108")) {
					if (StringUtils.isEmpty(myApp.getUserInfo()
							.getDefaultSchool())) {
						startActivityForResult(new Intent(LoginActivity.this,
								ChooseSchoolActivity.class), 1);
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					btnLogin.setEnabled(true);
					MyToast.makeText(LoginActivity.this,
							changePwdData == null ? "修改失败" : changePwdData.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onFailure(Request request, IOException e) {
		onRequestFailed();
	}

	private void onRequestFailed() {
		// Posting moves the widget updates onto the handler's thread instead of the callback's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				btnLogin.setEnabled(true);
				MyToast.makeText(LoginActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressWarnings("serial")
	@Override
	public void onResponse(Response response) throws IOException {
		// The body is closed to release the response before giving up.
		if (!response.isSuccessful()) {
			// 服务器异常，回复数据为null
			response.body().close();
			onRequestFailed();
			return;
		}
		Gson gson = new Gson();
		// The request URL chooses the branch by exact string equality with the ServiceHostUtils
		// values.
		String httpUrl = response.request().httpUrl().toString();
		// string() reads the whole body and closes it, so it can be read only once here.
		String strData = response.body().string();
		if (httpUrl.equals(ServiceHostUtils.getPwdLogin())
				|| httpUrl.equals(ServiceHostUtils.getMobileLogin())) {// 密码登陆或验证码登陆
			Message msg = new Message();
			// The anonymous TypeToken subclass keeps the generic type for Gson; the serial warning
			// suppressed above comes from such anonymous classes.
			Type type = new TypeToken<RequestBean<UserInfoBean>>() {
			}.getType();
			RequestBean<UserInfoBean> data = gson
					.fromJson(strData, type);
			msg.what = httpUrl.equals(ServiceHostUtils.getPwdLogin()) ? PwdLoginMsg
					: CodeLoginMsg;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (httpUrl.equals(ServiceHostUtils.getPhoneCode())) {// 发送验证码
		} else if (httpUrl.equals(ServiceHostUtils.getChangePassWord())) {
			Message msg = new Message();
			Type type = new TypeToken<RequestBean<String>>() {
			}.getType();
			RequestBean<String> data = gson.fromJson(strData, type);
			msg.what = ChangePwdMsg;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used for ChooseSchoolActivity. Any result, including cancel,
		// ends this screen with RESULT_OK.
		if (requestCode == 1) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loginHuanXin(final UserInfoBean userinfo) {
		// The chat account name is the user id from the login reply.
		final String currentUsername = userinfo.getId();
		final String currentPassword = "IM_PASSWORD_PLACEHOLDER";

		// Call the method to login
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// 登陆成功
						runOnUiThread(new Runnable() {
							public void run() {
								// main thread
								STUHelper.getInstance().setCurrentUserName(
										currentUsername);
								// 注册群组和联系人监听
								STUHelper.getInstance()
										.registerGroupAndContactListener();
								// 加载群组和会话
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								// 更新当前用户的nickname
								boolean updatenick = EMChatManager
										.getInstance().updateCurrentUserNick(
												currentUsername);
								if (!updatenick) {
									Log.e("LoginActivity",
											"update current user nick fail");
								}
								// 保存信息入库
								EaseUser value = new EaseUser(currentUsername);
								value.setNick(userinfo.getName());
								value.setAvatar(userinfo.getHeadUrl());
								STUDBManager.getInstance().saveContact(value);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// Chat login errors are only logged; the app login carries on regardless.
						Log.e("STUTeacher", message);
					}
				});
	}
}
