/*
 * Exercises the school search screen under Robolectric against the test server: search by name, by
 * type box and by province and city, paging by pull-up, a failed page load, and the result a pick
 * returns. Each test first drops the stored search history. It then opens the screen through
 * open(), which waits for the full "共计24所" count, so each later wait measures a filtered load. The
 * helpers read, pick from and search the lsvSchool list. pullUp fakes the drag that asks for the
 * next page, so it only makes sense after a first page has arrived.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Searching a school (seed: 24 schools, "临江" names 16 of them, pages of 15). */
@RunWith(RobolectricTestRunner.class)
public class SearchSchoolActivityTest {

	/**
	 * Runs once, so every test can assume the server answers.
	 */
	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void noHistory() {
		// commit() writes synchronously, so no remembered school from an earlier test shows in the
		// list. The history test then finds only its own pick at the top.
		MyApplication.getApplication().sharedPreferences.edit().remove("searchHistory").commit();
	}

	static SearchSchoolActivity open() {
		// setup() takes the activity through create, start and resume, so the first load is under
		// way on return.
		SearchSchoolActivity search = Robolectric.buildActivity(SearchSchoolActivity.class).setup().get();
		// the user's finger in the search box: Robolectric keeps the focus its activities report
		// apart from the views
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.edtSearchSchool));
		// The total reads 24 only once the unfiltered load is shown. The waits for 15, 4 or 3 rows
		// that follow therefore see the filtered results and not this first load.
		TestServer.await(() -> ((TextView) search.findViewById(R.id.txtSchoolCount)).getText()
				.toString().equals("共计24所"));
		return search;
	}

	/** The schools listed (rows with an id), in order. */
	static List<String> schools(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lsvSchool);
		List<String> names = new ArrayList<>();
		// The null-adapter check lets tests poll this before any load. Null beans and beans
		// without a positive id are skipped, so the sizes the tests wait for count only schools
		// with ids.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			SchoolBean school = (SchoolBean) list.getAdapter().getItem(i);
			if (school != null && school.getId() > 0) {
				names.add(school.getShcoolName());
			}
		}
		return names;
	}

	/**
	 * Clicks the first row with exactly this name. If the name is absent, an AssertionError naming
	 * it is thrown rather than the test clicking nothing.
	 */
	static void pick(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.lsvSchool);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SchoolBean school = (SchoolBean) list.getAdapter().getItem(i);
			if (school != null && name.equals(school.getShcoolName())) {
				// A null view still reaches the list's item click listener, with position and id
				// both set to i.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	static void searchByName(Activity activity, String name) {
		EditText edit = (EditText) activity.findViewById(R.id.edtSearchSchool);
		edit.setText(name);
		// Only an Enter key-up is dispatched, with no key-down. The tests rely on the screen
		// searching on that event.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Drags the list up at its end, as a finger does to load more. */
	static void pullUp(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lsvSchool);
		// Selecting the last item scrolls the list to its end. Idling the main looper lets that
		// scroll and layout finish before the drag starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The touches go to the prtSearchMore frame around the list, not to the list itself.
		View frame = activity.findViewById(R.id.prtSearchMore);
		long time = SystemClock.uptimeMillis();
		// For example, a frame 400 px high starts the drag at y 390. Ten moves of 40 px bring it
		// to -10, and the up event lands there 200 ms after the down.
		float x = frame.getWidth() / 2f;
		float y = frame.getHeight() - 10;
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each step is 10 ms and 40 px on from the down event, giving a steady upward drag.
		for (int step = 1; step <= 10; step++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
					x, y - step * 40, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void searchByNameLoadsTheNextPageAndThePickedSchoolIsReturnedAndKept() {
		SearchSchoolActivity search = open();
		// Before any search, the full list includes this school.
		assertTrue(schools(search).contains("临江市第一中学"));

		searchByName(search, "临江");
		// Pages hold 15 schools, so the 16 "临江" schools first show 15, and the pull-up adds the
		// 16th.
		TestServer.await(() -> schools(search).size() == 15);
		pullUp(search);
		TestServer.await(() -> schools(search).size() == 16);

		// The pick must finish the screen with RESULT_OK and both the id (8) and the name in the
		// result.
		pick(search, "临江市阳光幼儿园");
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(8, shadowOf(search).getResultIntent().getIntExtra("schoolId", 0));
		assertEquals("临江市阳光幼儿园", shadowOf(search).getResultIntent().getStringExtra("schoolName"));

		// A reopened screen lists the picked school first, because the pick was kept in the
		// history.
		SearchSchoolActivity again = open();
		assertEquals("临江市阳光幼儿园", schools(again).get(0));
	}

	@Test
	public void aLoadMoreWithoutNetworkIsToldAndItsPageLoadsOnTheNextPull() {
		SearchSchoolActivity search = open();
		searchByName(search, "临江");
		TestServer.await(() -> schools(search).size() == 15);
		// Resetting the toasts stops an earlier toast from satisfying the wait below.
		ShadowToast.reset();
		// While offline, the pull must end in the network-error toast, and the list must keep its
		// 15 schools.
		TestServer.offline(() -> {
			pullUp(search);
			TestServer.await(() -> "连接服务器失败，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals(15, schools(search).size());

		// Back online, a second pull must still bring the 16th school, so the failed attempt did
		// not skip that page.
		pullUp(search);
		TestServer.await(() -> schools(search).size() == 16);
	}

	@Test
	public void aTypeBoxListsOnlySchoolsOfThatType() {
		SearchSchoolActivity search = open();
		search.findViewById(R.id.ctxtNursery).performClick();
		// The nursery box narrows the list to four schools, and each name must end in 幼儿园.
		TestServer.await(() -> schools(search).size() == 4);
		for (String name : schools(search)) {
			// The name is the failure message, so an unexpected school is named.
			assertTrue(name, name.endsWith("幼儿园"));
		}
	}

	@Test
	public void theAreaPickerListsOnlySchoolsOfTheChosenCity() {
		SearchSchoolActivity search = open();
		search.findViewById(R.id.ctxtProvince).performClick();
		// The area picker opens as a popup window, found as the application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.wlProvince)).setCurrentItem(2);
		((WheelView) popup.getContentView().findViewById(R.id.wlCity)).setCurrentItem(1);
		// Wheel positions 2 and 1 are set directly before confirming. The field texts asserted
		// below show that they stand for 云岭省 and 望川市.
		popup.getContentView().findViewById(R.id.btnCityConfirm).performClick();

		// Three schools match that city, and each name must start with 望川市.
		TestServer.await(() -> schools(search).size() == 3);
		assertEquals("云岭省", ((TextView) search.findViewById(R.id.ctxtProvince)).getText().toString());
		assertEquals("望川市", ((TextView) search.findViewById(R.id.ctxtCity)).getText().toString());
		for (String name : schools(search)) {
			assertTrue(name, name.startsWith("望川市"));
		}
	}
}
