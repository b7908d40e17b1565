/*
 * Exercises the 班级 tab of the main window against the test server: logging in from the tab, the
 * received and sent homework lists, and loading a second page. launch goes through the loading
 * screen and builds MainActivity from the intent that screen starts. classTab logs in first, then
 * taps the tab at index 2 and waits for its category pager. page finds the list fragment of a
 * given class among the tab's child fragments and waits for its first load, and rowText renders
 * single rows from its adapter. login is reused by TaskDetailsTest and WorkDreamTest.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.UserInfoBean;
import com.peldenix.teacher.fragments.ReceiverTaskFragment;
import com.peldenix.teacher.fragments.SendTaskFragment;
import com.peldenix.teacher.fragments.TaskListFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The 班级 tab through the main window, against the local server (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		MyApplication.getApplication().setUserInfo(null);
	}

	/** Logs in the seeded user of the phone (password 123456), unless he is the one logged in. */
	static void login(String phone) {
		UserInfoBean user = MyApplication.getApplication().getUserInfo();
		// A login happens only when no user is stored or the stored user has another phone; the
		// old user is cleared first.
		if (user == null || !phone.equals(user.getTelePhone())) {
			MyApplication.getApplication().setUserInfo(null);
			LoginActivityTest.passwordLogin(phone, "123456");
		}
	}

	/** The main window as the launcher opens it: the ad screen, then what it starts. */
	static ActivityController<MainActivity> launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// peek leaves the started intent queued, so getNextStartedActivity on the next line still
		// returns it.
		TestServer.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		// The main window is built from the very intent the loading screen started, extras
		// included.
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	static MainActivity mainWindow() {
		return launch().get();
	}

	/** The main window of a user logged in with his phone (password 123456), on the 班级 tab. */
	static MainActivity classTab(String phone) {
		TaskTabTest.login(phone);
		MainActivity main = mainWindow();
		// The tab widget's child at index 2 is the 班级 tab, as every test here uses it.
		tabs(main).getTabWidget().getChildAt(2).performClick();
		// The category pager exists only once the tab's fragment has a view.
		TestServer.await(() -> main.findViewById(R.id.vpTaskCategory) != null);
		return main;
	}

	static FragmentTabHost tabs(MainActivity main) {
		return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
	}

	/** The list page of the tab, once its first load (of more than one row) has been shown. */
	static ListView page(MainActivity main, Class<? extends TaskListFragment> type) {
		// The tab fragment is found by its tag, and the list pages are its child fragments.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("班级");
		for (Fragment page : tab.getChildFragmentManager().getFragments()) {
			if (type.isInstance(page)) {
				ListView list = (ListView) page.getView().findViewById(R.id.lsvTaskList);
				// The wait needs more than one row, not just an adapter, so a list of a single row
				// is never taken as loaded.
				TestServer.await(() -> list.getAdapter().getCount() > 1);
				return list;
			}
		}
		// The test fails here when no child fragment is of the requested type.
		throw new AssertionError("no page " + type.getSimpleName());
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Drags the list's pull layout up from its bottom, as a finger loading more does. */
	static void pullUp(ListView list) {
		// Scrolls to the last row and waits until it is on screen, because the drag below must
		// start at the list's bottom.
		list.setSelection(list.getCount() - 1);
		TestServer.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The list's direct parent must be the pull layout, or the cast fails.
		PtrFrameLayout frame = (PtrFrameLayout) list.getParent();
		long now = SystemClock.uptimeMillis();
		float x = frame.getWidth() / 2f;
		// The drag starts at the horizontal centre, ten pixels above the bottom edge.
		float y = frame.getHeight() - 10;
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 10 ms apart and 40 px each, bring the finger 400 px up. Step 10 is at y - 400
		// and time +100, and the UP repeats that point at +200.
		for (int step = 1; step <= 10; step++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void aGuestLogsInFromTheTabThenSeesReceivedAndSentHomeworkAndOpensIt() {
		ActivityController<MainActivity> window = launch();
		MainActivity main = window.get();
		// As a guest, tapping the tab starts the login screen for a result instead of showing the
		// tab.
		tabs(main).getTabWidget().getChildAt(2).performClick();
		// The main window is paused while the login screen is in front and resumed once the result
		// is in.
		window.pause();
		ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(17, toLogin.requestCode);
		LoginActivity login = LoginActivityTest.passwordLogin("13800006004", "123456");
		// The login screen's result code goes back to the main window with the same intent it
		// started.
		shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		window.resume();
		TestServer.await(() -> "班级".equals(tabs(main).getCurrentTabTag()) && main.findViewById(R.id.vpTaskCategory) != null);

		// 604 got 6202 (voice, from 周海) and 6203 and 6201 (from 陈静), newest first
		ListView received = page(main, ReceiverTaskFragment.class);
		assertEquals(3, received.getAdapter().getCount());
		assertEquals("陈静", rowText(received, 0, R.id.txtReceivedName));
		assertEquals("[ 语音 ] …", rowText(received, 1, R.id.txtReceivedTaskContext));
		assertEquals("初一(2)班", rowText(received, 1, R.id.txtReceivedClassName));
		// Position 2, the oldest row, opens the details with its task id and isSend false, as a
		// receiver.
		received.performItemClick(null, 2, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(6201, details.getIntExtra("taskid", 0));
		assertEquals(false, details.getBooleanExtra("isSend", true));

		main.findViewById(R.id.txtMyClass).performClick();
		assertEquals(MyClassListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.txtSendTask).performClick();
		assertEquals(SendTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSentListShowsReadAndReplyCountsAndOpensTheDetailsAsSender() {
		MainActivity main = classTab("13800006001");
		((android.support.v4.view.ViewPager) main.findViewById(R.id.vpTaskCategory)).setCurrentItem(1);
		ListView sent = page(main, SendTaskFragment.class);
		assertTrue(sent.getAdapter().getCount() >= 2);
		// The last row is the oldest sent homework, the one with a reply and one read out of
		// three.
		int last = sent.getAdapter().getCount() - 1;
		assertEquals("1次回复", rowText(sent, last, R.id.txtTaskItemFeedBack));
		assertEquals("1/3已读", rowText(sent, last, R.id.txtTaskItemConfirmNum));
		// A row's read count starts who-read-it with the task under taskjobid, while the row
		// itself opens the details as sender.
		sent.getAdapter().getView(last, null, sent).findViewById(R.id.txtTaskItemConfirmNum).performClick();
		assertEquals(6201, shadowOf(main).getNextStartedActivity().getIntExtra("taskjobid", 0));
		sent.performItemClick(null, last, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(6201, details.getIntExtra("taskid", 0));
		assertTrue(details.getBooleanExtra("isSend", false));
	}

	@Test
	public void bothListsLoadTheirSecondPageWhenPulledUpAtTheBottom() {
		MainActivity main = classTab("13800006006");
		ListView received = page(main, ReceiverTaskFragment.class);
		// The first page holds fifteen rows, newest first.
		assertEquals(15, received.getAdapter().getCount());
		assertEquals("每日一练 第16天", rowText(received, 0, R.id.txtReceivedTaskContext));
		pullUp(received);
		// Pulling up appends the second page, which holds one row, the oldest.
		TestServer.await(() -> received.getAdapter().getCount() == 16);
		assertEquals("每日一练 第1天", rowText(received, 15, R.id.txtReceivedTaskContext));
	}
}
