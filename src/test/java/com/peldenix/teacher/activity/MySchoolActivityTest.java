/*
 * Tests the my-schools screen reached from the 我的 tab, using NoticeActivityTest's helpers to start
 * the app, show that tab, open a started screen and post to the server. For user 905, who has two
 * schools, the first test moves the default to the second school. It checks that the edit buttons
 * return to their idle state and that the server and the stored user agree. It then picks a school
 * and hands the result back to the main activity, which switches to the 学校 tab, and a fresh
 * password login keeps the new default. The second test shows that a teacher without schools
 * cannot enter edit mode.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.NoticeActivityTest.open;
import static com.peldenix.teacher.activity.NoticeActivityTest.post;
import static com.peldenix.teacher.activity.NoticeActivityTest.rows;
import static com.peldenix.teacher.activity.NoticeActivityTest.showMine;
import static com.peldenix.teacher.activity.NoticeActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/** My schools from the 我的 tab: the default school and picking a school for the 学校 tab. */
@RunWith(RobolectricTestRunner.class)
public class MySchoolActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Test
	public void anotherDefaultIsSetAndAPickedSchoolOpensTheSchoolTab() throws Exception {
		ActivityController<MainActivity> app = startApp("13900000905");
		showMine(app.get()).getView().findViewById(R.id.btn_school).performClick();
		// The intent is kept so the picked school can be handed back to the main activity later.
		Intent request = shadowOf(app.get()).getNextStartedActivity();
		MySchoolActivity schools = open(MySchoolActivity.class, request);
		ListView list = schools.findViewById(R.id.xlsv_myschool);
		// Rows exist only once the server's reply has set the adapter.
		TestServer.await(() -> list.getAdapter() != null);
		ListAdapter rows = rows(schools, R.id.xlsv_myschool);
		assertEquals(2, rows.getCount());
		// At the start only the first school carries the default tag.
		assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.tv_default_school).getVisibility());
		assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.tv_default_school).getVisibility());

		// Edit mode works as change-state, then tick a school, then ensure; the new default is
		// then awaited in the app's stored user.
		schools.findViewById(R.id.tv_myschool_changestate).performClick();
		rows.getView(1, null, list).findViewById(R.id.cb_mySchool).performClick();
		schools.findViewById(R.id.tv_myschool_ensure).performClick();
		TestServer.await(() -> "2".equals(MyApplication.getApplication().getUserInfo().getDefaultSchoolId()));
		// After saving, the edit button shows again and ensure is hidden.
		assertEquals(View.VISIBLE, schools.findViewById(R.id.tv_myschool_changestate).getVisibility());
		assertEquals(View.GONE, schools.findViewById(R.id.tv_myschool_ensure).getVisibility());
		// The server's flags now mark the second school as default (1) and the first as not (0).
		JSONArray stored = post("school/mySchool", "appuserId", "905").getJSONArray("data");
		assertEquals(0, stored.getJSONObject(0).getIntValue("defaultSchool"));
		assertEquals(1, stored.getJSONObject(1).getIntValue("defaultSchool"));

		// Position 2 picks the second school, whose id 2 comes back in the result intent.
		list.performItemClick(null, 2, 0);
		assertEquals(2, shadowOf(schools).getResultIntent().getIntExtra("schoolId", 0));
		// Pausing before the result and resuming after it follows the lifecycle of returning from
		// another screen; the tab is checked after the resume.
		app.pause();
		shadowOf(app.get()).receiveResult(request, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
		app.resume();
		assertEquals(1, ((TabHost) app.get().findViewById(android.R.id.tabhost)).getCurrentTab());

		// Clearing the user and logging in again shows the default is read back from the server,
		// not kept locally.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13900000905", "123456");
		assertEquals("2", MyApplication.getApplication().getUserInfo().getDefaultSchoolId());
	}

	@Test
	public void aTeacherWithoutSchoolsHasNoDefaultToChange() {
		LoadingActivityTest.storeUser("3", "token-user-3");
		AtomicInteger answered = new AtomicInteger();
		// With no schools there may be no visible change to wait for, so the test counts finished
		// requests on the app's queue instead.
		MyApplication.getApplication().getRequestQueue().addRequestFinishedListener(request -> answered.incrementAndGet());
		MySchoolActivity schools = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
		TestServer.await(() -> answered.get() > 0);
		// With nothing to edit, change-state leaves the screen out of edit mode.
		schools.findViewById(R.id.tv_myschool_changestate).performClick();
		assertEquals(View.VISIBLE, schools.findViewById(R.id.tv_myschool_changestate).getVisibility());
		assertEquals(View.GONE, schools.findViewById(R.id.tv_myschool_ensure).getVisibility());
	}
}
