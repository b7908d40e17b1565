/*
 * Builds a leave request and posts it to the server. The approving teacher and school id come back
 * from TeacherLeaveContactsActivity through onActivityResult, both times come from one shared time
 * popup, the leave type comes from the spinner, and the reason comes from the text box. sendLeave
 * checks teacher, then times, then reason, and toasts the first one that fails. Once all three
 * pass, it POSTs form params through the app's Volley queue with the send button disabled. The
 * button is enabled again in both the success listener and onErrorResponse. A reply code of "200"
 * closes the screen, and any other code keeps the form so it can be sent again.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.TimeSelectPopupwindow;
import com.peldenix.teacher.view.TopBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 请假: pick the teacher who approves (TeacherLeaveContactsActivity), the kind of leave, its start
 * and end, and the reason, then send it.
 */
public class SendLeaveActivity extends STUBaseActivity implements Response.ErrorListener {
	/**
	 * Lets onActivityResult tell the teacher picker's result apart from any other result.
	 */
	private static final int REQUEST_TEACHER = 1;

	private TopBar barSendLeave;
	private TextView txtLeaveTeacher, txtLeaveStart, txtLeaveEnd;
	private Spinner spLeaveType;
	private EditText edtLeaveReason;
	private View btnSendLeave;
	private TimeSelectPopupwindow mTimePopup;

	/** 审批老师 */
	private ContactsBean mTeacher;
	/**
	 * School id returned together with the teacher and sent as "schoolId".
	 */
	private String mSchoolId;
	/**
	 * Epoch milliseconds from the popup. A value of 0 means not picked yet, and sendLeave rejects
	 * a start of 0.
	 */
	private long mStartTime, mEndTime;
	/** true while the start time is being picked */
	private boolean pickStart;

	@Override
	protected void init() {
		setContentView(R.layout.activity_send_leave);
		barSendLeave = (TopBar) finder.find(R.id.bar_send_leave);
		barSendLeave.setTitle(getResources().getString(R.string.str_leave));
		barSendLeave.setMoreVisibility(View.GONE);
		barSendLeave.setCommentVisibility(View.GONE);
		txtLeaveTeacher = (TextView) finder.find(R.id.txt_leave_teacher);
		txtLeaveStart = (TextView) finder.find(R.id.txt_leave_start);
		txtLeaveEnd = (TextView) finder.find(R.id.txt_leave_end);
		spLeaveType = (Spinner) finder.find(R.id.sp_leave_type);
		spLeaveType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.leave_type_array)));
		edtLeaveReason = (EditText) finder.find(R.id.edt_leave_reason);
		btnSendLeave = finder.find(R.id.btn_send_leave);
	}

	@Override
	protected void setListener() {
		barSendLeave.findViewById(R.id.img_bar_back).setOnClickListener(this);
		txtLeaveTeacher.setOnClickListener(this);
		txtLeaveStart.setOnClickListener(this);
		txtLeaveEnd.setOnClickListener(this);
		btnSendLeave.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bar_back:
			finish();
			break;
		case R.id.txt_leave_teacher:
			startActivityForResult(new Intent(this, TeacherLeaveContactsActivity.class), REQUEST_TEACHER);
			break;
		case R.id.txt_leave_start:
		case R.id.txt_leave_end:
			// Set before the popup is shown so that its single listener knows which field the
			// picked time belongs to.
			pickStart = v.getId() == R.id.txt_leave_start;
			// The popup is created once and reused. Its listener reads pickStart when a time is
			// chosen, not when the popup was built, so one listener serves both fields.
			if (mTimePopup == null) {
				mTimePopup = new TimeSelectPopupwindow(this, new TimeSelectPopupwindow.TimeSelectResultListener() {
					@Override
					public void selectResult(long time) {
						if (pickStart) {
							mStartTime = time;
							// The label shows the time to the minute, while the raw milliseconds
							// are kept for sending.
							txtLeaveStart.setText(TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm", time));
						} else {
							mEndTime = time;
							txtLeaveEnd.setText(TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm", time));
						}
					}
				});
			}
			mTimePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_send_leave:
			sendLeave();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent leaves the previously chosen teacher in place.
		if (requestCode == REQUEST_TEACHER && resultCode == RESULT_OK && data != null) {
			mTeacher = (ContactsBean) data.getSerializableExtra("contacts");
			mSchoolId = data.getStringExtra("schoolId");
			// A result without a "contacts" extra clears the label and leaves mTeacher null, which
			// sendLeave then rejects.
			txtLeaveTeacher.setText(mTeacher == null ? "" : mTeacher.getName());
		}
	}

	private void sendLeave() {
		String reason = edtLeaveReason.getText().toString().trim();
		if (mTeacher == null) {
			ToastUtil.TextToast(this, "请选择审批老师", Toast.LENGTH_SHORT);
		} else if (mStartTime == 0 || mEndTime <= mStartTime) {
			ToastUtil.TextToast(this, "请选择开始和结束时间，结束要晚于开始", Toast.LENGTH_SHORT);
		} else if (StringUtils.isEmpty(reason)) {
			ToastUtil.TextToast(this, "请填写请假理由", Toast.LENGTH_SHORT);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appuserId", myApplication.getUserInfo().getId());
			params.put("schoolId", mSchoolId);
			params.put("toAppuserId", mTeacher.getId());
			// The spinner position is 0-based while the server value is 1-based, so the first
			// entry of leave_type_array is sent as "1".
			params.put("leaveType", String.valueOf(spLeaveType.getSelectedItemPosition() + 1));
			// Both times are sent as decimal millisecond strings.
			params.put("startTime", String.valueOf(mStartTime));
			params.put("endTime", String.valueOf(mEndTime));
			params.put("content", reason);
			// Disabled until the reply, so one tap sends one request.
			btnSendLeave.setEnabled(false);
			myApplication.getRequestQueue().add(new FastJsonRequest<StringResultBean>(
					Request.Method.POST, ServiceUrlUtil.getSendLeave(), StringResultBean.class, params,
					new Response.Listener<StringResultBean>() {
						@Override
						public void onResponse(StringResultBean response) {
							btnSendLeave.setEnabled(true);
							// Only the text code "200" counts as success; any other code keeps the
							// screen open so the user can try again.
							if ("200".equals(response.getCode())) {
								ToastUtil.TextToast(SendLeaveActivity.this, "请假已提交", Toast.LENGTH_SHORT);
								finish();
							} else {
								ToastUtil.TextToast(SendLeaveActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT);
							}
						}
					}, this));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Enables the button again so the same form can be resent after a network failure.
		btnSendLeave.setEnabled(true);
		ToastUtil.TextToast(this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT);
	}
}
