/*
 * Checks older screens that make no server calls, so there is no server wait and no login. The
 * splash screen must hand over to LoadingActivity only after one second of looper time, and the
 * settings page must show its title. The interest screen must show an empty list and close on
 * back. Hosted in a plain FragmentActivity, the interest fragment must answer its back button with
 * a toast and leave its host open.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.fragment.InterestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The older version's screens without server calls: splash, settings page, interest screens. */
@RunWith(RobolectricTestRunner.class)
public class OldPlainScreensTest {

	@Test
	public void splashShowsForASecondThenHandsOverToTheLauncherScreen() {
		// Robolectric's paused main looper does not run delayed tasks until its clock moves, so
		// the splash screen must still be open here.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());

		// Moves the clock forward one second and runs every task due by then.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(LoadingActivity.class.getName(), LoginActivityTest.startedActivity(splash));
	}

	@Test
	public void settingsPageShowsItsTitle() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// Depends on the layout's order: the page root is the first child of the content frame,
		// and its first child is the title.
		ViewGroup page = (ViewGroup) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("设置", ((TextView) page.getChildAt(0)).getText().toString());
	}

	@Test
	public void interestScreenShowsAnEmptyListAndBackCloses() {
		SchoolInterestActivity interest = Robolectric.buildActivity(SchoolInterestActivity.class).setup().get();

		assertEquals("社团活动", ((TextView) interest.findViewById(R.id.txt_bar_title)).getText().toString());
		// The adapter is set but has no rows.
		assertEquals(0, ((ListView) interest.findViewById(R.id.interestLV)).getAdapter().getCount());
		interest.findViewById(R.id.img_bar_back).performClick();
		assertTrue(interest.isFinishing());
	}

	@Test
	public void interestFragmentAnswersItsBarButtons() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the transaction before returning, so the fragment's views can be found on
		// the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InterestFragment()).commitNow();

		assertEquals("社团活动", ((TextView) host.findViewById(R.id.txt_bar_title)).getText().toString());
		// In the fragment, back only shows a toast; the host activity does not finish.
		host.findViewById(R.id.img_bar_back).performClick();
		assertEquals("点击了返回按钮", ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());
	}
}
