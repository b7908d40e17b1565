/*
 * Lets a logged-in user prove they own their current phone number before changing it. getData
 * shows the stored number, and the get-code button starts a 60-second countdown thread and posts
 * that number to the server. The code returned by the server is kept in responseCode. "Next"
 * compares the typed code with it and, on a match, opens ChangePhoneActivity and closes this
 * screen. The countdown thread and its main-thread runnables share secondsLeft and countdownIdle,
 * and onDestroy interrupts that thread.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.bean.CheckPhoneBaseBean;
import com.peldenix.teacher.utils.PhoneInfoUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class CheckPhoneActivity extends STUBaseActivity implements Response.Listener<CheckPhoneBaseBean>, Response.ErrorListener {

	private TextView tv_oldPhone;
	private Button btn_getOldCode;
	private EditText et_oldCode;
	private TextView text_next;
	private ImageView img_checkPhone_back;

	public boolean isChange = false;
	private Thread mThread = null;
	/**
	 * Seconds left in the resend countdown. The worker thread decrements it once per second and
	 * sets it back to 60 when the countdown ends.
	 */
	private int secondsLeft = 60;
	private boolean countdownIdle = true;
	private boolean isvalidate = true;
	/**
	 * Code received from the server. It starts empty, and empty input is rejected first, so until
	 * a response arrives every typed code fails the match.
	 */
	private String responseCode ="";
	

	@Override
	protected void init() {
		setContentView(R.layout.activity_check_phone);
		tv_oldPhone = (TextView) findViewById(R.id.tv_oldPhone);
		btn_getOldCode = (Button) findViewById(R.id.btn_getOldCode);
		et_oldCode = (EditText) findViewById(R.id.et_oldCode);
		text_next = (TextView) findViewById(R.id.text_next);
		img_checkPhone_back = (ImageView) findViewById(R.id.img_checkPhone_back);

	}

	@Override
	protected void setListener() {
		
		btn_getOldCode.setOnClickListener(onClick);
		text_next.setOnClickListener(onClick);
		img_checkPhone_back.setOnClickListener(onClick);

	}

	@Override
	protected void getData() {
		// With no user info, the phone field keeps its layout text, and that text is what
		// getValidateCode sends as the mobile number.
		if (myApplication.getUserInfo() != null) {
			tv_oldPhone.setText(myApplication.getUserInfo().getTelePhone());
		} else {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 返回
			case R.id.img_checkPhone_back:
				finish();
				break;

			// 下一步
			case R.id.text_next:
				if (StringUtils.isEmpty(et_oldCode.getText().toString().trim())){
					ToastUtil.TextToast(mContext, "验证码不能为空", Toast.LENGTH_SHORT);
					return;
				}
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("code", et_oldCode.getText().toString().trim());
				
				// Both sides are compared after trimming, so if the server returned "4821", typing
				// " 4821 " passes and "4820" shows the wrong-code toast.
				if(!responseCode.equals(et_oldCode.getText().toString().trim())){
					ToastUtil.TextToast(mContext, "验证码错误", Toast.LENGTH_SHORT);
					return;
				}
				startActivity(new Intent(mContext, ChangePhoneActivity.class));
				finish();
				break;

			// 获取验证码
			case R.id.btn_getOldCode :
				if(isvalidate){
					btn_getOldCode.setText("重新获取");
					btn_getOldCode.setTextColor(getResources().getColor(R.color.orange_3));
					btn_getOldCode.setBackgroundResource(R.drawable.login_lock_bg);
					// Disabling clicks here, before the thread starts, stops a second tap from
					// launching another countdown and request.
					btn_getOldCode.setClickable(false);
				} else {
					return;
				}
				isChange = true;
				// The countdown and the request run independently, so the button stays locked for
				// the full countdown even if the request fails.
				changeBtnGetCode();
				getValidateCode();
				
				break;

			default:
				break;
			}
		}
	};
	
	private void changeBtnGetCode() {
		mThread = new Thread() {
			public void run() {
				if (countdownIdle) {
					while (secondsLeft > 0) {
						secondsLeft--;
						if (CheckPhoneActivity.this == null)
							break;
						// Views may only be changed on the main thread, so each tick posts its
						// update. After the first tick the button reads "59s重新获取".
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_getOldCode.setText(secondsLeft + "s重新获取");
								btn_getOldCode.setTextColor(getResources()
										.getColor(R.color.gray_5));
								btn_getOldCode.setBackgroundResource(R.drawable.login_lock_selected_bg);
								btn_getOldCode.setClickable(false);
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// An interrupt from onDestroy lands here during the sleep and returns
							// at once, so the reset below never touches the views of a destroyed
							// screen.
							return;
						}
					}
					countdownIdle = false;
				}
				// Resets the shared state for the next request and makes the button clickable
				// again in its orange look.
				secondsLeft = 60;
				countdownIdle = true;
				if (CheckPhoneActivity.this != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_getOldCode.setText("重新获取");
							btn_getOldCode.setTextColor(getResources().getColor(R.color.orange_3));
							btn_getOldCode.setBackgroundResource(R.drawable.login_lock_bg);
							btn_getOldCode.setClickable(true);
						}
					});
				}
			};
		};
		mThread.start();
	}
	
	private void getValidateCode() {
	
		// The phone number goes only in the "mobile" query parameter; the request has no body
		// parameters.
		StringRequest request = new StringRequest(Request.Method.POST,"https://api.school-app.example/app-server/user/gcode?mobile="+ tv_oldPhone.getText().toString().trim(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Expects a JSON body with a "data" object holding "code". If "data" is
						// absent, json is null and the next line throws.
						JSONObject json = JSONObject.parseObject(response).getJSONObject("data");
						responseCode = json.getString("code");
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "验证码发送成功", Toast.LENGTH_SHORT);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
					}
				}){
			 // Every get-code request carries these headers: a device id from PhoneInfoUtils plus
			 // fixed type, version, code and soft-type values.
			 public Map<String, String> getHeaders() throws AuthFailureError {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("deviceId", PhoneInfoUtils.getInfo(mContext));
			headers.put("dType", "1");
			headers.put("version", "2.0.5");
			headers.put("safeCode", "YOUR_SAFE_CODE");
			headers.put("softtype", "1");
			
			return headers;
		}
		};
		queue.add(request);
	}



	@Override
	protected void onDestroy() {
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(mContext, "失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a success toast and closes the screen.
	 */
	@Override
	public void onResponse(CheckPhoneBaseBean response) {
		ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "验证成功", Toast.LENGTH_SHORT);
		finish();
	}

}
