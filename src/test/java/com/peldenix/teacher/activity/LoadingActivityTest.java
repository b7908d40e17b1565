/*
 * Checks the launch screen. With a stored login, it shows the ad countdown and then starts
 * MainActivity, keeping a login the server accepts. A stored token the server rejects ends with
 * the user info cleared. storeUser builds a UserInfoBean from a JSON string with Gson and sets it
 * on MyApplication before the activity is created.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.Gson;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.UserInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the ad screen, the check of a stored login, then the main window. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	static void storeUser(String id, String token) {
		// Only the id and token vary; the other fields get empty or fixed values.
		UserInfoBean user = new Gson().fromJson("{\"id\":\"" + id + "\",\"token\":\"" + token
				+ "\",\"nickName\":\"\",\"headUrl\":\"\",\"isShowTel\":\"true\"}", UserInfoBean.class);
		MyApplication.getApplication().setUserInfo(user);
	}

	@Test
	public void theAdCountsDownThenTheMainWindowOpensAndAValidLoginStays() {
		storeUser("1", "token-user-1");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		TestServer.await(() -> loading.findViewById(R.id.txtAdvertisementTime).getVisibility() == View.VISIBLE);
		// peek leaves the recorded intent in place, so getNextStartedActivity below can still read
		// it.
		TestServer.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		// With the token the server accepts for user 1, the user info is still set after launch.
		assertNotNull(MyApplication.getApplication().getUserInfo());
	}

	@Test
	public void aStoredLoginTheServerNoLongerKnowsIsCleared() {
		storeUser("1", "token-from-another-device");
		Robolectric.buildActivity(LoadingActivity.class).setup();

		// The token check runs after launch, so the test waits until the rejected login leaves the
		// user info null.
		TestServer.await(() -> MyApplication.getApplication().getUserInfo() == null);
	}
}
