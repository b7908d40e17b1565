/*
 * Checks the older article reader, photo reader, comment list and collection list against the test
 * server. Readers are started with only an articleId extra, and the helpers wait for the title
 * text to show that a load is done. Popups are found as the app's latest popup window. Each test
 * starts as a guest and logs in as seed user 41 or 40 where it needs to. Collect and comment
 * results are checked by opening a fresh reader, and the offline blocks check the error toasts.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The older version's readers and collection list (seed users 40 and 41). */
@RunWith(RobolectricTestRunner.class)
public class OldReadersTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		// Each test starts as a guest; the guest commenting test relies on this.
		MyApplication.getApplication().setUserInfo(null);
	}

	static <T extends Activity> T open(Class<T> screen, int articleId) {
		// The intent carries only the articleId extra.
		Intent intent = new Intent(MyApplication.getApplication(), screen).putExtra("articleId", articleId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static NewsActivity news(int articleId) {
		NewsActivity news = open(NewsActivity.class, articleId);
		// The wait relies on the title being empty until the article has loaded.
		TestServer.await(() -> text(news, R.id.txt_news_title).length() > 0);
		return news;
	}

	static PhotoActivity photos(int articleId) {
		PhotoActivity photos = open(PhotoActivity.class, articleId);
		TestServer.await(() -> text(photos, R.id.txt_photo_title).length() > 0);
		return photos;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int comments(Activity activity) {
		// The bar shows the count with 评论 appended, so "12评论" gives 12. parseInt throws if
		// anything other than digits is left.
		return Integer.parseInt(text(activity, R.id.txt_bar_comment).replace("评论", ""));
	}

	static PopupWindow popup() {
		// Returns the app's latest popup, which can be one left over from an earlier step when
		// nothing new has opened. The closed-comments test relies on this.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Clicks the button and waits for the toast the screen shows with the server's answer. */
	static void clickAndAwaitToast(View button) {
		// The count is taken before the click, so an earlier toast cannot end the wait.
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
	}

	/**
	 * The button opens a popup, and the comment is typed into its field and sent from it.
	 */
	static void comment(Activity reader, int button, String text) {
		reader.findViewById(button).performClick();
		View popup = popup().getContentView();
		((EditText) popup.findViewById(R.id.edtComment)).setText(text);
		clickAndAwaitToast(popup.findViewById(R.id.txtSendComment));
	}

	/**
	 * Collects, depth first and in child order, the text of every TextView under the view,
	 * EditTexts and Buttons included. Views of other kinds add nothing.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void articleReaderCollectsCommentsResizesAndShares() {
		LoginActivityTest.passwordLogin("13800000041", "123456");
		NewsActivity news = news(201);
		assertEquals("第二中学科技节", text(news, R.id.txt_news_title));
		// The source line must begin with the school name, five spaces and a year starting with
		// 20.
		assertTrue(text(news, R.id.txt_news_other).startsWith("临江市第二中学     20"));
		WebView content = news.findViewById(R.id.web_content);
		// The shadow keeps the last loadDataWithBaseURL call, so the article body can be checked
		// without rendering.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("科技节作品展示"));
		int before = comments(news);

		// Collect toggles in both directions. Each check opens a fresh reader, so the checkbox
		// state comes from the server, not the screen that was clicked.
		clickAndAwaitToast(news.findViewById(R.id.cb_collect));
		assertTrue(((CheckBox) news(201).findViewById(R.id.cb_collect)).isChecked());
		clickAndAwaitToast(news.findViewById(R.id.cb_collect));
		assertFalse(((CheckBox) news(201).findViewById(R.id.cb_collect)).isChecked());

		comment(news, R.id.btn_comment, "旧版阅读器的评论");
		// A fresh load must show the comment count one higher.
		NewsActivity again = news(201);
		assertEquals(before + 1, comments(again));
		again.findViewById(R.id.txt_bar_comment).performClick();
		Intent list = shadowOf(again).getNextStartedActivity();
		assertEquals(201, list.getIntExtra("articleId", 0));
		// The comment list's intent must carry schoolid 3 along with the articleId.
		assertEquals(3, list.getIntExtra("schoolid", -1));
		CommentsActivity commentList = Robolectric.buildActivity(CommentsActivity.class, list).setup().get();
		// The new comment must show somewhere in the comment list's view tree once its data has
		// loaded.
		TestServer.await(() -> texts(commentList.getWindow().getDecorView()).contains("旧版阅读器的评论"));

		news.findViewById(R.id.img_select_font).performClick();
		RadioGroup sizes = popup().getContentView().findViewById(R.id.rgFontSize);
		// The fourth radio button (index 3) must set the WebView text size to LARGER.
		sizes.check(sizes.getChildAt(3).getId());
		assertEquals(WebSettings.TextSize.LARGER, content.getSettings().getTextSize());

		news.findViewById(R.id.img_bar_more).performClick();
		popup().getContentView().findViewById(R.id.txt_share).performClick();
		Intent chooser = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share goes through a chooser, with the send intent inside its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/school-share/0/662.html"));
	}

	@Test
	public void theArticleReaderTellsAFailedLoadAndAFailedCollect() {
		LoginActivityTest.passwordLogin("13800000041", "123456");
		NewsActivity news = news(201);
		// Both a fresh load and a collect click must show the network error toast while the server
		// is unreachable.
		TestServer.offline(() -> {
			open(NewsActivity.class, 201);
			TestServer.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
			// Without this reset, the first error toast would end the second wait at once.
			ShadowToast.reset();
			news.findViewById(R.id.cb_collect).performClick();
			TestServer.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void aGuestCommentingLogsInFirstThenTheArticleReloadsForTheUser() {
		// Opened as a guest, the article must not show as collected.
		NewsActivity news = news(301);
		assertFalse(((CheckBox) news.findViewById(R.id.cb_collect)).isChecked());

		news.findViewById(R.id.btn_comment).performClick();
		// Comments need a login, so the tap starts LoginActivity for a result.
		Intent login = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivityTest.passwordLogin("13800000041", "123456");
		// A RESULT_OK with no data stands for a finished login. The collect box turning checked
		// shows that the article was reloaded for the logged-in user.
		shadowOf(news).receiveResult(login, Activity.RESULT_OK, null);
		TestServer.await(() -> ((CheckBox) news.findViewById(R.id.cb_collect)).isChecked());
	}

	@Test
	public void anArticleClosedToCommentsOpensNoCommentPopup() {
		LoginActivityTest.passwordLogin("13800000041", "123456");
		NewsActivity news = news(104);
		PopupWindow shown = popup();

		news.findViewById(R.id.btn_comment).performClick();
		assertEquals("本文不允许评论", ShadowToast.getTextOfLatestToast());
		// No new popup may open: the latest popup must still be the one from before the click.
		assertEquals(shown, popup());
	}

	@Test
	public void photoReaderPagesCollectsCommentsSharesAndSavesAPhoto() {
		LoginActivityTest.passwordLogin("13800000041", "123456");
		PhotoActivity photos = photos(302);
		// The index is shown counting from 1, over all three photos.
		assertEquals("1/3", text(photos, R.id.txt_photo_index));
		assertEquals("开幕式", text(photos, R.id.txt_photo_title));
		ViewPager pager = photos.findViewById(R.id.vp_photos);
		// Moving the pager must update the index, title and caption to the second photo.
		pager.setCurrentItem(1);
		assertEquals("2/3", text(photos, R.id.txt_photo_index));
		assertEquals("接力赛", text(photos, R.id.txt_photo_title));
		assertEquals("高二年级夺冠", text(photos, R.id.txt_photo_context));
		int before = comments(photos);

		clickAndAwaitToast(photos.findViewById(R.id.cb_photo_collect));
		comment(photos, R.id.btn_photo_comment, "旧版图集的评论");
		PhotoActivity again = photos(302);
		// A fresh reader shows both the collect and the extra comment, so the server kept them.
		assertTrue(((CheckBox) again.findViewById(R.id.cb_photo_collect)).isChecked());
		assertEquals(before + 1, comments(again));

		photos.findViewById(R.id.img_bar_more).performClick();
		popup().getContentView().findViewById(R.id.txt_share).performClick();
		Intent send = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/school-share/1/864.html"));

		// Pages are tagged with their position, so tag 1 is the second page, the one shown.
		View page = pager.findViewWithTag(1);
		ImageView photo = page.findViewById(R.id.img_photo);
		// The save step needs the decoded image, so the test waits until it is a BitmapDrawable.
		TestServer.await(() -> photo.getDrawable() instanceof BitmapDrawable);
		page.performLongClick();
		popup().getContentView().findViewById(R.id.btnSavePhoto).performClick();
		// The last broadcast must be a media scan of the saved file, and that file must not be
		// empty.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(Uri.parse(scan.getDataString()).getPath()).length() > 0);
	}

	@Test
	public void thePhotoReaderTellsAFailedLoadAndAFailedCollect() {
		LoginActivityTest.passwordLogin("13800000041", "123456");
		PhotoActivity photos = photos(302);
		TestServer.offline(() -> {
			open(PhotoActivity.class, 302);
			TestServer.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
			photos.findViewById(R.id.cb_photo_collect).performClick();
			TestServer.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	static ListAdapter rows(ListView list) {
		// The same unwrapping as in NoticeActivityTest: without the header and footer, index 0 is
		// the first collected item.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static CollectListActivity collections(int count) {
		// Builds a new screen each call and waits until at least count rows have loaded.
		CollectListActivity screen = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.xlsv_collect);
		TestServer.await(() -> rows(list).getCount() >= count);
		return screen;
	}

	static String rowTitle(ListView list, int index) {
		View row = rows(list).getView(index, null, list);
		// Rows use one of two layouts; when imgLL is visible, the title sits in the image layout's
		// own TextView.
		int title = row.findViewById(R.id.imgLL).getVisibility() == View.VISIBLE ? R.id.imgNewsTitleTV : R.id.newsTitleTV;
		return ((TextView) row.findViewById(title)).getText().toString();
	}

	@Test
	public void collectionListPagesOpensByTypeAndDeletesOnTheServer() {
		LoginActivityTest.passwordLogin(OldAccountScreensTest.PHONE, "123456");
		// The first page must hold 15 rows. Clicking the footer, the wrapper's last view, must
		// bring the total to 20.
		CollectListActivity screen = collections(15);
		ListView list = screen.findViewById(R.id.xlsv_collect);
		assertEquals(15, rows(list).getCount());
		assertEquals("春季运动会精彩瞬间", rowTitle(list, 0));
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
		TestServer.await(() -> rows(list).getCount() == 20);

		// Position 1 counts the header, so it is the first data row: a photo item that must open
		// PhotoActivity with articleId 2.
		list.performItemClick(null, 1, 1);
		Intent photo = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(2, photo.getIntExtra("articleId", 0));
		// The second data row must open the article reader instead.
		list.performItemClick(null, 2, 2);
		assertEquals(NewsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		int toasts = ShadowToast.shownToastCount();
		// A single delete removes its row from the list at once, leaving 19.
		rows(list).getView(0, null, list).findViewById(R.id.txt_delete).performClick();
		assertEquals(19, rows(list).getCount());
		// The first click enters edit mode, rows 0 and 2 are ticked, and the second click deletes
		// them, leaving 17.
		screen.findViewById(R.id.txt_collect_edit).performClick();
		((CheckBox) rows(list).getView(0, null, list).findViewById(R.id.cbox_news)).setChecked(true);
		((CheckBox) rows(list).getView(2, null, list).findViewById(R.id.cbox_news)).setChecked(true);
		screen.findViewById(R.id.txt_collect_edit).performClick();
		assertEquals(17, rows(list).getCount());
		// Three toasts must follow, the same number as the items deleted.
		TestServer.await(() -> ShadowToast.shownToastCount() == toasts + 3);

		// A fresh load from the server must no longer start with the deleted items.
		ListView after = collections(15).findViewById(R.id.xlsv_collect);
		assertEquals("教师节表彰大会举行", rowTitle(after, 0));
		assertEquals("校园安全教育周启动", rowTitle(after, 1));
	}

	@Test
	public void aFailedFirstLoadOfTheCollectionListIsToldAndTheNextLoadMoreGetsPageOne() {
		LoginActivityTest.passwordLogin("13800000041", "123456");
		// An array holds the list so the lambda can set it; a plain local variable would have to
		// be effectively final.
		ListView[] list = new ListView[1];
		TestServer.offline(() -> {
			list[0] = Robolectric.buildActivity(CollectListActivity.class).setup().get().findViewById(R.id.xlsv_collect);
			TestServer.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		});
		// Back online, the footer click must load rows, with page one coming through load more.
		HeaderViewListAdapter all = (HeaderViewListAdapter) list[0].getAdapter();
		((ViewGroup) all.getView(all.getCount() - 1, null, list[0])).getChildAt(0).performClick();
		TestServer.await(() -> rows(list[0]).getCount() > 0);
	}

	@Test
	public void cancellingTheEditModeLeavesTheEditButtonUsable() {
		LoginActivityTest.passwordLogin(OldAccountScreensTest.PHONE, "123456");
		CollectListActivity screen = collections(1);
		TextView edit = screen.findViewById(R.id.txt_collect_edit);

		edit.performClick();
		// While edit mode is on, the edit button is disabled.
		assertFalse(edit.isEnabled());
		screen.findViewById(R.id.txt_collect_cancel).performClick();
		// Cancelling must enable it again and restore its 编辑 label.
		assertTrue(edit.isEnabled());
		assertEquals("编辑", edit.getText().toString());
	}
}
