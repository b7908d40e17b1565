/*
 * Tests the my-releases list, whose rows show an article's title and review state. open() logs in
 * as 801, waits for the 15-row first page and lets the duplicate page-1 reply settle, and row()
 * formats a row as "title state". The main test pages in the sixteenth article and checks what
 * tapping a waiting or a published release opens. It swipe-deletes a waiting one and confirms this
 * on the server, then checks that a successful send from the popup menu starts the bonus screen
 * with 5 points. Two further tests show that a published article and the empty-list placeholder
 * row are not deleted.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My releases (seed: user 801's 16 articles 8001-8016 in school 4, the latest first; 8001 and the
 * photo set 8004 published, 8003 refused, the others waiting).
 */
@RunWith(RobolectricTestRunner.class)
public class MyReleseActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	static MyReleseActivity open() {
		MineTests.login("801");
		MyReleseActivity releases = Robolectric.buildActivity(MyReleseActivity.class).setup().get();
		// Waiting for exactly 15 rows ties the helper to the size of the first page.
		TestServer.await(() -> MineTests.count(list(releases)) == 15);
		// the screen asks for page 1 twice: the later reply sets a new adapter
		MineTests.settle();
		return releases;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lsvSideslip);
	}

	static String row(Activity activity, int position) {
		View row = MineTests.item(list(activity), position);
		return ((TextView) row.findViewById(R.id.txt_list_news_examine_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txt_list_news_examine_status)).getText();
	}

	@Test
	public void releasesShowTheirStatePageOpenDeleteAndSendWithTheBonus() {
		MyReleseActivity releases = open();
		// With the latest first, position n holds article 8016 − n: 12 is photo set 8004
		// (published), 13 is 8003 (refused), and 14 is 8002 (waiting).
		assertEquals("春季植树 已发布", row(releases, 12));
		assertEquals("研学旅行 未通过", row(releases, 13));
		assertEquals("班级合唱比赛 审核中", row(releases, 14));
		MineTests.pullUp(releases.findViewById(R.id.prtSideListFragment), list(releases));
		TestServer.await(() -> MineTests.count(list(releases)) == 16);
		// Paging leaves the earlier rows in place and appends 8001 at position 15.
		assertEquals("班级合唱比赛 审核中", row(releases, 14));
		assertEquals("读书分享会 已发布", row(releases, 15));

		// A release still waiting for review opens the examine screen, which shows the same state.
		MineTests.click(list(releases), 14);
		Intent waiting = shadowOf(releases).getNextStartedActivity();
		assertEquals(ExamineNewsActivity.class.getName(), waiting.getComponent().getClassName());
		ExamineNewsActivity details = Robolectric.buildActivity(ExamineNewsActivity.class, waiting).setup().get();
		assertEquals("审核中", ((TextView) details.findViewById(R.id.txt_examine_news_status)).getText().toString());
		// A published release instead starts a screen carrying its article id, here 8001.
		MineTests.click(list(releases), 15);
		assertEquals(8001, shadowOf(releases).getNextStartedActivity().getIntExtra("articleId", 0));

		// Deleting waiting article 8002 shows a toast once the server answers, and the list drops
		// back to 15 rows.
		MineTests.swipeDelete(list(releases), 14);
		assertEquals("删除成功", waitForToast());
		assertEquals(15, MineTests.count(list(releases)));
		// Searching for the JSON name field checks the server's stored list rather than the
		// screen.
		assertTrue(!MineTests.post("/article/mysendArticle", "appuserid=801").contains("\"name\":\"班级合唱比赛\""));

		// The send button opens a popup menu, and its school-message item starts the send screen
		// for a result.
		releases.findViewById(R.id.imgSendInfomation).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menuSchoolSendMeassage).performClick();
		Intent send = shadowOf(releases).getNextStartedActivityForResult().intent;
		assertEquals(SendImageNewsActivity.class.getName(), send.getComponent().getClassName());
		// Returning RESULT_OK as a finished send makes the list screen start the bonus animation
		// worth 5 points.
		shadowOf(releases).receiveResult(send, Activity.RESULT_OK, null);
		Intent bonus = shadowOf(releases).getNextStartedActivity();
		assertEquals(BonusActivity.class.getName(), bonus.getComponent().getClassName());
		assertEquals(5, bonus.getIntExtra("score", 0));
	}

	@Test
	public void aPublishedReleaseIsNotDeleted() {
		MyReleseActivity releases = open();
		// Row 12 is the published photo set, so the swipe is refused, and both the row and the
		// server copy remain.
		MineTests.swipeDelete(list(releases), 12);
		assertEquals("已发布的资讯不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals("春季植树 已发布", row(releases, 12));
		assertTrue(MineTests.post("/article/mysendArticle", "appuserid=801").contains("\"name\":\"春季植树\""));
	}

	@Test
	public void theEmptyListsPlaceholderIsNotDeleted() {
		// User 803 has no releases, so the list holds a single placeholder row, recognised by its
		// blank-title view.
		MineTests.login("803");
		MyReleseActivity releases = Robolectric.buildActivity(MyReleseActivity.class).setup().get();
		TestServer.await(() -> MineTests.count(list(releases)) == 1);
		MineTests.settle();
		MineTests.swipeDelete(list(releases), 0);
		assertEquals(1, MineTests.count(list(releases)));
		assertTrue(MineTests.item(list(releases), 0).findViewById(R.id.txt_blank_title) != null);
	}

	/**
	 * Polls until some toast has been shown, then returns the latest one's text; it is used where
	 * the toast follows a server reply.
	 */
	static String waitForToast() {
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
