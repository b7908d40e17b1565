/*
 * Drives the main window's fourth tab end to end. launch passes through the loading screen, and
 * login taps the tab as a guest, completes LoginActivity and feeds its result back through
 * returnTo. mine then finds the fragment by its tag. The tests check what the tab shows for two
 * seeded users, which screen and request code each entry starts, and how picked schools move the
 * window to the school tab. Calls must run in order: launch, then login, then reading the
 * fragment's view.
 */
package com.peldenix.teacher.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.activity.AbsenceActivity;
import com.peldenix.teacher.activity.AppSettingActivity;
import com.peldenix.teacher.activity.CollectNewsActivity;
import com.peldenix.teacher.activity.ConcernSchoolActivity;
import com.peldenix.teacher.activity.ExamineActivity;
import com.peldenix.teacher.activity.LoadingActivity;
import com.peldenix.teacher.activity.LoginActivity;
import com.peldenix.teacher.activity.MyCommentActivity;
import com.peldenix.teacher.activity.MyNoticeActivity;
import com.peldenix.teacher.activity.MySchoolActivity;
import com.peldenix.teacher.activity.SendLeaveActivity;
import com.peldenix.teacher.activity.SendNoticeActivity;
import com.peldenix.teacher.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The 我的 tab through the main window, started as the launcher starts it (seed users 71, 72). */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	@BeforeClass
	public static void serverUp() {
		// Waits once per class for the local server before any test sends requests.
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		// Each test starts as a guest, so tapping the fourth tab opens the login screen instead of
		// switching to it.
		MyApplication.getApplication().setUserInfo(null);
	}

	/** Starts the app from its launcher and skips the ad: the main window. */
	public static ActivityController<MainActivity> launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Tapping the countdown text skips the ad; the intent it queues is then used to build
		// MainActivity, so the window starts with whatever extras the loading screen set.
		loading.findViewById(R.id.txtAdvertisementTime).performClick();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
	}

	/** Hands a screen's result back to the main window as the system does, then resumes it. */
	public static void returnTo(ActivityController<MainActivity> main, Intent started, int resultCode, Intent data) {
		// Pausing before the result and resuming after it matches the lifecycle around
		// onActivityResult; the await whose condition already holds returns after one check.
		main.pause();
		shadowOf(main.get()).receiveResult(started, resultCode, data);
		main.resume();
		TestServer.await(() -> true);
	}

	/** As a guest, taps 我的 and logs in (password 123456) on the screen it opens: the tab. */
	public static MineFragment login(ActivityController<MainActivity> main, String phone) {
		// As a guest, the click is expected to start LoginActivity for result with request code 18
		// rather than show the tab.
		tab(main.get(), 3).performClick();
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(18, started.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.edtLoginPhoneNumber)).setText(phone);
		((EditText) login.findViewById(R.id.edtLoginPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login reply is asynchronous; isFinishing marks the point where the screen has set
		// its result and closed.
		TestServer.await(login::isFinishing);
		// The login screen's own result code and intent are handed back, so the main window reacts
		// to exactly what login produced.
		returnTo(main, started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return mine(main.get());
	}

	static View tab(MainActivity main, int index) {
		// TabWidget children follow tab order, so index 3 is the fourth tab.
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index);
	}

	static int currentTab(MainActivity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	public static MineFragment mine(MainActivity main) {
		// The tag must equal the one MainActivity used when adding the fragment, or this returns
		// null.
		return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("我的");
	}

	/** The screen a click started from the main window, checking its request code (-1: none). */
	static String started(MainActivity main, int requestCode) {
		// Each call consumes one queued start, so every click must be followed by exactly one call
		// or later checks read the wrong screen.
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return next.intent.getComponent().getClassName();
	}

	static int color(ImageView view) {
		Drawable drawable = view.getDrawable();
		// The cast throws for any drawable that is not a BitmapDrawable, which is why the avatar
		// await checks instanceof before calling this; only the centre pixel is sampled.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void aGuestLogsInThenTheTabShowsTheUserAndEachEntryOpensItsScreen() {
		ActivityController<MainActivity> main = launch();
		View view = login(main, "13800000071").getView();
		MainActivity activity = main.get();

		// After login returns, the window is expected to have switched to the fourth tab, index 3.
		assertEquals(3, currentTab(activity));
		assertEquals("周老师", ((TextView) view.findViewById(R.id.txt_userinfo_name)).getText().toString());
		ImageView avatar = view.findViewById(R.id.img_userinfo_icon);
		// The avatar loads asynchronously, so the await polls until a bitmap with the expected
		// centre colour appears.
		TestServer.await(() -> avatar.getDrawable() instanceof BitmapDrawable && color(avatar) == 0xFF6A1B9A);
		TestServer.await(() -> view.findViewById(R.id.btn_examine).getVisibility() == View.VISIBLE);
		assertTrue(view.findViewById(R.id.btn_send_notice).isEnabled());

		// Each row holds a view id, the screen its click must start and the expected request code,
		// with -1 for a plain start.
		Object[][] entries = {
				{R.id.img_userinfo_icon, UserInfoActivity.class, -1},
				{R.id.btn_collect, CollectNewsActivity.class, -1},
				{R.id.btn_interest, ConcernSchoolActivity.class, 19},
				{R.id.btn_message, MyNoticeActivity.class, -1},
				{R.id.btn_comment, MyCommentActivity.class, -1},
				{R.id.btn_absence, AbsenceActivity.class, -1},
				{R.id.btn_school, MySchoolActivity.class, 19},
				{R.id.btn_setting, AppSettingActivity.class, 20},
				{R.id.btn_leave, SendLeaveActivity.class, -1},
				{R.id.btn_examine, ExamineActivity.class, -1}};
		for (Object[] entry : entries) {
			view.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), started(activity, (Integer) entry[2]));
		}
		// Each pair maps a button in the send-notice popup to the noticeType extra it must put on
		// the intent.
		int[][] kinds = {{R.id.img_notice_student, 3}, {R.id.img_notice_parent, 2}, {R.id.img_notice_work, 1}};
		for (int[] kind : kinds) {
			view.findViewById(R.id.btn_send_notice).performClick();
			// The popup is reopened on every round, and getLatestPopupWindow returns the one just
			// shown.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(kind[0]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(SendNoticeActivity.class.getName(), next.getComponent().getClassName());
			// A missing extra reads as 0, which no expected value uses, so it fails the assertion.
			assertEquals(kind[1], next.getIntExtra("noticeType", 0));
		}
	}

	@Test
	public void theMainWindowRecreatedByTheSystemKeepsItsTabs() {
		ActivityController<MainActivity> main = launch();
		login(main, "13800000071");
		// recreate destroys the activity and rebuilds it from saved state; the current tab and the
		// fragment found again by tag show that both survive.
		main.recreate();
		assertEquals(3, currentTab(main.get()));
		assertEquals("周老师", ((TextView) mine(main.get()).getView().findViewById(R.id.txt_userinfo_name)).getText().toString());
	}

	@Test
	public void theNextUserWithoutDefaultIdentityCannotSendNoticesOrLeaveAndSeesNoReview() {
		ActivityController<MainActivity> main = launch();
		View first = login(main, "13800000071").getView();
		TestServer.await(() -> first.findViewById(R.id.btn_examine).getVisibility() == View.VISIBLE);
		// Dropping the user and moving to the first tab puts the window back in guest state, so
		// the next login taps the fourth tab afresh.
		MyApplication.getApplication().setUserInfo(null);
		tab(main.get(), 0).performClick();

		View view = login(main, "13800000072").getView();
		assertEquals("吴老师", ((TextView) view.findViewById(R.id.txt_userinfo_name)).getText().toString());
		assertFalse(view.findViewById(R.id.btn_send_notice).isEnabled());
		assertFalse(view.findViewById(R.id.btn_leave).isEnabled());
		// The review entry becomes hidden only after its reply arrives, so this one is awaited
		// while the disabled buttons are checked at once.
		TestServer.await(() -> view.findViewById(R.id.btn_examine).getVisibility() == View.GONE);
	}

	@Test
	public void aSchoolPickedFromTheFollowedOrMySchoolsBecomesTheSchoolTabsSchool() {
		ActivityController<MainActivity> main = launch();
		login(main, "13800000071");
		// Each pair holds the button that starts the picker and the schoolId returned with
		// RESULT_OK; both buttons must use request code 19.
		int[][] picks = {{R.id.btn_interest, 3}, {R.id.btn_school, 17}};
		String[] names = {"临江市实验小学", "青石市第一中学"};
		for (int i = 0; i < picks.length; i++) {
			// Each round taps the fourth tab again because the previous pick moved the window to
			// the school tab.
			tab(main.get(), 3).performClick();
			TestServer.await(() -> currentTab(main.get()) == 3);
			mine(main.get()).getView().findViewById(picks[i][0]).performClick();
			IntentForResult picking = shadowOf(main.get()).getNextStartedActivityForResult();
			assertEquals(19, picking.requestCode);
			returnTo(main, picking.intent, Activity.RESULT_OK, new Intent().putExtra("schoolId", picks[i][1]));

			// A pick switches to tab 1 at once, while the school's name loads asynchronously.
			assertEquals(1, currentTab(main.get()));
			TextView title = main.get().findViewById(R.id.txtSchoolTitleName);
			// Copied to a local so the lambda captures an effectively final value.
			String name = names[i];
			TestServer.await(() -> name.equals(title.getText().toString()));
		}
	}
}
