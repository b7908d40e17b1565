/*
 * Checks the followed-schools screen against the local test server. After logging in as 801, the
 * test waits for three schools, removes one through the row's swipe menu and confirms the server
 * no longer reports it. It then taps another row and expects the activity to finish with that
 * school's id. The schools helper reads names from the adapter rather than from laid-out rows, so
 * it sees every loaded item.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.SchoolBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Followed schools (seed: user 801 follows schools 2, 17 青石市第一中学 and 20 望川市第一中学). */
@RunWith(RobolectricTestRunner.class)
public class ConcernSchoolActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	static List<String> schools(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lsvSideslip);
		List<String> names = new ArrayList<>();
		// The adapter is checked for null on each pass, so before the first reply arrives the list
		// is empty and the await keeps polling instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((SchoolBean) list.getAdapter().getItem(i)).getShcoolName());
		}
		return names;
	}

	@Test
	public void theFollowedSchoolsAreListedUnfollowedAndThePickedOneIsReturned() {
		MineTests.login("801");
		ConcernSchoolActivity concern = Robolectric.buildActivity(ConcernSchoolActivity.class).setup().get();
		TestServer.await(() -> schools(concern).size() == 3);
		ListView list = (ListView) concern.findViewById(R.id.lsvSideslip);
		MineTests.swipeDelete(list, schools(concern).indexOf("青石市第一中学"));
		assertEquals(2, schools(concern).size());
		// The removal reaches the server asynchronously, so the test polls the attention endpoint
		// until the name is gone rather than asserting once.
		TestServer.await(() -> !MineTests.post("/attention/myAttention", "appuserId=801").contains("青石市第一中学"));

		MineTests.click(list, schools(concern).indexOf("望川市第一中学"));
		assertTrue(concern.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(concern).getResultCode());
		// 20 is the seeded id of 望川市第一中学; the default 0 makes a missing extra fail the check.
		assertEquals(20, shadowOf(concern).getResultIntent().getIntExtra("schoolId", 0));
	}
}
