/*
 * Changes the signed-in user's bound phone number in two steps. A valid new number is needed to
 * request an SMS code, and the request also starts a background thread that counts the button
 * label down from 59 s and then re-enables the button. The code and the number are then posted
 * together with the user id. Both requests use this activity as the OkHttp callback: onResponse
 * tells the replies apart by request URL and moves all UI work onto the main thread through
 * mHandler. A reply whose msg is "成功" saves the new number into the stored user info and closes
 * the screen; any other reply opens a dialog that leads to BindPhoneActivity. The countdown thread
 * and its UI runnables share secondsLeft and countdownIdle, and onDestroy interrupts the thread.
 */
package com.peldenix.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.peldenix.teacher.beans.ShengjiBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 修改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements Callback {

	MyApplication application;
	private ImageView img_changePhone_back;
	private Button btn_getNewCode;
	private TextView tv_next;

	private EditText et_newCode;
	private EditText et_newPhone;

	/**
	 * Decremented by the countdown thread and read by UI runnables on the main thread; reset to 60
	 * when a countdown completes.
	 */
	private int secondsLeft = 60;
	public boolean isChange = false;
	private AlertDialog mAlertDialog;
	/**
	 * The most recent countdown thread, kept so onDestroy can interrupt it.
	 */
	private Thread mThread = null;
	/**
	 * The countdown loop runs only while this is true; it is true again once run() completes
	 * normally.
	 */
	private boolean countdownIdle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_change_phone);
		application = MyApplication.getApplication();
		img_changePhone_back = (ImageView) this
				.findViewById(R.id.img_changePhone_back);

		btn_getNewCode = (Button) this.findViewById(R.id.btn_getNewCode);
		tv_next = (TextView) this.findViewById(R.id.tv_next);
		et_newCode = (EditText) this.findViewById(R.id.et_newCode);
		et_newPhone = (EditText) this.findViewById(R.id.et_newPhone);
		setListener();

	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes Thread.sleep, so run() returns at once and skips the final button
		// reset.
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_changePhone_back:
				ChangePhoneActivity.this.finish();
				break;
			case R.id.btn_getNewCode:
				// An empty or malformed number shows a toast and leaves the button unchanged.
				if (isvalidate()) {
					btn_getNewCode.setText("重新获取");
					btn_getNewCode
							.setTextColor(getResources().getColor(R.color.orange_3));
					btn_getNewCode.setBackgroundResource(R.drawable.login_lock_bg);
					// The button stays unclickable until the countdown thread restores it.
					btn_getNewCode.setClickable(false);
					isChange = true;
					// The countdown starts before the request is sent and runs whatever the reply
					// turns out to be.
					changeBtnGetCode();
					getValidateCode();
				}

				break;
			case R.id.tv_next:
				// The code is checked first and then the number, so at most one toast appears per
				// tap.
				if (StringUtils
						.isEmpty(et_newCode.getText().toString().trim())) {
					ToastUtil.TextToast(ChangePhoneActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT);
				} else {
					// 验证手机号码
					if (isvalidate()) {
						changeTel(et_newCode.getText().toString().trim(),et_newPhone.getText().toString().trim());
					}
				}
				break;

			}
		}
	};

	protected void setListener() {
		btn_getNewCode.setOnClickListener(onClick);
		img_changePhone_back.setOnClickListener(onClick);
		tv_next.setOnClickListener(onClick);
	}

	private void showNoNetConnDialog(String str) {
		mAlertDialog = new AlertDialog.Builder(ChangePhoneActivity.this)
				.create();
		mAlertDialog.show();
		mAlertDialog.setOnKeyListener(mDialogKeyListener);
		Window window = mAlertDialog.getWindow();
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content.
		window.setContentView(R.layout.activity_changephone_dialog);
		TextView tvChange= (TextView) window.findViewById(R.id.tv_change);
		tvChange.setText(str);
		Button dialogClose = (Button) window
				.findViewById(R.id.btn_changephone_ok);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and opens BindPhoneActivity in its place.
				mAlertDialog.dismiss();
				ChangePhoneActivity.this.finish();
				startActivity(new Intent(ChangePhoneActivity.this, BindPhoneActivity.class));
			}
		});
		// Outside taps cannot close it; back is handled by mDialogKeyListener, which only
		// dismisses the dialog without finishing the activity.
		mAlertDialog.setCanceledOnTouchOutside(false);
	}

	private OnKeyListener mDialogKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-up of back is consumed; the key-down returns false and passes on.
			if (keyCode == KeyEvent.KEYCODE_BACK

			&& event.getAction() == KeyEvent.ACTION_UP) {
				dialog.dismiss();
				return true;
			}
			return false;

		}
	};

	/******************************************
	 * 倒数60秒
	 */
	private void changeBtnGetCode() {
		// Each pass lowers secondsLeft before the label update, so the label runs from "59s" down
		// to "0s", about one per second. The runnable reads secondsLeft when it runs, not when it
		// was posted.
		mThread = new Thread() {
			@Override
			public void run() {
				if (countdownIdle) {

					// Trace: starting from 60, the first pass shows 59 and the last shows 0, with
					// one-second sleeps, so the loop ends after about 60 s.
					while (secondsLeft > 0) {
						secondsLeft--;

						if (ChangePhoneActivity.this == null) {
							break;
						}
						// 因为Thread不能更新UI，所以想要在run()中更新UI，只能runOnUiThread,将更新的代码跑到Activity线程上
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_getNewCode.setText(secondsLeft + "s"
										+ "重新获取");
								btn_getNewCode.setTextColor(getResources()
										.getColor(R.color.gray_5));
								btn_getNewCode.setBackgroundResource(R.drawable.login_lock_selected_bg);
								btn_getNewCode.setClickable(false);
							}
						});
						try {
							// 设置倒计时停顿时间
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// An interrupted countdown returns here, leaving secondsLeft at its
							// partial value and the button unclickable.
							return;
						}
					}
					// countdownIdle is cleared and then restored to true just below, together with
					// secondsLeft, so the next request starts a full 60 s countdown.
					countdownIdle = false;
				}
				secondsLeft = 60;
				countdownIdle = true;
				if (ChangePhoneActivity.this == null) {
					return;
				}
				// Runs after every completed countdown and is the only place the button becomes
				// clickable again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btn_getNewCode.setText("重新获取");
						btn_getNewCode
								.setTextColor(getResources().getColor(R.color.orange_3));
						btn_getNewCode.setBackgroundResource(R.drawable.login_lock_bg);
						btn_getNewCode.setClickable(true);
					}
				});
			}

		};
		mThread.start();
	}

	/**
	 * Set in changeTel and written into the stored user info once the update succeeds.
	 */
	String newPhoneNumber;

	/**
	 * Sends the trimmed number without checking it; callers run isvalidate first.
	 */
	private void getValidateCode() {
		RequestBody body = new FormEncodingBuilder()
				.add("mobile", et_newPhone.getText().toString().trim())
				.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getStrPhoneCode(),body,this);

	}

	private void changeTel(String code,String number) {
		newPhoneNumber=number;
		RequestBody body = new FormEncodingBuilder()
				.add("appuserid", application.getUserInfo().getId())
				.add("telePhone", number)
				.add("code", code)
				.build();
		OkHttpUtils.simplePost(ServiceHostUtils.updateTel(),body,this);

	}

	/**
	 * 验证手机号是否合法
	 */
	private boolean isvalidate() {
		// Rules are applied in order, empty first and then the StringUtils phone format check, and
		// each failure shows its own toast.
		String userName = et_newPhone.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			ToastUtil.TextToast(ChangePhoneActivity.this, "手机号不能为空",
					Toast.LENGTH_SHORT);
			return false;
		} else if (!StringUtils.isPhoneNumberValid(userName)) {
			ToastUtil.TextToast(ChangePhoneActivity.this, "手机号有误",
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	@Override
	public void onFailure(Request request, IOException e) {
		// OkHttp calls this off the main thread, so the toast is posted to mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.ImageToast(ChangePhoneActivity.this, R.mipmap.ic_launcher, "发生错误请稍后重试", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			String strData = response.body().string();
			if (strUrl.equals(ServiceHostUtils.getStrPhoneCode())) {
				Type type = new TypeToken<RequestBean>() {
				}.getType();
				RequestBean data = gson.fromJson(strData,
						type);
				// Only code "200" gives a toast; other codes for the SMS request are silent.
				if(data.getCode().equals("200")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.ImageToast(ChangePhoneActivity.this, R.mipmap.ic_launcher, "验证码发送成功", Toast.LENGTH_SHORT);
						}
					});
				}

			}
			if (strUrl.equals(ServiceHostUtils.updateTel())) {
				Type type = new TypeToken<RequestBean<ShengjiBean>>() {
				}.getType();
				RequestBean<ShengjiBean> data = gson.fromJson(strData,
						type);
				// The update is judged by the msg text, not the code; anything else opens the
				// failure dialog.
				if (data.getMsg().equals("成功")) {
					// The new number comes from newPhoneNumber, saved when the request was made,
					// not from the field's current text.
					application.getUserInfo().setTelePhone(newPhoneNumber);
					application.setUserInfo(application.getUserInfo());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.ImageToast(ChangePhoneActivity.this, R.mipmap.ic_launcher, "修改手机号成功", Toast.LENGTH_SHORT);
							ChangePhoneActivity.this.finish();
						}
					});

				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showNoNetConnDialog("手机号修改失败");
						}
					});
				}
			}

		} else {
			// A non-2xx reply closes the body unread and shows the general error toast.
			response.body().close();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.ImageToast(ChangePhoneActivity.this, R.mipmap.ic_launcher, "发生错误请稍后重试", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Used only through post() from the network callbacks; handleMessage handles no message types.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		};
	};
}
