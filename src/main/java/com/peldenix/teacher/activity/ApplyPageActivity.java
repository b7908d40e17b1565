/*
 * Collects a school-space application and posts it as a form over OkHttp. onCreate builds the form
 * and shows the ApplyPageDialog first. sendApply checks the required fields, joins the chosen
 * levels and disables the send button. The reply arrives on an OkHttp thread, so onFailure and
 * onResponse post all UI work through mHandler. That work re-enables the button and, on code
 * "200", returns RESULT_OK and closes.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.AboutPublishGridAdapter;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.ApplyPageDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 入驻申请: the form that applies for a school space. It opens with the notice of who may apply;
 * a sent application returns RESULT_OK.
 */
public class ApplyPageActivity extends BaseActivity implements View.OnClickListener, Callback {

	private EditText edtSchoolName, edtUserName, edtUserTel, edtEmail, edtSysName, edtSysTel;
	private AboutPublishGridAdapter mLevelAdapter;
	private View txtApplySend;
	/**
	 * Created on the main thread when the activity is built, so the runnables posted to it run on
	 * the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_page);
		edtSchoolName = (EditText) findViewById(R.id.edt_apply_school_name);
		edtUserName = (EditText) findViewById(R.id.edt_apply_user_name);
		edtUserTel = (EditText) findViewById(R.id.edt_apply_user_tel);
		edtEmail = (EditText) findViewById(R.id.edt_apply_email);
		edtSysName = (EditText) findViewById(R.id.edt_apply_sys_name);
		edtSysTel = (EditText) findViewById(R.id.edt_apply_sys_tel);
		List<String> levels = Arrays.asList("幼儿园", "小学", "初中", "高中", "大学", "职高");
		mLevelAdapter = new AboutPublishGridAdapter(this, levels);
		((GridView) findViewById(R.id.gdv_apply_level)).setAdapter(mLevelAdapter);
		txtApplySend = findViewById(R.id.txt_apply_send);
		findViewById(R.id.img_apply_back).setOnClickListener(this);
		txtApplySend.setOnClickListener(this);
		new ApplyPageDialog().showDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_apply_back:
			finish();
			break;
		case R.id.txt_apply_send:
			sendApply();
			break;
		}
	}

	private void sendApply() {
		List<Integer> levels = mLevelAdapter.getSchoolLevels();
		// Only school name, applicant and phone are required; email and the system contact fields
		// may be sent empty.
		if (StringUtils.isEmpty(text(edtSchoolName)) || StringUtils.isEmpty(text(edtUserName))
				|| StringUtils.isEmpty(text(edtUserTel))) {
			ToastUtil.TextToast(this, "请填写学校名称、申请人和电话", Toast.LENGTH_SHORT);
			return;
		}
		if (levels.isEmpty()) {
			ToastUtil.TextToast(this, "请选择学校类型", Toast.LENGTH_SHORT);
			return;
		}
		StringBuilder schoolType = new StringBuilder();
		// Joins the levels with commas and no trailing comma; for example, [1, 3] becomes "1,3".
		for (int i = 0; i < levels.size(); i++) {
			schoolType.append(i == 0 ? "" : ",").append(levels.get(i));
		}
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", MyApplication.getApplication().getUserInfo().getId())
				.add("schoolName", text(edtSchoolName))
				.add("schoolType", schoolType.toString())
				.add("userName", text(edtUserName))
				.add("userTel", text(edtUserTel))
				.add("email", text(edtEmail))
				.add("sysName", text(edtSysName))
				.add("sysTel", text(edtSysTel))
				.build();
		// Disabled until the reply, so one tap sends one application.
		txtApplySend.setEnabled(false);
		OkHttpUtils.simplePost(ServiceHostUtils.getSendExamSchool(), requestBody, this);
	}

	private String text(EditText editText) {
		// Trimmed before both the checks and the form, so surrounding spaces are never sent.
		return editText.getText().toString().trim();
	}

	@Override
	public void onFailure(Request request, IOException e) {
		// Runs on an OkHttp thread, so the button and toast are updated through mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				txtApplySend.setEnabled(true);
				ToastUtil.TextToast(ApplyPageActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		RequestBean data = null;
		if (response.isSuccessful()) {
			// Only a successful HTTP status is parsed; otherwise the body is just closed and the
			// send counts as failed.
			data = new Gson().fromJson(response.body().string(), RequestBean.class);
		} else {
			response.body().close();
		}
		// Worked out before posting so the runnable needs only a final flag. A null parse result
		// or any code other than "200" counts as failure.
		final boolean sent = data != null && "200".equals(data.getCode());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Re-enabled in both outcomes; on success the activity finishes anyway.
				txtApplySend.setEnabled(true);
				if (sent) {
					ToastUtil.TextToast(ApplyPageActivity.this, "申请已提交", Toast.LENGTH_SHORT);
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.TextToast(ApplyPageActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
