/*
 * Tests reached through the settings screen, which they open by logging in on the main window's
 * mine tab and clicking the settings button. The tests cover password change, feedback, the update
 * check, the help and agreement pages, and logout. Server state such as passwords, the feedback
 * log and the app versions outlives a test. The versions test therefore restores the versions in a
 * finally block, and the feedback text is made unique. Each test starts logged out, and screens
 * are opened through UserInfoActivityTest.opened from the screen that started them.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.easemob.chat.EMChatManager;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.fragments.MineFragmentTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Settings, opened from the 我的 tab (seed users 71, 75), and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

	/**
	 * Runs once before any test, failing the class if nothing accepts connections on the local
	 * server's port 443 within the bound.
	 */
	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		// A user left from an earlier test would change what the mine tab and the login helpers
		// see.
		MyApplication.getApplication().setUserInfo(null);
	}

	/** Logs in through the 我的 tab and taps 设置 (started for the main window's result 20). */
	static AppSettingActivity settings(ActivityController<MainActivity> main, String phone) {
		// The main window must start settings with request code 20. peek leaves the intent queued
		// for the returned screen to be opened from it.
		MineFragmentTest.login(main, phone).getView().findViewById(R.id.btn_setting).performClick();
		assertEquals(20, shadowOf(main.get()).peekNextStartedActivityForResult().requestCode);
		return UserInfoActivityTest.opened(main.get(), AppSettingActivity.class);
	}

	/** What a URL of the local server answers (the operator's route, the pages). */
	static String get(String url) throws Exception {
		// Reads the whole body as UTF-8. A failing connection throws and fails the calling test.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** As the server's operator: the app versions the update check compares with. */
	static void versions(String appVersion, String minVersion) throws Exception {
		get("http://api.campus-news.example/stub/operator/setVersion?appVersion=" + appVersion
				+ "&minVersion=" + minVersion);
	}

	/**
	 * True only for the latest dialog while it is showing and holds the confirm-update view, so
	 * any other dialog counts as no offer.
	 */
	static boolean updateDialogShows() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txt_confirm_update) != null;
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneNoLonger() {
		UserPasswordActivity password = openPassword(MineFragmentTest.launch(), "13800000075");
		type(password, R.id.pwdET, "newpass75");
		type(password, R.id.pwdAgainET, "newpass75");
		password.findViewById(R.id.finishTV).performClick();
		// The screen finishing is the sign that the server accepted the change.
		TestServer.await(password::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// The old password must now fail and the new one succeed for the same seed user 75, with
		// 75 as the user id after login.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000075", "123456");
		assertNull(LoginActivityTest.user());
		LoginActivityTest.passwordLogin("13800000075", "newpass75");
		assertEquals("75", LoginActivityTest.user().getId());
	}

	@Test
	public void aPasswordChangeWithALoginTheServerNoLongerKnowsIsRefused() {
		ActivityController<MainActivity> main = MineFragmentTest.launch();
		UserPasswordActivity password = openPassword(main, "13800000071");
		// Replacing the stored token makes the request carry one the server does not hold. The
		// screen then shows the failure toast and stays open.
		MyApplication.getApplication().getUserInfo().setToken("token-from-another-device");
		type(password, R.id.pwdET, "other999");
		type(password, R.id.pwdAgainET, "other999");
		password.findViewById(R.id.finishTV).performClick();
		TestServer.await(() -> "修改失败，请重新登录或检查网络设置！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(password.isFinishing());
	}

	static UserPasswordActivity openPassword(ActivityController<MainActivity> main, String phone) {
		AppSettingActivity settings = settings(main, phone);
		settings.findViewById(R.id.txtSettingChangePassword).performClick();
		return UserInfoActivityTest.opened(settings, UserPasswordActivity.class);
	}

	/**
	 * Setting text directly still triggers the field's text watchers, which the feedback test
	 * relies on to enable its send button.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void feedbackShowsTheAboutPageIsNotSentEmptyAndIsStored() throws Exception {
		AppSettingActivity settings = settings(MineFragmentTest.launch(), "13800000071");
		settings.findViewById(R.id.txtSettingFeedBack).performClick();
		FeedbackActivity feedback = UserInfoActivityTest.opened(settings, FeedbackActivity.class);
		WebView page = feedback.findViewById(R.id.web_feedback);
		// The page is loaded asynchronously with loadDataWithBaseURL, so this waits until a load
		// has happened before reading its data.
		TestServer.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("关于我们"));
		// Sending stays disabled while the text is empty and turns on once a text is typed.
		assertFalse(feedback.findViewById(R.id.txt_send_feedback).isEnabled());

		// The nanoTime suffix keeps the text unique, so the log line found below cannot come from
		// an earlier run.
		String text = "希望增加夜间模式 " + System.nanoTime();
		type(feedback, R.id.edit_feedback_context, text);
		assertTrue(feedback.findViewById(R.id.txt_send_feedback).isEnabled());
		feedback.findViewById(R.id.txt_send_feedback).performClick();
		TestServer.await(feedback::isFinishing);
		// The server logs each stored feedback as "FEEDBACK", the user id and the text, here for
		// seed user 71.
		assertTrue(Files.readAllLines(Paths.get(System.getProperty("server.log")), StandardCharsets.UTF_8)
				.contains("FEEDBACK 71 " + text));
	}

	@Test
	public void theUpdateCheckAnswersLatestOrOffersTheNewVersionInSettingsAndAtStart() throws Exception {
		ActivityController<MainActivity> main = MineFragmentTest.launch();
		// Launching the main window runs the update check at start. With the server's current
		// versions it answers with the latest-version toast and no dialog.
		TestServer.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(updateDialogShows());
		AppSettingActivity settings = settings(main, "13800000071");
		settings.findViewById(R.id.txtSettingUpdate).performClick();
		SystemUpdateActivity update = UserInfoActivityTest.opened(settings, SystemUpdateActivity.class);
		// Without the reset, the toast from the start-up check would satisfy the next wait before
		// the click's check had answered.
		ShadowToast.reset();
		update.findViewById(R.id.lay_check_update).performClick();
		TestServer.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(updateDialogShows());
		try {
			// A newer app version with a low minimum makes the manual check offer the update
			// dialog.
			versions("2.7.0", "2.0.0");
			update.findViewById(R.id.lay_check_update).performClick();
			TestServer.await(AppSettingActivityTest::updateDialogShows);

			versions("3.0.0", "3.0.0");
			// With the minimum raised as well, a fresh main window's check at start also shows the
			// dialog.
			MineFragmentTest.launch();
			TestServer.await(AppSettingActivityTest::updateDialogShows);
		} finally {
			// In finally, so a failed wait still puts the server's versions back for the tests
			// that follow.
			versions("2.6.3", "2.0.0");
		}
	}

	@Test
	public void helpAboutAndAgreementShowTheServedPages() throws Exception {
		AppSettingActivity settings = settings(MineFragmentTest.launch(), "13800000071");
		settings.findViewById(R.id.txtSettingHelp).performClick();
		AgreementActivity help = UserInfoActivityTest.opened(settings, AgreementActivity.class);
		shadowOf(settings).getNextStartedActivity();
		// The WebView only records the URL, so the test fetches that URL from the local server to
		// check the page's content.
		String url = shadowOf((WebView) help.findViewById(R.id.web_agreement)).getLastLoadedUrl();
		assertTrue(get(url).contains("使用帮助"));

		settings.findViewById(R.id.txtSettingAboutApp).performClick();
		AboutAppActivity about = UserInfoActivityTest.opened(settings, AboutAppActivity.class);
		about.findViewById(R.id.txt_license).performClick();
		AgreementActivity agreement = UserInfoActivityTest.opened(about, AgreementActivity.class);
		url = shadowOf((WebView) agreement.findViewById(R.id.web_agreement)).getLastLoadedUrl();
		assertTrue(get(url).contains("用户协议"));
	}

	@Test
	public void logOutClearsTheUserAndChatAndTheMainWindowShowsTheHeadlines() {
		ActivityController<MainActivity> main = MineFragmentTest.launch();
		AppSettingActivity settings = settings(main, "13800000071");
		// Taken off the main window's queue so it can be passed back as the request when the
		// settings result is returned.
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		settings.findViewById(R.id.txtSettingLogout).performClick();
		// The logout confirmation is a popup list, and clicking its first item confirms.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lsvPopuType);
		items.performItemClick(null, 0, 0);

		assertNull(MyApplication.getApplication().getUserInfo());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Delivers the settings result to the main window as Android would. After it the main
		// window shows tab 0.
		MineFragmentTest.returnTo(main, started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals(0, ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
