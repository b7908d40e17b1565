/*
 * Robolectric tests of the school-choice screen, run against the local test server. The first test
 * logs in as a user who must choose a school. It follows the started intents through the search
 * screen, picks a school and confirms. It then checks the saved user info and that a second login
 * finishes without starting another screen. The second test confirms with nothing picked and
 * checks the refusal and that the stored default school is unchanged.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.UserInfoBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing the default school after the first login. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/**
	 * Clears the stored user before each test, so every login starts from a logged-out
	 * application.
	 */
	@Before
	public void loggedOut() {
		MyApplication.getApplication().setUserInfo(null);
	}

	@Test
	public void theChosenSchoolIsSavedSoTheNextLoginDoesNotAsk() {
		LoginActivity login = LoginActivityTest.passwordLogin("13800000002", "abc12345");
		// Building the choice screen from the intent the login screen started gives it the same
		// extras the app would pass.
		Intent chooseIntent = shadowOf(login).getNextStartedActivity();
		ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, chooseIntent)
				.setup().get();

		choose.findViewById(R.id.txtChooseSchool).performClick();
		Intent searchIntent = shadowOf(choose).getNextStartedActivity();
		SearchSchoolActivity search = Robolectric.buildActivity(SearchSchoolActivity.class, searchIntent)
				.setup().get();
		// The search list fills from the server asynchronously, so the pick waits until the school
		// is listed.
		TestServer.await(() -> SearchSchoolActivityTest.schools(search).contains("青石市第一中学"));
		SearchSchoolActivityTest.pick(search, "青石市第一中学");
		// Robolectric does not carry results between activities, so the search screen's result
		// code and intent are handed back to the choice screen by hand.
		shadowOf(choose).receiveResult(searchIntent, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());

		choose.findViewById(R.id.imgChooseSchoolConfirm).performClick();
		TestServer.await(choose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// Reads the user info from shared preferences under "userInfo", so the check covers the
		// persisted copy and not only the one in memory.
		UserInfoBean saved = new Gson().fromJson(MyApplication.getApplication().sharedPreferences
				.getString("userInfo", ""), UserInfoBean.class);
		assertEquals("17", saved.getDefaultSchoolId());
		assertEquals("青石市第一中学", saved.getDefaultSchool());

		MyApplication.getApplication().setUserInfo(null);
		LoginActivity next = LoginActivityTest.passwordLogin("13800000002", "abc12345");
		// With a default school saved, the next login finishes without starting any screen.
		assertTrue(next.isFinishing());
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void confirmBeforeAPickIsRefusedAndTheDefaultSchoolStays() {
		LoginActivityTest.passwordLogin("13800000001", "123456");
		// Built without an intent, so no school has been picked when confirm is pressed.
		ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class).setup().get();

		View confirm = choose.findViewById(R.id.imgChooseSchoolConfirm);
		confirm.performClick();
		// Confirm disables itself while the request is out and is enabled again once the refusal
		// arrives.
		assertFalse(confirm.isEnabled());
		TestServer.await(confirm::isEnabled);
		assertEquals("设置默认学校失败", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
		assertEquals("1", LoginActivityTest.user().getDefaultSchoolId());

		// Logging in again after clearing the user shows the default school is still 1, not just
		// on this screen.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000001", "123456");
		assertEquals("1", LoginActivityTest.user().getDefaultSchoolId());
	}
}
