/*
 * Covers older account screens for seed phone 13800000040, with a fresh password login before each
 * test. The privacy test follows a checkbox through the server into the stored user and its JSON
 * in SharedPreferences, then logs in again to show that the server kept the change. Other tests
 * check that a privacy change the server refuses leaves the stored flag alone, that an SMS code
 * read back through TestServer.smsCodes opens the change-phone screen while a wrong code does not,
 * and that the identity list and a back-office password reset agree with the server. The toast
 * helper reads both plain toasts and toasts with their own view.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.UserInfoBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The older version's account screens: privacy, checking the old phone, identities (seed user 40). */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {
	/**
	 * OldReadersTest also logs in with this phone for its collection list tests.
	 */
	static final String PHONE = "13800000040";

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedIn() {
		// The stored user is cleared first, so every login starts logged out and no test sees what
		// an earlier one stored.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin(PHONE, "123456");
	}

	/** The text of the latest toast, also of one with an icon (ToastUtil.ImageToast). */
	static String toast() {
		// Throws if no toast has been shown yet, so callers check shownToastCount first. A toast
		// without its own view is read from the shadow's recorded text.
		View view = ShadowToast.getLatestToast().getView();
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.txtToastMsg)).getText().toString();
	}

	@Test
	public void privacySwitchChangesWhatTheServerAndTheStoredUserHold() {
		// The flag is stored as a string. parseBoolean gives true only for "true", ignoring case,
		// and false for anything else, null included.
		String before = LoginActivityTest.user().getIsShowTel();
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		CheckBox box = privacy.findViewById(R.id.cbox_public_phone);
		assertEquals(Boolean.parseBoolean(before), box.isChecked());

		box.performClick();
		// The expected value is the opposite flag, written back as a string.
		String after = String.valueOf(!Boolean.parseBoolean(before));
		// The stored user changes only after the server has answered.
		TestServer.await(() -> after.equals(LoginActivityTest.user().getIsShowTel()));
		// The JSON persisted under "userInfo" must hold the new flag too, as a quoted string.
		assertTrue(MyApplication.getApplication().sharedPreferences.getString("userInfo", "")
				.contains("\"isShowTel\":\"" + after + "\""));
		// Logging in again from a cleared user reads the flag back from the server, which shows
		// that the server kept it.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin(PHONE, "123456");
		assertEquals(after, LoginActivityTest.user().getIsShowTel());
	}

	@Test
	public void privacyRefusedByTheServerKeepsTheStoredFlag() {
		// The stored user is swapped for one with id 999 and the flag false, so the toggle is sent
		// for that id.
		UserInfoBean stranger = new Gson().fromJson("{\"id\":\"999\",\"isShowTel\":\"false\"}", UserInfoBean.class);
		MyApplication.getApplication().setUserInfo(stranger);
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

		AtomicInteger answered = new AtomicInteger();
		// Counts every finished request in the app's queue. This gives a point after the reply,
		// success or failure, at which to check that nothing changed, since no change is expected
		// to wait for.
		MyApplication.getApplication().getRequestQueue().addRequestFinishedListener(request -> answered.incrementAndGet());
		privacy.findViewById(R.id.cbox_public_phone).performClick();
		TestServer.await(() -> answered.get() > 0);
		assertEquals("false", LoginActivityTest.user().getIsShowTel());
	}

	@Test
	public void theCodeFromTheServerOpensChangePhoneAndAWrongOneIsRefused() {
		CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class).setup().get();
		assertEquals(PHONE, ((TextView) check.findViewById(R.id.tv_oldPhone)).getText().toString());
		// Counts the codes already issued, so the wait below can spot the new one.
		int issued = TestServer.smsCodes(PHONE).size();

		check.findViewById(R.id.btn_getOldCode).performClick();
		// Waits for both the new code on the server and the success toast.
		TestServer.await(() -> TestServer.smsCodes(PHONE).size() > issued && ShadowToast.shownToastCount() > 0
				&& "验证码发送成功".equals(toast()));
		List<String> codes = TestServer.smsCodes(PHONE);
		String code = codes.get(codes.size() - 1);

		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		LoginActivityTest.type(check, R.id.et_oldCode, code.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.text_next).performClick();
		// Checked right after the click with no wait, so the refusal must be shown while the click
		// is handled.
		assertEquals("验证码错误", toast());
		// No screen may start after the wrong code.
		assertNull(LoginActivityTest.startedActivity(check));

		LoginActivityTest.type(check, R.id.et_oldCode, code);
		check.findViewById(R.id.text_next).performClick();
		assertEquals(ChangePhoneActivity.class.getName(), LoginActivityTest.startedActivity(check));
		assertTrue(check.isFinishing());
	}

	/**
	 * Reads one TextView column from every row, once the adapter is set. The rows come through
	 * OldReadersTest.rows because the list's adapter is wrapped for headers and footers.
	 */
	static List<String> identities(UserAuthenticationActivity screen, int column) {
		TestServer.await(() -> ((ListView) screen.findViewById(R.id.lv_authenic)).getAdapter() != null);
		ListAdapter rows = OldReadersTest.rows(screen.findViewById(R.id.lv_authenic));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			texts.add(((TextView) rows.getView(i, null, null).findViewById(column)).getText().toString());
		}
		return texts;
	}

	@Test
	public void identitiesListedAndABackOfficePasswordResetChangesWhatTheServerHolds() {
		UserAuthenticationActivity screen = Robolectric.buildActivity(UserAuthenticationActivity.class).setup().get();
		// Row order matters: both schools and their back-office users must come back in this
		// order.
		assertEquals(List.of("临江市实验小学", "临江市第二中学"), identities(screen, R.id.tv_schoolname));
		assertEquals(List.of("zhouping", "zhouping2"), identities(screen, R.id.tv_background_user));
		List<String> before = identities(screen, R.id.tv_init_password);

		ListAdapter rows = OldReadersTest.rows(screen.findViewById(R.id.lv_authenic));
		// Resets the password of the second identity only.
		rows.getView(1, null, null).findViewById(R.id.tv_reset_password).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否重置密码?", ((TextView) confirm.findViewById(R.id.tv_dialog)).getText().toString());
		confirm.findViewById(R.id.btn_yes).performClick();
		// The wait accepts any toast starting with 密码重置, so a failure message ends it too, and the
		// exact check below then shows which message came.
		TestServer.await(() -> ShadowToast.shownToastCount() > 0 && toast().startsWith("密码重置"));
		assertEquals("密码重置成功", toast());
		assertFalse(confirm.isShowing());

		// A new screen reloads the list from the server. Row 0 must keep its password, and row 1
		// must now hold a different one of six digits.
		List<String> after = identities(Robolectric.buildActivity(UserAuthenticationActivity.class).setup().get(), R.id.tv_init_password);
		assertEquals(before.get(0), after.get(0));
		assertNotEquals(before.get(1), after.get(1));
		assertTrue(after.get(1).matches("\\d{6}"));
	}
}
