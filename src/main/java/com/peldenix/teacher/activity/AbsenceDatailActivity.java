/*
 * Shows one leave request and lets the user act on it. getData posts the leave id to the detail
 * service, and the reply carries the leave as JSON text. That text fills the screen's texts and
 * decides which action button appears. Approving or revoking posts to its own service and then
 * reloads the detail, so the status and buttons match the server. The first successful load also
 * reports the reminder as opened; remindId is cleared before any reload so this happens once.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.bean.MyLeaveBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.TopBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 请假详情, opened from a leave reminder ("leaveId", "remindId"). Once the leave has loaded the
 * reminder is marked read, as the notice detail does. While it is pending, the approving teacher
 * can approve it and its sender can revoke it.
 */
public class AbsenceDatailActivity extends STUBaseActivity implements Response.ErrorListener {
	private TopBar barAbsenceDatail;
	private TextView txtLeaveName, txtLeaveType, txtLeaveStatus, txtLeaveTime, txtLeaveContent;
	private View btnLeaveApprove, btnLeaveRevoke;
	private int leaveId;
	private int remindId;

	@Override
	protected void init() {
		setContentView(R.layout.activity_absence_datail);
		// leaveId defaults to 0 and remindId to -1; a negative remindId means there is no reminder
		// to mark.
		leaveId = getIntent().getIntExtra("leaveId", 0);
		remindId = getIntent().getIntExtra("remindId", -1);
		barAbsenceDatail = (TopBar) finder.find(R.id.bar_absence_datail);
		barAbsenceDatail.setTitle(getResources().getString(R.string.str_leave_datail));
		barAbsenceDatail.setMoreVisibility(View.GONE);
		barAbsenceDatail.setCommentVisibility(View.GONE);
		txtLeaveName = (TextView) finder.find(R.id.txt_leave_name);
		txtLeaveType = (TextView) finder.find(R.id.txt_leave_type);
		txtLeaveStatus = (TextView) finder.find(R.id.txt_leave_status);
		txtLeaveTime = (TextView) finder.find(R.id.txt_leave_time);
		txtLeaveContent = (TextView) finder.find(R.id.txt_leave_content);
		btnLeaveApprove = finder.find(R.id.btn_leave_approve);
		btnLeaveRevoke = finder.find(R.id.btn_leave_revoke);
	}

	@Override
	protected void setListener() {
		barAbsenceDatail.findViewById(R.id.img_bar_back).setOnClickListener(this);
		btnLeaveApprove.setOnClickListener(this);
		btnLeaveRevoke.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeaveApprove || v == btnLeaveRevoke) {
			// The tapped button stays disabled until the next load or an error, so a double tap
			// sends only one request.
			v.setEnabled(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("leaveId", String.valueOf(leaveId));
			params.put("appuserId", myApplication.getUserInfo().getId());
			queue.add(new FastJsonRequest<StringResultBean>(Request.Method.POST, v == btnLeaveApprove ? ServiceUrlUtil.getApproveLeave()
					: ServiceUrlUtil.getRevokeLeave(), StringResultBean.class, params, handleListener, this));
		} else {
			finish();
		}
	}

	/** After approving or revoking, the leave is shown again as it now stands. */
	private Response.Listener<StringResultBean> handleListener = new Response.Listener<StringResultBean>() {
		@Override
		public void onResponse(StringResultBean response) {
			// The message is shown whatever the code, and the reload follows either way.
			ToastUtil.TextToast(mContext, response.getMsg(), Toast.LENGTH_SHORT);
			remindId = -1;
			getData();
		}
	};

	@Override
	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("leaveId", String.valueOf(leaveId));
		params.put("appuserId", myApplication.getUserInfo().getId());
		queue.add(new FastJsonRequest<StringResultBean>(Request.Method.POST, ServiceUrlUtil.getLeaveDatail(),
				StringResultBean.class, params, listener, this));
	}

	/** data is the leave as JSON text. */
	private Response.Listener<StringResultBean> listener = new Response.Listener<StringResultBean>() {
		@Override
		public void onResponse(StringResultBean response) {
			if (!"200".equals(response.getCode()) || response.getData() == null) {
				return;
			}
			MyLeaveBean leave = JSON.parseObject(response.getData(), MyLeaveBean.class);
			String[] types = getResources().getStringArray(R.array.leave_type_array);
			// A fromUser above 0 picks the to-do status names, otherwise the plain ones; the same
			// test decides below which button appears.
			String[] status = getResources().getStringArray(leave.getFromUser() > 0
					? R.array.todos_leave_status_array : R.array.leave_status_array);
			txtLeaveName.setText(leave.getName());
			// The type is shifted down by one: type 1 shows entry 0, type 3 shows entry 2, and 0
			// or less is clamped to entry 0.
			txtLeaveType.setText(types[Math.max(leave.getLeaveType() - 1, 0)]);
			// The status is used directly as an index, so status 0 shows the first name in the
			// chosen array.
			txtLeaveStatus.setText(status[leave.getStatus()]);
			txtLeaveTime.setText(TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm", leave.getCreateTime()));
			txtLeaveContent.setText(TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm", leave.getStartTime()) + " ~ "
					+ TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm", leave.getEndTime()) + "\n" + leave.getContent());
			// Only a pending leave (status 0) gets a button: approve when fromUser is above 0,
			// revoke otherwise, never both.
			btnLeaveApprove.setVisibility(leave.getFromUser() > 0 && leave.getStatus() == 0 ? View.VISIBLE : View.GONE);
			btnLeaveRevoke.setVisibility(leave.getFromUser() <= 0 && leave.getStatus() == 0 ? View.VISIBLE : View.GONE);
			// Re-enables the button disabled in onClick, now that the reload has arrived.
			btnLeaveApprove.setEnabled(true);
			btnLeaveRevoke.setEnabled(true);
			if (remindId >= 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appuserId", myApplication.getUserInfo().getId());
				params.put("noticeRemindId", String.valueOf(remindId));
				// No listener is given for the mark-read reply; a failure goes to onErrorResponse
				// like any other.
				queue.add(new FastJsonRequest<StringResultBean>(Request.Method.POST, ServiceUrlUtil.getFindOneNoticeRemind(),
						StringResultBean.class, params, null, AbsenceDatailActivity.this));
			}
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		btnLeaveApprove.setEnabled(true);
		btnLeaveRevoke.setEnabled(true);
	}
}
