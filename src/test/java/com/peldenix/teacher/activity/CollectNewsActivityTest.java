/*
 * One Robolectric test of the collections list for user 801, run against the test server. It loads
 * the first page, pulls up for the second and checks that rows open photo or news details
 * according to their type. It then deletes checked rows in edit mode and checks the result on
 * screen, on the server's list and on a newly opened screen. MineTests supplies the login, clicks,
 * paging, counts and raw posts.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My collections (seed: user 801 collected articles 15 (photos) down to 1, then 8004: 16 in all). */
@RunWith(RobolectricTestRunner.class)
public class CollectNewsActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/**
	 * Waits until at least one row has loaded, so callers start from a filled first page.
	 */
	static CollectNewsActivity open() {
		CollectNewsActivity collect = Robolectric.buildActivity(CollectNewsActivity.class).setup().get();
		TestServer.await(() -> MineTests.count(list(collect)) > 0);
		return collect;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lsvSideslip);
	}

	/** Taps the row and returns the screen it opened and its articleId. */
	static String open(Activity activity, int position) {
		MineTests.click(list(activity), position);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns the started screen's short class name and articleId, for example
		// ".activity.SPhotoDetailsActivity 15"; a missing articleId gives 0.
		return next.getComponent().getShortClassName() + " " + next.getIntExtra("articleId", 0);
	}

	@Test
	public void collectionsPageOpenByTypeAndTheCheckedOnesAreDeleted() {
		MineTests.login("801");
		CollectNewsActivity collect = open();
		assertEquals(15, MineTests.count(list(collect)));
		MineTests.pullUp(collect.findViewById(R.id.prtSideListFragment), list(collect));
		TestServer.await(() -> MineTests.count(list(collect)) == 16);

		assertEquals(".activity.SPhotoDetailsActivity 15", open(collect, 0));
		assertEquals(".activity.SNewsDetailsActivity 14", open(collect, 1));

		// In edit mode, tapping a row checks it instead of opening it.
		collect.findViewById(R.id.txtSideslipEdit).performClick();
		MineTests.click(list(collect), 0);
		MineTests.click(list(collect), 1);
		collect.findViewById(R.id.txtSideslipDel).performClick();
		// The rows are removed from the list at once, before the server has confirmed, so the
		// server's own list is then polled until the deleted title is gone.
		assertEquals(14, MineTests.count(list(collect)));
		TestServer.await(() -> !MineTests.post("/articlecol/myArticlecol", "appuserId=801").contains("图书馆新书上架"));

		CollectNewsActivity again = open();
		TestServer.await(() -> MineTests.count(list(again)) == 14);
		// With articles 15 and 14 deleted, the first row now opens article 13.
		assertEquals(".activity.SNewsDetailsActivity 13", open(again, 0));
	}
}
