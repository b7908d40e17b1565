/*
 * Tests reading articles, as a guest or as a logged-in reader, against the test server. Helpers
 * open a details screen with articleId and schoolId extras, read a text view, and take the next
 * started screen to return one int extra (−1 when it is absent). Another helper completes the
 * system share sheet by firing its result sender with a chosen component. The tests cover opening
 * a headline from the main list, a school article's video, and like, collect and share kept by the
 * server across reopenings. They also cover the bonus and level animations closing themselves, and
 * a guest's collect and like.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.fragments.NewsTabsTest.await;
import static com.peldenix.teacher.fragments.NewsTabsTest.list;
import static com.peldenix.teacher.fragments.NewsTabsTest.login;
import static com.peldenix.teacher.fragments.NewsTabsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.fragments.NewsTabsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading an article and what a reader does with it: like, collect, share, font, video. */
@RunWith(RobolectricTestRunner.class)
public class NewsReadTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void guest() {
		MyApplication.getApplication().setUserInfo(null);
		// commit writes synchronously, so a school picked in an earlier test cannot leak into this
		// one.
		MyApplication.getApplication().sharedPreferences.edit().remove("searchSchoolId").commit();
	}

	/**
	 * setup runs the activity through create, start and resume, so the screen has begun loading
	 * when it is returned.
	 */
	static <T extends Activity> T open(Class<T> type, int articleId, int schoolId) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("articleId", articleId).putExtra("schoolId", schoolId)).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The next screen the activity started, with the int extra asked for. */
	static int started(Activity activity, Class<?> type, String extra) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The −1 default makes an absent extra visible; the guest test relies on it for the login
		// screen.
		return next.getIntExtra(extra, -1);
	}

	/** The system share sheet: the user picks a chat app, which the sheet reports back. */
	static void pickShareTarget(Activity activity) throws IntentSender.SendIntentException {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		IntentSender sender = null;
		// the key of the sheet's result sender differs between Android versions
		for (String key : chooser.getExtras().keySet()) {
			if (chooser.getExtras().get(key) instanceof IntentSender) {
				sender = (IntentSender) chooser.getExtras().get(key);
			}
		}
		// Sending the chosen component mimics the sheet reporting which app the user picked; the
		// share is counted and rewarded only after this report.
		sender.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
				new ComponentName("com.example.chat", "com.example.chat.Share")), null, null);
	}

	@Test
	public void aHeadlineOpensWithItsContentCountsAndCommentsAndTheFontPopupResizesIt() {
		MainActivity main = NewsTabsTest.openMain().get();
		await(() -> rows(list(main, R.id.vpUnionCategory)) > 2);
		ListView rows = list(main, R.id.vpUnionCategory);
		// The read count is taken from the list row before opening, to compare with the count
		// shown on the details screen.
		int read = Integer.parseInt(((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.txtUnionItemRead)).getText().toString());
		rows.performItemClick(null, 0, 0);
		UNewsDetailsActivity news = Robolectric.buildActivity(UNewsDetailsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		await(() -> text(news, R.id.txtNewsDetailsTitle).length() > 0);
		assertEquals("全市中小学开展读书月活动", text(news, R.id.txtNewsDetailsTitle));
		// The pattern allows one or more spaces between the source and the date.
		assertTrue(text(news, R.id.txtNewsDetailsOther).matches("教育局 +2025-12-06"));
		// read once more on the server
		assertEquals(String.valueOf(read + 1), text(news, R.id.txtNewsDetailsLookCount));
		assertEquals("4 评论", text(news, R.id.txtBarDetailsComment));
		WebView web = (WebView) news.findViewById(R.id.webDetailsContent);
		// The article body reaches the WebView through loadDataWithBaseURL, so the image is looked
		// for in that data.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("news_green.png"));
		assertEquals(View.GONE, news.findViewById(R.id.layDetailsThumbnail).getVisibility());

		news.findViewById(R.id.imgDetailsSelectFont).performClick();
		PopupWindow font = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) font.getContentView().findViewById(R.id.rgFontSize)).getChildAt(3).performClick();
		assertEquals(18, web.getSettings().getDefaultFontSize());
		assertFalse(font.isShowing());
	}

	@Test
	public void aSchoolArticlesVideoOpensInTheSystemPlayer() {
		SNewsDetailsActivity news = open(SNewsDetailsActivity.class, 101, 1);
		// The video thumbnail appears once the school article has loaded.
		await(() -> news.findViewById(R.id.layThumbnail).getVisibility() == View.VISIBLE);
		assertEquals("临江市第一中学", text(news, R.id.txtNewsOther).split(" ")[0]);
		assertTrue(news.findViewById(R.id.btnComment).isEnabled());

		// The video goes to whatever system app handles an mp4 link, through ACTION_VIEW with that
		// type.
		news.findViewById(R.id.imgVideo).performClick();
		Intent player = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("http://videos.campus-news.example/opening.mp4", player.getDataString());
		assertEquals("video/mp4", player.getType());
	}

	@Test
	public void likeCollectAndShareAreKeptByTheServer() throws Exception {
		login("503");
		UNewsDetailsActivity news = open(UNewsDetailsActivity.class, 20, 999);
		CheckBox collect = (CheckBox) news.findViewById(R.id.cbDetailsCollect);
		await(collect::isEnabled);
		assertFalse(collect.isChecked());
		// Likes and shares are read before acting, so the reopened screen can be compared against
		// +1.
		int praise = Integer.parseInt(text(news, R.id.txtNewsDetailsAgreeCount));
		int share = Integer.parseInt(text(news, R.id.txtNewsDetailsShareCount));

		news.findViewById(R.id.rbNewsDetailsAgree).performClick();
		// The bonus screen starts only after the server accepts the like, so the test waits for it
		// before reading it.
		await(() -> shadowOf(news).peekNextStartedActivity() != null);
		assertEquals(1, started(news, BonusActivity.class, "score"));
		collect.performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		news.findViewById(R.id.imgDetailsShare).performClick();
		pickShareTarget(news);
		await(() -> shadowOf(news).peekNextStartedActivity() != null);
		assertEquals(1, started(news, BonusActivity.class, "score"));

		// Reopening reads the state back from the server: the article is collected, and likes and
		// shares are each up by one.
		UNewsDetailsActivity again = open(UNewsDetailsActivity.class, 20, 999);
		CheckBox collected = (CheckBox) again.findViewById(R.id.cbDetailsCollect);
		await(collected::isEnabled);
		assertTrue(collected.isChecked());
		assertEquals(String.valueOf(praise + 1), text(again, R.id.txtNewsDetailsAgreeCount));
		assertEquals(String.valueOf(share + 1), text(again, R.id.txtNewsDetailsShareCount));

		// Uncollecting and checking a third screen leaves article 20 uncollected, as the test
		// found it.
		collected.performClick();
		await(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		CheckBox third = (CheckBox) open(UNewsDetailsActivity.class, 20, 999).findViewById(R.id.cbDetailsCollect);
		await(third::isEnabled);
		assertFalse(third.isChecked());
	}

	@Test
	public void theBonusAndLevelUpAnimationsShowTheirNumberThenCloseThemselves() {
		Application app = RuntimeEnvironment.getApplication();
		BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class,
				new Intent(app, BonusActivity.class).putExtra("score", 2)).setup().get();
		// The bonus screen shows the score extra with a plus sign, and the level screen shows the
		// level text unchanged.
		assertEquals("+2", text(bonus, R.id.txtScore));
		LeveledActivity level = Robolectric.buildActivity(LeveledActivity.class,
				new Intent(app, LeveledActivity.class).putExtra("level", "LV3")).setup().get();
		assertEquals("LV3", text(level, R.id.txtLevel));

		// Both screens finish on their own while their number and image stay visible.
		await(() -> bonus.isFinishing() && level.isFinishing());
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.txtScore).getVisibility());
		assertEquals(View.VISIBLE, level.findViewById(R.id.imgCongratulated).getVisibility());
	}

	@Test
	public void aGuestsCollectTickIsUndoneForOneLoginScreenAndTheirLikeCountsWithoutBonus() {
		SPhotoDetailsActivity photos = open(SPhotoDetailsActivity.class, 22, 999);
		CheckBox collect = (CheckBox) photos.findViewById(R.id.cbPhotoCollect);
		await(collect::isEnabled);
		int praise = Integer.parseInt(text(photos, R.id.txtPhotoInfoAgreeCount));
		// A guest's tick is undone at once and a single login screen starts, without extras, hence
		// −1; no second screen follows.
		collect.performClick();
		assertFalse(collect.isChecked());
		assertEquals(-1, started(photos, LoginActivity.class, "none"));
		assertNull(shadowOf(photos).getNextStartedActivity());

		// A guest's like is still stored, as the reopened count shows, but starts no bonus screen.
		photos.findViewById(R.id.rbPhotoAgree).performClick();
		SPhotoDetailsActivity again = open(SPhotoDetailsActivity.class, 22, 999);
		await(() -> text(again, R.id.txtPhotoInfoAgreeCount).equals(String.valueOf(praise + 1)));
		assertNull(shadowOf(photos).getNextStartedActivity());
	}
}
