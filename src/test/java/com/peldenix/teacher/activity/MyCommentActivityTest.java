/*
 * Robolectric tests of the my-comments screen against the running test server. open() builds the
 * screen and waits until the server's first page fills its list, and text() reads one view of a
 * row. The test logs in as user 801 and pages in the last comment. It checks that a row's article
 * title starts the photo-set or the news details screen, depending on the article, and then
 * swipe-deletes the top row and confirms the server and a reopened screen no longer show it.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My comments (seed: user 801's comments 我的评论1..16, the latest on photo set 8004, the rest on 8001). */
@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/**
	 * Callers log in first, so the list that setup asks for belongs to the right user.
	 */
	static MyCommentActivity open() {
		MyCommentActivity comments = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		TestServer.await(() -> MineTests.count(list(comments)) > 0);
		return comments;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lsvSideslip);
	}

	static String text(Activity activity, int position, int id) {
		return ((TextView) MineTests.row(list(activity), position).findViewById(id)).getText().toString();
	}

	@Test
	public void myCommentsPageOpenTheirArticleAndASwipedOneIsDeleted() {
		MineTests.login("801");
		MyCommentActivity comments = open();
		// The first load shows 15 of the 16 seeded comments, and only the pull-up brings in the
		// last one.
		assertEquals(15, MineTests.count(list(comments)));
		MineTests.pullUp(comments.findViewById(R.id.prtSideListFragment), list(comments));
		TestServer.await(() -> MineTests.count(list(comments)) == 16);
		// Row 0 is the newest comment, the one on photo set 8004, so its title must open the
		// photo-set screen with that id.
		assertEquals("我的评论16", text(comments, 0, R.id.txtMyCommentContext));
		assertEquals("原文:春季植树", text(comments, 0, R.id.txtArticlTitle));

		MineTests.row(list(comments), 0).findViewById(R.id.txtArticlTitle).performClick();
		Intent article = shadowOf(comments).getNextStartedActivity();
		assertEquals(SPhotoDetailsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(8004, article.getIntExtra("articleId", 0));
		// Row 1's comment is on article 8001, which opens the plain news details screen instead.
		MineTests.row(list(comments), 1).findViewById(R.id.txtArticlTitle).performClick();
		assertEquals(SNewsDetailsActivity.class.getName(),
				shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		// The swipe removes the row from the list at once, while the server delete is waited for
		// separately below.
		MineTests.swipeDelete(list(comments), 0);
		assertEquals(15, MineTests.count(list(comments)));
		// Polls the server's list endpoint directly until the deleted comment is gone.
		TestServer.await(() -> !MineTests.post("/comment/myComentList", "appuserid=801").contains("我的评论16"));
		// A fresh screen must now put 我的评论15 first, which proves the delete was stored and not
		// just hidden locally.
		MyCommentActivity again = open();
		TestServer.await(() -> text(again, 0, R.id.txtMyCommentContext).equals("我的评论15"));
	}
}
