/*
 * Exercises leave requests from the mine tab. The tests send a request, list it on the sender's
 * and the approver's side, approve and revoke it in the details screen, and check that a time
 * picked west of UTC keeps the local date. They also check the send form's refusals and that the
 * approver search stays within the shown school. The file reuses NoticeActivityTest's helpers for
 * opening screens, typing and posting to the server, and adds pickApprover, pickTime, leave and
 * status. Server replies are read as fastjson objects.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.NoticeActivityTest.click;
import static com.peldenix.teacher.activity.NoticeActivityTest.open;
import static com.peldenix.teacher.activity.NoticeActivityTest.openMine;
import static com.peldenix.teacher.activity.NoticeActivityTest.post;
import static com.peldenix.teacher.activity.NoticeActivityTest.rows;
import static com.peldenix.teacher.activity.NoticeActivityTest.text;
import static com.peldenix.teacher.activity.NoticeActivityTest.tick;
import static com.peldenix.teacher.activity.NoticeActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.bean.MyLeaveBean;
import com.peldenix.teacher.bean.NoticeGroupBean;
import com.peldenix.teacher.view.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Leave from the 我的 tab: asking a teacher for leave, the lists, approving and revoking. */
@RunWith(RobolectricTestRunner.class)
public class LeaveActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/** Picks the approver in TeacherLeaveContactsActivity. */
	static void pickApprover(SendLeaveActivity send, String name) {
		send.findViewById(R.id.txt_leave_teacher).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		// The contacts screen is built from the captured intent. Its result goes back to
		// SendLeaveActivity through receiveResult with that same intent, which is how the
		// approver's name reaches txt_leave_teacher.
		TeacherLeaveContactsActivity teachers = open(TeacherLeaveContactsActivity.class, pick);
		tick(teachers, name);
		teachers.findViewById(R.id.txt_confirm).performClick();
		shadowOf(send).receiveResult(pick, shadowOf(teachers).getResultCode(), shadowOf(teachers).getResultIntent());
	}

	/** Today at that hour, from the time popup of the start or end field. */
	static void pickTime(Activity send, int field, int hour) {
		send.findViewById(field).performClick();
		// The picker is a popup window, not part of the activity's views, so its content comes
		// from the application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.wl_time)).setCurrentItem(hour);
		popup.findViewById(R.id.btn_select_confirm).performClick();
	}

	/** The request of that id in the user's list (sent or to handle). */
	static JSONObject leave(String list, String userId, int id) throws Exception {
		// Only page 1 of the chosen list is searched; null is returned when the id is not there.
		JSONArray rows = post("leave/" + list, "appuserId", userId, "pageNo", "1").getJSONArray("data");
		for (int i = 0; i < rows.size(); i++) {
			if (rows.getJSONObject(i).getIntValue("id") == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** The status of the first row naming that person in the list shown, as the adapter shows it. */
	static TextView status(AbsenceActivity absence, String name) {
		// Each matching row is built from the adapter on demand, so its status is readable whether
		// or not it is on screen. The result is null until a row for the name has loaded, which
		// the awaits rely on.
		ListAdapter rows = rows(absence, R.id.lv_absence);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((MyLeaveBean) rows.getItem(i)).getName().equals(name)) {
				return rows.getView(i, null, (ListView) absence.findViewById(R.id.lv_absence)).findViewById(R.id.txt_status);
			}
		}
		return null;
	}

	@Test
	public void aLeaveRequestWithApproverSpanAndReasonReachesTheApprover() throws Exception {
		SendLeaveActivity send = click(openMine("13900000902"), R.id.btn_leave, SendLeaveActivity.class);
		pickApprover(send, "陈静");
		assertEquals("陈静", text(send, R.id.txt_leave_teacher));
		pickTime(send, R.id.txt_leave_start, 8);
		pickTime(send, R.id.txt_leave_end, 17);
		((Spinner) send.findViewById(R.id.sp_leave_type)).setSelection(1);
		// nanoTime makes the reason unique, so the check finds this request and not one left by an
		// earlier run against the same server.
		String reason = "看牙" + System.nanoTime();
		type(send, R.id.edt_leave_reason, reason);
		send.findViewById(R.id.btn_send_leave).performClick();
		TestServer.await(send::isFinishing);

		JSONArray handle = post("leave/myHandleLeaveMessages", "appuserId", "901", "pageNo", "1").getJSONArray("data");
		// Takes the approver's first row, which only works if the newest request is listed first.
		JSONObject leave = handle.getJSONObject(0);
		assertEquals(reason, leave.getString("content"));
		assertEquals(902, leave.getIntValue("fromUser"));
		// Spinner position 1 is sent as leaveType 2.
		assertEquals(2, leave.getIntValue("leaveType"));
		// From 08:00 to 17:00 is 9 hours: 9 × 3600 × 1000 = 32 400 000 ms between startTime and
		// endTime.
		assertEquals(9 * 3600 * 1000L, leave.getLongValue("endTime") - leave.getLongValue("startTime"));
	}

	@Test
	public void requestsAreListedOnBothSidesAndApprovedOrRevokedInTheirDetails() throws Exception {
		AbsenceActivity absence = click(openMine("13900000901"), R.id.btn_absence, AbsenceActivity.class);
		TestServer.await(() -> status(absence, "吴芳") != null);
		// In the first list, 吴芳's request reads 待审批; after switching with rd_transmit, the list
		// reloads and her row reads 审批中.
		assertEquals("待审批", status(absence, "吴芳").getText().toString());
		absence.findViewById(R.id.rd_transmit).performClick();
		TestServer.await(() -> status(absence, "吴芳") != null);
		assertEquals("审批中", status(absence, "吴芳").getText().toString());

		// the details, opened as a leave reminder opens them
		AbsenceDatailActivity toHandle = Robolectric.buildActivity(AbsenceDatailActivity.class,
				new Intent().putExtra("leaveId", 3)).setup().get();
		// For request 3 the approve button shows once the details load, while revoke stays gone.
		TestServer.await(() -> toHandle.findViewById(R.id.btn_leave_approve).getVisibility() == View.VISIBLE);
		assertEquals("吴芳", text(toHandle, R.id.txt_leave_name));
		assertEquals(View.GONE, toHandle.findViewById(R.id.btn_leave_revoke).getVisibility());
		toHandle.findViewById(R.id.btn_leave_approve).performClick();
		TestServer.await(() -> text(toHandle, R.id.txt_leave_status).equals("已批准"));
		assertEquals(View.GONE, toHandle.findViewById(R.id.btn_leave_approve).getVisibility());
		// After approval, request 3 carries status 1 in sender 905's sent list.
		assertEquals(1, leave("mySendLeaveMessages", "905", 3).getIntValue("status"));

		AbsenceDatailActivity mine = Robolectric.buildActivity(AbsenceDatailActivity.class,
				new Intent().putExtra("leaveId", 4)).setup().get();
		TestServer.await(() -> mine.findViewById(R.id.btn_leave_revoke).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.btn_leave_revoke).performClick();
		TestServer.await(() -> text(mine, R.id.txt_leave_status).equals("已撤回"));
		// Revoking request 4 gives it status 3 in 905's list of requests to handle, matching the
		// 已撤回 text.
		assertEquals(3, leave("myHandleLeaveMessages", "905", 4).getIntValue("status"));
	}

	@Test
	public void aTimePickedForTodayIsTodayWestOfUtcAfterLocalMidnight() {
		// The default zone is saved so that the finally block restores it for the tests that run
		// after this one.
		TimeZone zone = TimeZone.getDefault();
		// west of UTC by no more hours than UTC's day has run, UTC's midnight falls on the local day before
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a zone as many hours west as the UTC day has run, clamped to 1..12. At 05:30 UTC
		// this is Etc/GMT+5, that is UTC−5, where it is 00:30 locally, while UTC midnight fell at
		// 19:00 the previous local day.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+" + Math.min(12, Math.max(1, utcHour))));
		try {
			LoginActivityTest.passwordLogin("13900000905", "123456");
			SendLeaveActivity send = Robolectric.buildActivity(SendLeaveActivity.class).setup().get();
			pickTime(send, R.id.txt_leave_start, 8);
			// The expected date is formatted in the shifted default zone, so the picked start must
			// carry today's local date and 08:00.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:00", text(send, R.id.txt_leave_start));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aLeaveWithoutApproverValidSpanOrReasonIsRefused() throws Exception {
		LoginActivityTest.passwordLogin("13900000905", "123456");
		// The approver's requests are counted first, so the last line can show that no refused
		// attempt reached the server.
		int before = post("leave/myHandleLeaveMessages", "appuserId", "901", "pageNo", "1").getJSONArray("data").size();
		SendLeaveActivity send = Robolectric.buildActivity(SendLeaveActivity.class).setup().get();
		type(send, R.id.edt_leave_reason, "拒收");
		send.findViewById(R.id.btn_send_leave).performClick();
		// A reason is typed but no approver is picked, so the approver check must answer first.
		assertEquals("请选择审批老师", ShadowToast.getTextOfLatestToast());

		pickApprover(send, "陈静");
		pickTime(send, R.id.txt_leave_start, 17);
		pickTime(send, R.id.txt_leave_end, 8);
		send.findViewById(R.id.btn_send_leave).performClick();
		// An end at 08:00, before the 17:00 start, is refused with the span toast.
		assertEquals("请选择开始和结束时间，结束要晚于开始", ShadowToast.getTextOfLatestToast());

		pickTime(send, R.id.txt_leave_end, 18);
		// A reason of a single space is refused like an empty one.
		type(send, R.id.edt_leave_reason, " ");
		send.findViewById(R.id.btn_send_leave).performClick();
		assertEquals("请填写请假理由", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		assertEquals(before, post("leave/myHandleLeaveMessages", "appuserId", "901", "pageNo", "1").getJSONArray("data").size());
	}

	@Test
	public void theApproverSearchCoversOnlyTheSchoolShown() {
		LoginActivityTest.passwordLogin("13900000901", "123456");
		SendLeaveActivity send = Robolectric.buildActivity(SendLeaveActivity.class).setup().get();
		send.findViewById(R.id.txt_leave_teacher).performClick();
		TeacherLeaveContactsActivity teachers = open(TeacherLeaveContactsActivity.class, shadowOf(send).getNextStartedActivity());
		ExpandableListView list = teachers.findViewById(R.id.exlsv_contacts);
		TestServer.await(() -> list.getExpandableListAdapter() != null);
		teachers.findViewById(R.id.txt_select_school).performClick();
		teachers.onItemClick("临江市第二中学");
		// Waits for the picked school's contacts to load, with group 0 named 综合组 and holding
		// members.
		TestServer.await(() -> "综合组".equals(((NoticeGroupBean) list.getExpandableListAdapter().getGroup(0)).getGroupName())
				&& list.getExpandableListAdapter().getChildrenCount(0) > 0);

		type(teachers, R.id.edt_seach_contacts, "王明");
		// 王明 gives no match under group 0, while 吴芳 gives exactly one, so the search filters only
		// the shown school's contacts.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		type(teachers, R.id.edt_seach_contacts, "吴芳");
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}
}
