/*
 * Drives the review screen as reviewer 803. The news tab pages in 15 items, and a pull-up loads
 * the 16th. Each item is opened in ExamineNewsActivity, where it is published to a category or
 * refused. On the comments tab, comments are approved or refused row by row and the rest are
 * confirmed at once. review and pictures capture the intent ExamineActivity starts, build the
 * details activity from it and feed its result back through receiveResult, because Robolectric
 * records started activities without launching them; server state is then read through
 * MineTests.post.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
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
 * Review (seed: user 803 reviews school 3, where 实验小学来稿1..16 and the comments 待审评论1..16 on
 * article 301 wait; school 3's categories are 31 学校新闻 and 32 活动).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamineActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/** The list of the tab's fragment (资讯 or 评论). */
	static ListView list(ExamineActivity examine, String tab) {
		// Fragments are found by their tab tag, so these strings must match the tags
		// ExamineActivity gives them; getView is null until the fragment has been created.
		return (ListView) examine.getSupportFragmentManager().findFragmentByTag(tab).getView()
				.findViewById(R.id.lsvSideslip);
	}

	/**
	 * Reads from a view built by the adapter through MineTests.item, so the text is available even
	 * for a row scrolled off screen.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) MineTests.item(list, position).findViewById(id)).getText().toString();
	}

	/** Opens the news item of the row, gives the verdict there and hands its result back. */
	static void review(ExamineActivity examine, ListView news, int position, String category) {
		// The title is read before the tap so the details screen can be checked to show the same
		// item.
		String title = text(news, position, R.id.txt_list_news_examine_title);
		MineTests.row(news, position).findViewById(R.id.btn_list_news_examine).performClick();
		// The same intent is passed to receiveResult at the end, so ExamineActivity pairs the
		// result with its request.
		Intent open = shadowOf(examine).getNextStartedActivityForResult().intent;
		ExamineNewsActivity details = Robolectric.buildActivity(ExamineNewsActivity.class, open).setup().get();
		assertEquals(title, ((TextView) details.findViewById(R.id.txt_examine_news_title)).getText().toString());
		// A null category means refusal; any other value means approval into the category with
		// that name.
		if (category == null) {
			details.findViewById(R.id.btn_news_refusal).performClick();
		} else {
			details.findViewById(R.id.btn_news_agree).performClick();
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			ListView categories = (ListView) popup.findViewById(R.id.lsv_category);
			// The category popup fills from the server, so the test waits until both seeded
			// categories, 31 and 32, are laid out before reading them.
			TestServer.await(() -> categories.getChildCount() == 2);
			popup.findViewById(R.id.txt_confirm_category).performClick();
			// Confirming before any pick must be refused with the 请选择栏目 toast; the real pick
			// follows.
			assertEquals("请选择栏目", ShadowToast.getTextOfLatestToast());
			// Only the two laid-out children are compared; if no name equals category, nothing is
			// picked before the second confirm.
			for (int i = 0; i < 2; i++) {
				if (((TextView) categories.getChildAt(i).findViewById(R.id.txt_category_name)).getText().equals(category)) {
					categories.performItemClick(categories.getChildAt(i), i, i);
				}
			}
			popup.findViewById(R.id.txt_confirm_category).performClick();
		}
		// The verdict is sent to the server first, so the test waits for the details screen to
		// finish before reading its result code and intent.
		TestServer.await(details::isFinishing);
		shadowOf(examine).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
	}

	/** The photo set 来稿16 shows its pictures; a tap opens them full screen from that one. */
	static void pictures(ExamineActivity examine, ListView news) {
		// At this point row 0 is 来稿16, which the seed makes a photo set of two pictures.
		MineTests.row(news, 0).findViewById(R.id.btn_list_news_examine).performClick();
		Intent open = shadowOf(examine).getNextStartedActivityForResult().intent;
		ExamineNewsActivity details = Robolectric.buildActivity(ExamineNewsActivity.class, open).setup().get();
		GridView grid = (GridView) details.findViewById(R.id.gdv_examine_news);
		assertEquals(2, grid.getAdapter().getCount());
		// Taps position 1 with no view; the PhotoDownActivity intent must carry both photo URLs
		// and index 1, so the viewer opens on the tapped picture.
		grid.performItemClick(null, 1, 1);
		Intent photos = shadowOf(details).getNextStartedActivity();
		assertEquals(PhotoDownActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getStringArrayListExtra("photos").size());
		assertEquals(1, photos.getIntExtra("index", 0));
	}

	@Test
	public void waitingNewsPageAndAreMovedPublishedOrRefused() {
		MineTests.login("803");
		ExamineActivity examine = Robolectric.buildActivity(ExamineActivity.class).setup().get();
		ListView news = list(examine, "资讯");
		// The first page holds 15 of the 16 waiting items, so the 16th appears only after the
		// pull-up loads page 2.
		TestServer.await(() -> MineTests.count(news) == 15);
		// The drag goes to the list's parent, the pull-to-refresh frame that handles it.
		MineTests.pullUp((View) news.getParent(), news);
		TestServer.await(() -> MineTests.count(news) == 16);
		assertEquals("实验小学来稿16", text(news, 0, R.id.txt_list_news_examine_title));

		pictures(examine, news);
		// Publishing to 活动 (catalog 32) takes the item off the waiting list: the count drops from
		// 16 to 15, and catalog 32's list now contains it.
		review(examine, news, 0, "活动");
		assertEquals(15, MineTests.count(news));
		assertTrue(MineTests.post("/article/list", "catalogId=32").contains("实验小学来稿16"));

		assertEquals("实验小学来稿15", text(news, 0, R.id.txt_list_news_examine_title));
		// Refusing 来稿15 drops the count to 14 and keeps it out of catalog 31. Since 14 items fit
		// on a 15-item page, page 2 of the waiting list must hold no 来稿 at all.
		review(examine, news, 0, null);
		assertEquals(14, MineTests.count(news));
		assertFalse(MineTests.post("/article/list", "catalogId=31").contains("实验小学来稿15"));
		assertFalse(MineTests.post("/article/findExamArticleList", "appuserid=803&pageno=2").contains("来稿"));
	}

	@Test
	public void waitingCommentsPageAndAreShownOrRefusedOneByOneOrAllAtOnce() {
		MineTests.login("803");
		ExamineActivity examine = Robolectric.buildActivity(ExamineActivity.class).setup().get();
		((TabHost) examine.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching tabs builds the comment fragment through posted work, so the main looper is
		// idled before the confirm button and the list are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, examine.findViewById(R.id.txtExamineConfirm).getVisibility());
		ListView comments = list(examine, "评论");
		TestServer.await(() -> MineTests.count(comments) == 15);
		MineTests.pullUp((View) comments.getParent(), comments);
		TestServer.await(() -> MineTests.count(comments) == 16);

		assertEquals("待审评论16", text(comments, 0, R.id.txt_list_comment_examine_context));
		// Approving 评论16 removes it from the list at once, so row 0 reads 评论15 without waiting for
		// the server.
		MineTests.row(comments, 0).findViewById(R.id.btn_list_comment_agree).performClick();
		assertEquals("待审评论15", text(comments, 0, R.id.txt_list_comment_examine_context));
		MineTests.row(comments, 0).findViewById(R.id.btn_list_comment_refusal).performClick();
		// After 评论15 is refused, the confirm button handles the remaining rows in one go. The wait
		// ends when the server's waiting list is empty, leaving 评论16 and 评论14 shown and the
		// refused 15 hidden.
		examine.findViewById(R.id.txtExamineConfirm).performClick();
		TestServer.await(() -> MineTests.post("/article/findExamCommentList", "appuserid=803").contains("\"data\":[]"));

		String shown = MineTests.post("/comment/allCommentList", "articleid=301&appuserid=803");
		// The reply is the assertion message, so a failure shows what the server returned.
		assertTrue(shown, shown.contains("待审评论16") && shown.contains("待审评论14"));
		assertFalse(shown.contains("待审评论15"));
	}

	@Test
	public void whoDoesNotReviewGetsNothingToReview() {
		// 801 reviews no school, so the news list must end up empty.
		MineTests.login("801");
		ExamineActivity examine = Robolectric.buildActivity(ExamineActivity.class).setup().get();
		ViewGroup frame = (ViewGroup) list(examine, "资讯").getParent();
		// The refresh header's first child returns to its 下拉刷新 label once loading completes.
		// Waiting on it rather than on the count makes the empty count the final state and not the
		// one before the reply.
		TestServer.await(() -> ((TextView) frame.getChildAt(0)).getText().toString().startsWith("下拉刷新"));
		assertEquals(0, MineTests.count(list(examine, "资讯")));
	}
}
