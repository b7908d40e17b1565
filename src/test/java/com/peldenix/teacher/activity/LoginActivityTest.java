/*
 * Logs in through LoginActivity against the local test server. The tests check what the app keeps
 * afterwards: the user in MyApplication and its shared preferences, the chat login, and which
 * screen comes next. passwordLogin is also used by the other activity tests; its wait ends on
 * either success or refusal. The SMS tests read the issued code through TestServer.smsCodes, which
 * puts the screen into a set-password state where the two fields hold the new password and its
 * repeat.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Logging in against the local server (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		// Clears any user left by an earlier test, so each test starts logged out.
		MyApplication.getApplication().setUserInfo(null);
	}

	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static UserInfoBean user() {
		return MyApplication.getApplication().getUserInfo();
	}

	/** Logs in with phone and password and waits until the screen has handled the reply. */
	static LoginActivity passwordLogin(String phone, String password) {
		LoginActivity login = open();
		type(login, R.id.edtLoginPhoneNumber, phone);
		type(login, R.id.edtLoginPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		// Either outcome ends the wait: a stored user on success, or the login button enabled
		// again after a refusal.
		TestServer.await(() -> user() != null || login.findViewById(R.id.btnLogin).isEnabled());
		return login;
	}

	static String startedActivity(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started; reading the intent also removes it from the
		// recorded starts.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void passwordLoginStoresTheUserLogsIntoChatAndAsksForTheSchool() {
		LoginActivity login = passwordLogin("13800000002", "abc12345");

		assertEquals("2", user().getId());
		assertEquals("13800000002", user().getTelePhone());
		// The JSON stored under userInfo must contain the phone number, which shows the login was
		// persisted.
		assertTrue(MyApplication.getApplication().sharedPreferences.getString("userInfo", "")
				.contains("13800000002"));
		// The chat login completes asynchronously, so the test waits until the chat's current user
		// is 2.
		TestServer.await(() -> "2".equals(EMChatManager.getInstance().getCurrentUser()));
		// User 2 has no default school, so ChooseSchoolActivity follows.
		assertEquals(ChooseSchoolActivity.class.getName(), startedActivity(login));
	}

	@Test
	public void passwordLoginOfAUserWithADefaultSchoolFinishesWithOk() {
		LoginActivity login = passwordLogin("13800000001", "123456");

		assertEquals("临江市第一中学", user().getDefaultSchool());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// With a default school set, the screen finishes with RESULT_OK and starts nothing.
		assertNull(startedActivity(login));
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStoresNothing() {
		LoginActivity login = passwordLogin("13800000001", "wrong-password");

		assertNull(user());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
	}

	@Test
	public void smsLoginThenSetPasswordThenThatPasswordLogsIn() throws Exception {
		String phone = "13800000003";
		LoginActivity login = open();
		login.findViewById(R.id.txtFirstActivate).performClick();
		type(login, R.id.edtLoginPhoneNumber, phone);
		// Counting the codes before the tap lets the await detect the newly issued one rather than
		// an older code.
		int issued = TestServer.smsCodes(phone).size();
		login.findViewById(R.id.txtLoginCode).performClick();
		TestServer.await(() -> TestServer.smsCodes(phone).size() > issued);
		List<String> codes = TestServer.smsCodes(phone);

		// The latest code goes into the password field, which takes the SMS code in this state.
		type(login, R.id.edtLoginPassword, codes.get(codes.size() - 1));
		login.findViewById(R.id.btnLogin).performClick();
		TestServer.await(() -> user() != null);
		assertEquals("3", user().getId());
		// The 再次输入 hint marks the set-password state: the phone field now takes the new password
		// and the password field its repeat.
		assertEquals("再次输入", ((EditText) login.findViewById(R.id.edtLoginPassword)).getHint());

		// Both fields hold newpass99 and match, so the password is accepted and
		// ChooseSchoolActivity opens.
		type(login, R.id.edtLoginPhoneNumber, "newpass99");
		type(login, R.id.edtLoginPassword, "newpass99");
		login.findViewById(R.id.btnLogin).performClick();
		TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ChooseSchoolActivity.class.getName(), startedActivity(login));

		// After logging out, the new password must log the same user, id 3, back in.
		MyApplication.getApplication().setUserInfo(null);
		passwordLogin(phone, "newpass99");
		assertEquals("3", user().getId());
	}

	@Test
	public void setPasswordStateRefusesShortOrUnequalPasswords() throws Exception {
		LoginActivity login = open();
		// txtLoginChange leads into the same SMS-then-set-password flow as txtFirstActivate.
		login.findViewById(R.id.txtLoginChange).performClick();
		type(login, R.id.edtLoginPhoneNumber, "13800000001");
		int issued = TestServer.smsCodes("13800000001").size();
		login.findViewById(R.id.txtLoginCode).performClick();
		TestServer.await(() -> TestServer.smsCodes("13800000001").size() > issued);
		List<String> codes = TestServer.smsCodes("13800000001");
		type(login, R.id.edtLoginPassword, codes.get(codes.size() - 1));
		login.findViewById(R.id.btnLogin).performClick();
		TestServer.await(() -> user() != null);

		// Five characters are refused as too short, which shows as the hint view becoming visible
		// (0 is View.VISIBLE).
		type(login, R.id.edtLoginPhoneNumber, "12345");
		type(login, R.id.edtLoginPassword, "12345");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(0, login.findViewById(R.id.txtLoginHint).getVisibility());

		// Two seven-character passwords that differ are refused with the mismatch toast, and the
		// user from the SMS login stays stored.
		type(login, R.id.edtLoginPhoneNumber, "1234567");
		type(login, R.id.edtLoginPassword, "7654321");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		assertNotEquals(null, user());
	}
}
