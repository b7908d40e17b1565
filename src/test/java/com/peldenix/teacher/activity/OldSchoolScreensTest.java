/*
 * Drives two school screens under Robolectric against the local test server: the introduction,
 * opened with a schoolId extra, and the union picker, with its grouped list and search box. The
 * helpers build each activity and return only once server data has filled the views, so the
 * assertions never read a half-loaded screen. Every test starts as a guest. The login test and the
 * guest test therefore see different contents in group 0 of the picker. Each pick is read back
 * through the picker's result code and its schoolId extra.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.beans.SchoolBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The older version's school screens: the introduction and the union school picker. */
@RunWith(RobolectricTestRunner.class)
public class OldSchoolScreensTest {

	/**
	 * Runs once before any test, so every test can rely on the server being reachable.
	 */
	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		// Clearing the user makes each test start as a guest, whatever an earlier test logged in.
		// A test that needs an account logs in itself.
		MyApplication.getApplication().setUserInfo(null);
	}

	/**
	 * Returns only after the name view has text, which is the sign that the school's data was
	 * applied.
	 */
	static SchoolIntroduceActivity introduce(int schoolId) {
		Intent intent = new Intent(MyApplication.getApplication(), SchoolIntroduceActivity.class).putExtra("schoolId", schoolId);
		// setup() takes the activity through create, start and resume, so its load is already
		// under way when it returns.
		SchoolIntroduceActivity intro = Robolectric.buildActivity(SchoolIntroduceActivity.class, intent).setup().get();
		// While the name is still empty the response is not in yet, and the assertions would run
		// against empty views.
		TestServer.await(() -> ((TextView) intro.findViewById(R.id.tv_school_name)).getText().length() > 0);
		return intro;
	}

	@Test
	public void introductionShowsNameAboutAndPictures() {
		SchoolIntroduceActivity intro = introduce(1);

		assertEquals("临江市第一中学", ((TextView) intro.findViewById(R.id.tv_school_name)).getText().toString());
		WebView about = intro.findViewById(R.id.web_content_school);
		// Robolectric renders nothing, so the about text is checked in the last HTML that the
		// shadowed WebView was given.
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("创办于1952年"));
		ViewPager pictures = intro.findViewById(R.id.vp_school_introduce);
		// School 1 yields two pager pages, and the pager stays visible.
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(View.VISIBLE, pictures.getVisibility());
	}

	@Test
	public void introductionWithoutPicturesHidesThePager() {
		SchoolIntroduceActivity intro = introduce(2);

		// School 2 has no pictures, so the pager must be GONE, not merely empty.
		assertEquals(View.GONE, intro.findViewById(R.id.vp_school_introduce).getVisibility());
	}

	/**
	 * Collects the names of one group's children in adapter order. The cast assumes that every
	 * child is a SchoolBean.
	 */
	static List<String> names(ExpandableListAdapter groups, int group) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < groups.getChildrenCount(group); i++) {
			names.add(((SchoolBean) groups.getChild(group, i)).getShcoolName());
		}
		return names;
	}

	/**
	 * Returns once the grouped list has an adapter, which the tests treat as the picker's lists
	 * being loaded.
	 */
	static UnionSearchActivity picker() {
		UnionSearchActivity picker = Robolectric.buildActivity(UnionSearchActivity.class).setup().get();
		ExpandableListView groups = picker.findViewById(R.id.searchLV);
		TestServer.await(() -> groups.getExpandableListAdapter() != null);
		return picker;
	}

	@Test
	public void pickerSearchesByNameReturnsTheSchoolAndKeepsItInTheHistory() {
		// Logging in makes group 0 list two schools. For a guest it is empty, as the last test
		// checks.
		LoginActivityTest.passwordLogin(OldAccountScreensTest.PHONE, "123456");
		UnionSearchActivity picker = picker();
		ExpandableListAdapter groups = ((ExpandableListView) picker.findViewById(R.id.searchLV)).getExpandableListAdapter();
		assertEquals(List.of("临江市实验小学", "临江市第二中学"), names(groups, 0));
		// containsAll rather than equals: group 2 may hold more schools, and only these three are
		// required.
		assertTrue(names(groups, 2).containsAll(List.of("临江市第一中学", "青石市第一中学", "临江师范学院")));

		EditText search = picker.findViewById(R.id.searchET);
		search.setText("青石");
		// The IME search action starts the search as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = picker.findViewById(R.id.schoolLV);
		TestServer.await(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(3, found.getAdapter().getCount());
		assertEquals("青石理工大学", ((SchoolBean) found.getAdapter().getItem(2)).getShcoolName());
		// Position 2 is the third result, 青石理工大学. The pick must finish the picker with RESULT_OK
		// and id 19.
		found.performItemClick(null, 2, 2);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// 0 is the default for a missing extra, so an absent id fails here.
		assertEquals(19, shadowOf(picker).getResultIntent().getIntExtra("schoolId", 0));

		// A fresh picker shows whether the pick was remembered: it must head group 1.
		UnionSearchActivity again = picker();
		ExpandableListAdapter history = ((ExpandableListView) again.findViewById(R.id.searchLV)).getExpandableListAdapter();
		assertEquals("青石理工大学", names(history, 1).get(0));
	}

	/** Searches the picker for the text; the names of the schools it then lists. */
	static List<String> searchFor(UnionSearchActivity picker, String text) {
		ListView found = picker.findViewById(R.id.schoolLV);
		// The old adapter is kept so that the wait ends on a new adapter instance. A second search
		// in the same picker is then not taken as done because of the first search's results.
		Object before = found.getAdapter();
		EditText search = picker.findViewById(R.id.searchET);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.await(() -> found.getAdapter() != before);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			names.add(((SchoolBean) found.getAdapter().getItem(i)).getShcoolName());
		}
		return names;
	}

	@Test
	public void pickerFindsSchoolsByTheirNamesPinyinAndItsInitials() {
		UnionSearchActivity picker = picker();
		// Mixed case with a space still matches the 望川 schools by full pinyin, and "QS" matches
		// the 青石 schools by initials. Both lists must come back in exactly this order.
		assertEquals(List.of("望川市第一中学", "望川市城关小学", "望川市河口幼儿园"), searchFor(picker, "Wang chuan"));
		assertEquals(List.of("青石市第一中学", "青石市实验小学", "青石理工大学"), searchFor(picker, "QS"));
	}

	@Test
	public void guestPickerOffersHotSchoolsOnlyAndAGroupPickReturnsItsId() {
		UnionSearchActivity picker = picker();
		ExpandableListView list = picker.findViewById(R.id.searchLV);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// As a guest, group 0 has no children while group 2 still lists schools, headed by
		// 临江市第一中学.
		assertTrue(names(groups, 0).isEmpty());
		assertEquals("临江市第一中学", names(groups, 2).get(0));

		// The child view is built through the adapter and clicked directly. The expected id 1
		// matches school 1 from the introduction test.
		groups.getChildView(2, 0, false, null, list).performClick();
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("schoolId", 0));
	}
}
