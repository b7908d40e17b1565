/*
 * Tests picture viewing against the test server as a guest. One test covers a photo set's pages
 * with their texts and index, taps that toggle the overlays, loading the original after one
 * cancel, and saving by long press. The other covers an article image tapped in the WebView, which
 * opens a full-screen pager where one picture is saved and a tap closes the viewer. shownPhoto
 * finds the picture of the page scrolled into view once it is bound. touch sends a down and up
 * pair and runs the main looper so tap and long-press timers fire. saveShownPhoto combines them
 * and checks the toast and the new file.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.NewsReadTest.open;
import static com.peldenix.teacher.activity.NewsReadTest.text;
import static com.peldenix.teacher.fragments.NewsTabsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.PopupWindow;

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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

/** Pictures: a photo set's pages, an article's images full screen, saving one. */
@RunWith(RobolectricTestRunner.class)
public class NewsPhotoTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void guest() {
		// Each test starts logged out.
		MyApplication.getApplication().setUserInfo(null);
	}

	/** The picture of the page shown, once it has loaded. */
	static ImageView shownPhoto(Activity activity, int pagerId) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// A one-element array lets the polling lambda hand the found view out, since a lambda
		// cannot assign a local.
		ImageView[] photo = new ImageView[1];
		await(() -> {
			// the pager binds a page's picture when it lays out again with the page in place,
			// which a phone's further layout passes do and Robolectric's single pass does not
			pager.requestLayout();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// The page whose left edge equals the pager's scroll is the one shown; for
				// example, with 480-pixel pages and item 1 current, scrollX is 480. A non-null tag
				// on the picture is taken as the sign that it is bound.
				if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.imgPhoto).getTag() != null) {
					photo[0] = (ImageView) page.findViewById(R.id.imgPhoto);
				}
			}
			return photo[0] != null;
		});
		return photo[0];
	}

	/** A finger on the picture: a tap, or held down for a long press. */
	static void touch(View view, boolean hold) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for 1000 ms passes the system long-press timeout, so the long click fires before
		// UP; 50 ms stays under it and counts as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
		view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The extra 500 ms lets delayed click handling run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Long-presses the picture and taps the save popup's button: a JPEG lands in the pictures folder. */
	static void saveShownPhoto(Activity activity, int pagerId) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "teacher");
		// Counting the files first lets the check work however many pictures earlier tests left in
		// the folder.
		int before = folder.exists() ? folder.list().length : 0;
		touch(shownPhoto(activity, pagerId), true);
		PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		save.getContentView().findViewById(R.id.btnSavePhoto).performClick();
		assertEquals("图片已保存至" + folder.getPath(), ShadowToast.getTextOfLatestToast());
		// Exactly one new file must appear per save.
		assertEquals(before + 1, folder.list().length);
	}

	@Test
	public void aPhotoSetShowsEachPagesTextsAndSizeTogglesItsOverlaysLoadsTheOriginalAndSavesAPhoto() {
		SPhotoDetailsActivity photos = open(SPhotoDetailsActivity.class, 2, 999);
		// The original's size label is filled only when the photo set's details have arrived, so
		// it marks the page as ready.
		await(() -> text(photos, R.id.txtDownNewsPhoto).equals("查看原图 (0.00MB)"));
		assertEquals("来源:临江市第一中学", text(photos, R.id.txtPhotoInfoSource));
		assertEquals("开幕式", text(photos, R.id.txtPhotoInfoTitle));
		assertEquals("1/3", text(photos, R.id.txtPhotoInfoIndex));
		assertEquals("1 评论", text(photos, R.id.txtBarComment));

		((ViewPager) photos.findViewById(R.id.vpPhotoView)).setCurrentItem(1, false);
		assertEquals("接力赛", text(photos, R.id.txtPhotoInfoTitle));
		assertEquals("高二年级夺冠", text(photos, R.id.txtPhotoInfoContext));
		assertEquals("2/3", text(photos, R.id.txtPhotoInfoIndex));

		// On a tap the info overlay gives way to the download bar; a second tap below brings the
		// info back.
		touch(shownPhoto(photos, R.id.vpPhotoView), false);
		assertEquals(View.VISIBLE, photos.findViewById(R.id.layPhotoDown).getVisibility());
		assertEquals(View.GONE, photos.findViewById(R.id.layPhotoInfo).getVisibility());
		// a load cancelled with the ✕ can be started again
		photos.findViewById(R.id.txtDownNewsPhoto).performClick();
		photos.findViewById(R.id.imgCloseLoadNews).performClick();
		photos.findViewById(R.id.txtDownNewsPhoto).performClick();
		// The raw-photo label showing means the original finished loading after the restart.
		await(() -> photos.findViewById(R.id.txtRawNewsPhoto).getVisibility() == View.VISIBLE);
		touch(shownPhoto(photos, R.id.vpPhotoView), false);
		assertEquals(View.VISIBLE, photos.findViewById(R.id.layPhotoInfo).getVisibility());

		saveShownPhoto(photos, R.id.vpPhotoView);
	}

	@Test
	public void anArticlesImageTappedShowsItsImagesFullScreenAndOneIsSaved() {
		UNewsDetailsActivity news = open(UNewsDetailsActivity.class, 1, 999);
		WebView web = (WebView) news.findViewById(R.id.webDetailsContent);
		// The collect box is enabled once the article's details have loaded.
		await(() -> news.findViewById(R.id.cbDetailsCollect).isEnabled());
		// Robolectric's WebView does no hit testing, so the result is preset to say the touch
		// landed on that image.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				"http://images.campus-news.example/news_green.png"));
		touch(web, false);
		PhotoDownActivity down = Robolectric.buildActivity(PhotoDownActivity.class,
				shadowOf(news).getNextStartedActivity()).setup().get();
		await(() -> text(down, R.id.txtDownPhoto).equals("查看原图 (0.00MB)"));
		// The viewer opens on the tapped image, the second of the article's two.
		assertEquals("2/2", text(down, R.id.txtDownPhotoIndex));

		saveShownPhoto(down, R.id.vpDownPhotos);
		touch(shownPhoto(down, R.id.vpDownPhotos), false);
		// A single tap on the full-screen picture closes the viewer.
		assertTrue(down.isFinishing());
	}
}
