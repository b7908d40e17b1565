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

import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.activity.SPhotoDetailsActivity;
import com.peldenix.teacher.activity.UNewsDetailsActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 头条 and 学校 tabs of the main window (seed: headline category 推荐 holds 2 banners and 17 items). */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void guest() {
		MyApplication.getApplication().setUserInfo(null);
	}

	/** The main window as the launcher's LoadingActivity starts it. */
	public static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/**
	 * TestServer.await that also lets the main looper's clock run, for the screens that post
	 * their requests with a delay (the lists' autoRefresh after 100 ms).
	 */
	public static void await(BooleanSupplier done) {
		TestServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.getAsBoolean();
		});
	}

	/** The list of the category page shown in the pager. */
	static ListView list(MainActivity main, int pagerId) {
		ViewPager viewPager = (ViewPager) main.findViewById(pagerId);
		if (viewPager == null) {
			return null;
		}
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View page = viewPager.getChildAt(i);
			if (page.getLeft() == viewPager.getScrollX()) {
				return (ListView) page.findViewById(R.id.lsvNews);
			}
		}
		return null;
	}

	static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Drags the frame down at the list's top, or up at its end, as a finger does. */
	public static void pull(View frame, ListView list, boolean up) {
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		long time = SystemClock.uptimeMillis();
		float x = frame.getWidth() / 2f;
		float y = up ? frame.getHeight() - 10 : 10;
		int step = up ? -40 : 40;
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}

	@Test
	public void headlineTabListsCategoriesBannersAndNewsLoadsMoreAndOpensRowsByType() {
		MainActivity main = openMain();
		await(() -> rows(list(main, R.id.vpUnionCategory)) == 2 + 15);
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabUnionCategory);
		assertEquals(3, tabs.getTabCount());
		assertEquals("推荐", tabs.getTabAt(0).getText().toString());

		ListView list = list(main, R.id.vpUnionCategory);
		pull((View) list.getParent(), list, true);
		await(() -> rows(list) == 2 + 17);
		pull((View) list.getParent(), list, false);
		await(() -> rows(list) == 2 + 15);

		list.performItemClick(null, 0, 0);
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals(UNewsDetailsActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(1, text.getIntExtra("articleId", 0));
		assertEquals(999, text.getIntExtra("schoolId", 0));
		list.performItemClick(null, 1, 1);
		assertEquals(SPhotoDetailsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
