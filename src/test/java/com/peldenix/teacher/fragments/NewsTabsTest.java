/*
 * Tests the headline and school tabs of the main window against the local server, starting as a
 * guest with no saved school. openMain builds the window directly, and await advances the main
 * looper's clock while polling so that delayed refreshes fire. list finds the ListView on the
 * pager page in view, and pull fakes a finger drag to refresh or load more. The tests page the
 * headline list and check which screen each row opens. They pick a school and toggle following
 * after a stubbed login, and they check that replies arriving after destroy cause no crash.
 */
package com.peldenix.teacher.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.activity.LoginActivity;
import com.peldenix.teacher.activity.SNewsDetailsActivity;
import com.peldenix.teacher.activity.SPhotoDetailsActivity;
import com.peldenix.teacher.activity.SearchSchoolActivity;
import com.peldenix.teacher.activity.UNewsDetailsActivity;
import com.peldenix.teacher.beans.UserInfoBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 头条 and 学校 tabs of the main window (seed: headline category 推荐 holds 2 banners and 17 items). */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {

	@BeforeClass
	public static void serverUp() {
		// Waits once per class for the local server.
		TestServer.awaitUp();
	}

	@Before
	public void guest() {
		// Guest state makes the follow button ask for a login and leaves no user token on
		// requests.
		MyApplication.getApplication().setUserInfo(null);
		// no school picked: the main window opens on the headlines
		MyApplication.getApplication().sharedPreferences.edit().remove("searchSchoolId").commit();
	}

	/** The main window as the launcher's LoadingActivity starts it. */
	public static ActivityController<MainActivity> openMain() {
		// setup runs create, start, postCreate, resume and visible, so the window is resumed and
		// visible on return.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
	}

	/** The started screen closes with this result and the activity comes back to the front. */
	public static void returnTo(ActivityController<? extends Activity> controller,
			ShadowActivity.IntentForResult started, int resultCode, Intent data) {
		// Unlike a pause-only return, the activity is fully stopped and restarted, with
		// onActivityResult delivered in between, as when a full-screen activity closes.
		controller.pause().stop();
		shadowOf(controller.get()).receiveResult(started.intent, resultCode, data);
		controller.restart().resume();
	}

	/**
	 * TestServer.await that also lets the main looper's clock run, for the screens that post
	 * their requests with a delay (the lists' autoRefresh after 100 ms).
	 */
	public static void await(BooleanSupplier done) {
		TestServer.await(() -> {
			// Each poll advances the main looper 50 ms, so a post delayed by 100 ms runs within
			// two polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.getAsBoolean();
		});
	}

	/** The list of the category page shown in the pager. */
	public static ListView list(MainActivity main, int pagerId) {
		ViewPager viewPager = (ViewPager) main.findViewById(pagerId);
		// The pager may not be inflated yet; callers treat null as zero rows through rows().
		if (viewPager == null) {
			return null;
		}
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View page = viewPager.getChildAt(i);
			// The page in view is the child whose left edge equals the pager's scroll offset; with
			// pages 480 px wide and the second shown, scrollX and that page's left are both 480.
			if (page.getLeft() == viewPager.getScrollX()) {
				return (ListView) page.findViewById(R.id.lsvNews);
			}
		}
		return null;
	}

	public static int rows(ListView list) {
		// A missing list or adapter counts as 0, so awaits can poll before anything has loaded.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Drags the frame down at the list's top, or up at its end, as a finger does. */
	public static void pull(View frame, ListView list, boolean up) {
		// The list is moved to its last row for a load-more drag or its first for a refresh, and
		// idle lets that selection settle before the drag.
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		long time = SystemClock.uptimeMillis();
		float x = frame.getWidth() / 2f;
		// The drag starts 10 px inside the bottom or top edge and moves 40 px per step; ten moves
		// add up to 400 px, upward for loading more and downward for refreshing.
		float y = up ? frame.getHeight() - 10 : 10;
		int step = up ? -40 : 40;
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		// The release lands at the final move's point, 200 ms after the press.
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}

	@Test
	public void headlineTabListsCategoriesBannersAndNewsLoadsMoreAndOpensRowsByType() {
		MainActivity main = openMain().get();
		// Banner rows and news rows are counted together: 2 banners plus a first page of 15 items.
		await(() -> rows(list(main, R.id.vpUnionCategory)) == 2 + 15);
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabUnionCategory);
		assertEquals(3, tabs.getTabCount());
		assertEquals("推荐", tabs.getTabAt(0).getText().toString());

		ListView list = list(main, R.id.vpUnionCategory);
		pull((View) list.getParent(), list, true);
		// Loading more appends the last 2 items for 19 rows, and refreshing returns to the first
		// page of 17 rows.
		await(() -> rows(list) == 2 + 17);
		pull((View) list.getParent(), list, false);
		await(() -> rows(list) == 2 + 15);

		// Row 0 must open the text detail screen with articleId 1 and schoolId 999, and row 1 the
		// photo detail screen.
		list.performItemClick(null, 0, 0);
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals(UNewsDetailsActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(1, text.getIntExtra("articleId", 0));
		assertEquals(999, text.getIntExtra("schoolId", 0));
		list.performItemClick(null, 1, 1);
		assertEquals(SPhotoDetailsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Stores a logged-in user as LoginActivity leaves it. */
	public static void login(String id) {
		// Builds the stored user from JSON instead of logging in through the server; the id also
		// forms the token, so "502" gives "token-user-502".
		MyApplication.getApplication().setUserInfo(new Gson().fromJson("{\"id\":\"" + id
				+ "\",\"token\":\"token-user-" + id + "\",\"nickName\":\"\",\"headUrl\":\"\"}", UserInfoBean.class));
	}

	static int icon(View image) {
		// Compares the resource the drawable was created from, so icon checks need no pixel reads.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void schoolTabAsksForASchoolThenShowsItsNewsAndAGuestFollowingLogsInFirst() {
		ActivityController<MainActivity> controller = openMain();
		MainActivity main = controller.get();
		// The school tab is found by its tag 1; with no saved school, its tap must start the
		// search screen for result with code 16.
		main.findViewById(android.R.id.tabs).findViewWithTag(1).performClick();
		ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SearchSchoolActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(16, search.requestCode);
		returnTo(controller, search, Activity.RESULT_OK, new Intent().putExtra("schoolId", 1));

		// school 1's first category: 2 banners (a header carousel) and 4 published items
		await(() -> rows(list(main, R.id.vpCategory)) == 1 + 4);
		ListView list = list(main, R.id.vpCategory);
		assertEquals("临江市第一中学", ((TextView) main.findViewById(R.id.txtSchoolTitleName)).getText().toString());
		assertEquals("通知公告", ((TabLayout) main.findViewById(R.id.tabCategory)).getTabAt(1).getText().toString());
		// The banners collapse into one header view, so adapter position 1 is the first news item
		// and position 2 the second.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgNewsPlayIcon).getVisibility());
		// The pick must be persisted as searchSchoolId, which the guest setup removes before each
		// test.
		assertEquals(1, MyApplication.getApplication().sharedPreferences.getInt("searchSchoolId", -1));
		list.performItemClick(null, 1, 1);
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals(SNewsDetailsActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(101, text.getIntExtra("articleId", 0));
		assertEquals(1, text.getIntExtra("schoolId", 0));
		list.performItemClick(null, 2, 2);
		assertEquals(SPhotoDetailsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.imgTitleCollect).performClick();
		// As a guest, tapping follow must start LoginActivity with request code 21; login("502")
		// then stores the user as a finished login would, before RESULT_OK is returned.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(21, login.requestCode);
		login("502");
		returnTo(controller, login, Activity.RESULT_OK, null);
		View follow = main.findViewById(R.id.imgTitleCollect);
		// Per the seed, user 502 already follows school 1, so the pressed icon is expected once
		// the status arrives.
		await(() -> icon(follow) == R.mipmap.icon_attention_p);

		// school 1 is followed by users 1, 2, 501 and 502
		follow.performClick();
		// Waiting for isEnabled as well as the icon keeps the next click from landing while the
		// button is disabled; the follower count in both toasts excludes the current user: 4
		// followers minus 502 leave 3.
		await(() -> icon(follow) == R.mipmap.icon_attention_d && follow.isEnabled());
		assertEquals("关注已取消！还有3人依然关注哟~", ShadowToast.getTextOfLatestToast());
		follow.performClick();
		await(() -> icon(follow) == R.mipmap.icon_attention_p && follow.isEnabled());
		assertEquals("关注成功！还有3人也关注了哟~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheMainWindowBeforeTheCategoriesArriveIsNoCrash() throws Exception {
		// a slow network: the replies to the requests the window sends come after it is left
		CountDownLatch left = new CountDownLatch(1);
		// The interceptor holds each call on its OkHttp thread until the latch opens, so no reply
		// reaches the window before it is destroyed.
		Interceptor slowNetwork = chain -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				// The interrupt is rethrown as IOException, the checked exception an interceptor
				// may throw.
				throw new IOException(e);
			}
			return chain.proceed(chain.request());
		};
		// The app's shared client is read from its static field, and the interceptor is added
		// before openMain so the requests sent during setup pass through it.
		OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "okHttpClient");
		client.interceptors().add(slowNetwork);
		ActivityController<MainActivity> controller = openMain();
		client.interceptors().remove(slowNetwork);
		// The window is destroyed while its calls are blocked, then the latch is released, so
		// every reply arrives after destroy.
		controller.pause().stop().destroy();
		left.countDown();
		// Waits until the dispatcher has no running calls, then runs whatever they posted to the
		// main looper; the test passes if nothing throws.
		await(() -> client.getDispatcher().getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
