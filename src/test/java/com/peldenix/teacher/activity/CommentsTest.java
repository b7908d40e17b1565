/*
 * Robolectric tests of an article's comment screen, run against the test server. They cover the
 * hot and newest sections, loading more, and writing, liking, copying and deleting a comment. They
 * also cover an offline first load, a guest and an empty text, and articles closed to comments.
 * The write box is a popup window, found as the application's latest one, and every test starts as
 * a guest.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.NewsReadTest.open;
import static com.peldenix.teacher.activity.NewsReadTest.started;
import static com.peldenix.teacher.fragments.NewsTabsTest.await;
import static com.peldenix.teacher.fragments.NewsTabsTest.login;
import static com.peldenix.teacher.fragments.NewsTabsTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.CommentBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An article's comments (seed: article 103 has 17, the first liked by three users). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void guest() {
		MyApplication.getApplication().setUserInfo(null);
	}

	/** The comment screen as the article screens start it. */
	static CommentsActivity comments(int articleId) {
		// Waits only until the list has an adapter, so the first page may still be filling when
		// callers use it.
		CommentsActivity comments = open(CommentsActivity.class, articleId, 1);
		await(() -> list(comments).getAdapter() != null);
		return comments;
	}

	static ListView list(CommentsActivity comments) {
		return (ListView) comments.findViewById(R.id.lsvComments);
	}

	/** The position of the comment with this text, or -1. */
	static int find(CommentsActivity comments, String content) {
		ListView list = list(comments);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CommentBean comment = (CommentBean) list.getAdapter().getItem(i);
			// Rows whose item is null are skipped; a match returns the first position with exactly
			// this text.
			if (comment != null && comment.getContent().equals(content)) {
				return i;
			}
		}
		return -1;
	}

	/** Long-presses the row and taps its action (删除 for one's own, else 复制); returns the action. */
	static String longPressAction(CommentsActivity comments, int position) {
		ListView list = list(comments);
		// Calls the long-click listener directly with no view; the row is then rebuilt, so the
		// action's visibility and text reflect the state the listener set.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		TextView action = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtCommentCopy);
		assertEquals(View.VISIBLE, action.getVisibility());
		action.performClick();
		return action.getText().toString();
	}

	static PopupWindow writeBox(CommentsActivity comments) {
		comments.findViewById(R.id.btnListComment).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void hotAndNewestListLoadMoreAndACommentIsWrittenLikedDeletedAndCopied() {
		login("501");
		CommentsActivity comments = comments(103);
		ListView list = list(comments);
		// 热门精选, one hot, 最新精选, the first 15
		assertEquals(1 + 1 + 1 + 15, list.getAdapter().getCount());
		pull((View) list.getParent(), list, true);
		await(() -> list.getAdapter().getCount() == 3 + 17);

		PopupWindow box = writeBox(comments);
		((EditText) box.getContentView().findViewById(R.id.edtComment)).setText("百日誓师很感人");
		box.getContentView().findViewById(R.id.txtSendComment).performClick();
		// A new comment takes position 3, the first row after the titles and the hot comment.
		await(() -> find(comments, "百日誓师很感人") == 3);
		// Writing a comment starts the bonus screen with a score of 1.
		assertEquals(1, started(comments, BonusActivity.class, "score"));

		// a comment of user 502, liked by no one yet
		int other = find(comments, "第4条留言：高三加油！");
		RadioButton like = (RadioButton) list.getAdapter().getView(other, null, list).findViewById(R.id.rbCommentAgree);
		like.performClick();
		// The row is rebuilt after the like, so its counter shows the count stored by the adapter.
		assertEquals("1", ((RadioButton) list.getAdapter().getView(other, null, list).findViewById(R.id.rbCommentAgree)).getText().toString());
		assertEquals("复制", longPressAction(comments, other));
		ClipboardManager clipboard = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第4条留言：高三加油！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Position 3 holds this user's own comment, so its action is 删除 and not 复制.
		assertEquals("删除", longPressAction(comments, 3));
		assertEquals(-1, find(comments, "百日誓师很感人"));

		// A newly opened screen shows that the deletion and the like were both kept by the server.
		CommentsActivity again = comments(103);
		assertEquals(-1, find(again, "百日誓师很感人"));
		int liked = find(again, "第4条留言：高三加油！");
		RadioButton likedBox = (RadioButton) list(again).getAdapter().getView(liked, null, list(again)).findViewById(R.id.rbCommentAgree);
		assertTrue(likedBox.isChecked());
		assertEquals("1", likedBox.getText().toString());
	}

	@Test
	public void aFirstListWithoutNetworkIsToldAndStopsLoading() {
		TestServer.offline(() -> {
			CommentsActivity comments = open(CommentsActivity.class, 103, 1);
			await(() -> "连接服务器失败，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
			// The pull header is the first child of the pull layout; its text going back to 下拉刷新
			// shows that loading stopped after the failure.
			TextView header = (TextView) ((ViewGroup) comments.findViewById(R.id.prtCommentFragment)).getChildAt(0);
			assertTrue(header.getText().toString().startsWith("下拉刷新"));
		});
	}

	@Test
	public void aGuestIsSentToLoginAndAnEmptyCommentCannotBeSent() {
		CommentsActivity comments = comments(22);
		comments.findViewById(R.id.btnListComment).performClick();
		// A guest's tap starts the login screen and shows no write box.
		assertEquals(-1, started(comments, LoginActivity.class, "none"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		login("502");
		View box = writeBox(comments).getContentView();
		View send = box.findViewById(R.id.txtSendComment);
		EditText edit = (EditText) box.findViewById(R.id.edtComment);
		// The send button is enabled only while the text is not empty.
		assertFalse(send.isEnabled());
		edit.setText("好");
		assertTrue(send.isEnabled());
		edit.setText("");
		assertFalse(send.isEnabled());
	}

	@Test
	public void aCommentRefusedOnAnArticleClosedToCommentsIsToldWithoutABonus() {
		login("502");
		CommentsActivity comments = comments(104);
		PopupWindow box = writeBox(comments);
		((EditText) box.getContentView().findViewById(R.id.edtComment)).setText("想评论");
		box.getContentView().findViewById(R.id.txtSendComment).performClick();
		await(() -> "该资讯不允许评论".equals(ShadowToast.getTextOfLatestToast()));
		// A refused comment starts no bonus screen.
		assertNull(shadowOf(comments).getNextStartedActivity());
	}

	@Test
	public void anArticleWithCommentsClosedOffersNoCommentBox() {
		login("502");
		SNewsDetailsActivity news = open(SNewsDetailsActivity.class, 104, 1);
		// Waits until the counts row is shown, so the article has loaded before the button is
		// checked.
		await(() -> news.findViewById(R.id.layNewsCount).getVisibility() == View.VISIBLE);
		assertFalse(news.findViewById(R.id.btnComment).isEnabled());
		news.findViewById(R.id.btnComment).performClick();
		// Clicking the disabled button still gives the closed message and opens no box.
		assertEquals("新闻评论已关闭", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
