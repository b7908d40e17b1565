/*
 * Tests the contacts fragment against the local test server. Before each test, user 40 logs in
 * through the real login screen, and the fragment is then hosted in a bare FragmentActivity. The
 * helpers read rows, the title and the popup straight from views and adapters. Assertions
 * therefore see what the adapter renders, and they depend on the server's seed data.
 */
package com.peldenix.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The older version's contacts tab, hosted as a host would (seed user 40, teacher at schools 3 and 2). */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	@BeforeClass
	public static void serverUp() {
		// Blocks once per class until the server answers, so no login below races its startup.
		TestServer.awaitUp();
	}

	private FragmentActivity host;

	@Before
	public void hostTheTabForUser40() {
		// Clearing the stored user makes the await below wait for this login, not pass on a user
		// left by an earlier test.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtLoginPhoneNumber)).setText("13800000040");
		((EditText) login.findViewById(R.id.edtLoginPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login reply arrives asynchronously, so the fragment is only added once a user is
		// stored.
		TestServer.await(() -> MyApplication.getApplication().getUserInfo() != null);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its views exist on return, but rows
		// arrive later, hence the await for a non-empty list.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
		TestServer.await(() -> !contacts().isEmpty());
	}

	/** Each listed contact as "name number" (number empty when the contact hides it). */
	List<String> contacts() {
		// A fresh row view is built for each adapter position, so rows count even when the
		// ListView has not laid them out.
		ListView list = host.findViewById(R.id.lv_contacts);
		ListAdapter rows = list.getAdapter();
		List<String> contacts = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			// Name and number are joined by one space, so a hidden number leaves a trailing space,
			// as the parent row expected later shows.
			contacts.add(((TextView) row.findViewById(R.id.txt_contacts_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txt_contacts_number)).getText());
		}
		return contacts;
	}

	String school() {
		return ((TextView) host.findViewById(R.id.txt_bar_title)).getText().toString();
	}

	void showTab(int tab, String first) {
		host.findViewById(tab).performClick();
		// The first row must match as well, so a list still holding the previous tab's rows is not
		// taken for the new one; isEmpty is checked first so get(0) never runs on an empty list.
		TestServer.await(() -> !contacts().isEmpty() && contacts().get(0).equals(first));
	}

	static PopupWindow popup() {
		// The school switcher is a popup outside the activity's view tree, so it is read from the
		// application shadow's latest popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void teachersParentsAndStudentsOfTheUsersSchoolsThenAnotherSchool() {
		assertEquals("临江市实验小学", school());
		assertEquals(List.of("郑宇 13800000041"), contacts());
		ViewGroup groups = (ViewGroup) ((ViewGroup) host.findViewById(R.id.lay)).getChildAt(0);
		assertEquals("英语组", ((TextView) groups.getChildAt(0)).getText().toString());

		showTab(R.id.rd_parent, "冯丽 ");
		showTab(R.id.rd_student, "冯小华 13800000043");
		EditText search = host.findViewById(R.id.searchET);
		// A Latin-letter query is expected to match the student's name, and an unmatched query
		// empties the list; clearing it lets the later tab change start unfiltered.
		search.setText("xiaohua");
		assertEquals(List.of("冯小华 13800000043"), contacts());
		search.setText("zzz");
		assertTrue(contacts().isEmpty());
		search.setText("");

		showTab(R.id.rd_teacher, "郑宇 13800000041");
		host.findViewById(R.id.mySchoolRL).performClick();
		ListView schools = popup().getContentView().findViewById(R.id.schoolLV);
		assertEquals("临江市第二中学", ((TextView) schools.getAdapter().getView(1, null, schools)
				.findViewById(android.R.id.text1)).getText().toString());
		// Position 1 is the user's second school; the title changes at once, while the contacts
		// are refetched, hence the wait for exactly two rows.
		schools.performItemClick(null, 1, 1);
		assertEquals("临江市第二中学", school());
		TestServer.await(() -> contacts().size() == 2);
		assertEquals(List.of("陈静 13900000901", "吴芳 13900000905"), contacts());
	}

	@Test
	public void closingTheSchoolSwitchWithoutAPickKeepsItUsable() {
		host.findViewById(R.id.mySchoolRL).performClick();
		PopupWindow switcher = popup();
		assertTrue(switcher.isShowing());
		switcher.dismiss();

		host.findViewById(R.id.mySchoolRL).performClick();
		// The saved reference is checked, so the second tap must reopen the very popup that was
		// dismissed, with the first school still shown.
		assertTrue(switcher.isShowing());
		assertEquals("临江市实验小学", school());
	}
}
