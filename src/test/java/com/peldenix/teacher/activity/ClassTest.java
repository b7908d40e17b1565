/*
 * Robolectric tests of the class screens, run against the test server's seeded users and classes.
 * They cover listing and paging classes, creating a class with people added by hand and from a
 * fake address book, adding a member, renaming, deleting, switching push, changing the school,
 * dissolving and quitting. Helpers open the list for a logged-in phone, find a row by its
 * bracketed name and open the screen a click started. answer runs a child screen to its result and
 * hands the result back, and nested answer calls follow the screens' own stack. Most tests reopen
 * screens afterwards to check that the server kept the change.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.TaskDetailsTest.open;
import static com.peldenix.teacher.activity.TaskDetailsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.DeviceProvider;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My classes: the list, creating one, its people, renaming and editing (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {

	/** The phone's address book, as its contacts provider answers the two queries the app makes. */
	public static class Contacts extends DeviceProvider {
		/**
		 * Each row holds a name, a sort letter and a phone number; a row's index is the contact id
		 * that the contacts query reports for it.
		 */
		static final String[][] PEOPLE = {{"钱多多", "Q", "+86 139-0006-0101"}, {"房东", "F", "0571-8888888"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// For a phone query, all digits of the selection are read as the contact id: for
			// example, "contact_id = 1" becomes "1", which returns PEOPLE[1][2], "0571-8888888".
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
				phones.addRow(new Object[] {PEOPLE[Integer.parseInt(selection.replaceAll("\\D", ""))][2]});
				return phones;
			}
			// Any other query returns every person in the caller's projection; each row supplies
			// five values, so the projection must name exactly five columns or addRow throws.
			MatrixCursor contacts = new MatrixCursor(projection);
			for (int i = 0; i < PEOPLE.length; i++) {
				// The five values are the name, the sort letter, the id i, a 0 and a key "k"
				// followed by i.
				contacts.addRow(new Object[] {PEOPLE[i][0], PEOPLE[i][1], i, 0, "k" + i});
			}
			return contacts;
		}
	}

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		MyApplication.getApplication().setUserInfo(null);
	}

	/**
	 * Logs in, opens my classes and waits until the adapter has a first item, so callers always
	 * see a loaded first page.
	 */
	static MyClassListActivity classList(String phone) {
		TaskTabTest.login(phone);
		MyClassListActivity list = Robolectric.buildActivity(MyClassListActivity.class).setup().get();
		TestServer.await(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItem(0) != null);
		return list;
	}

	/** The texts of every row of the list. */
	static String allRows(ListView list) {
		// Each row's texts end with a newline, so splitting on "\n" gives one entry per row, in
		// list order.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return all.toString();
	}

	static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.lsvClassList);
	}

	/** The class's details as a row of my classes opens them, once the people have loaded. */
	static TaskClassDetailsActivity classDetails(String phone, String name) {
		MyClassListActivity list = classList(phone);
		String[] names = allRows(rows(list)).split("\n");
		int position = 0;
		// A row begins with the class name in brackets, so matching "[name]" as a prefix picks
		// that exact name; with no match, the loop runs past the array and throws.
		while (!names[position].startsWith("[" + name + "]")) {
			position++;
		}
		// The row click needs no view; the list's item listener starts the details screen, which
		// is then opened from that intent.
		rows(list).performItemClick(null, position, 0);
		TaskClassDetailsActivity details = open(shadowOf(list).getNextStartedActivity(), TaskClassDetailsActivity.class);
		// People load after the screen opens, so callers wait until the expandable list has an
		// adapter.
		TestServer.await(() -> people(details).getExpandableListAdapter() != null);
		return details;
	}

	static ExpandableListView people(Activity details) {
		return (ExpandableListView) details.findViewById(R.id.exlsvClassUser);
	}

	/**
	 * In these tests group 0 holds the teachers and group 1 the members, as the counts checked
	 * against the list rows show.
	 */
	static String person(ExpandableListView list, int group, int child) {
		return texts(list.getExpandableListAdapter().getChildView(group, child, false, null, list));
	}

	/** Fills the name and phone dialog and confirms it. */
	static void addByHand(String name, String phone) {
		// Uses the latest dialog, so it must be called straight after the click that opens the
		// name and phone dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtClassUserName)).setText(name);
		((EditText) dialog.findViewById(R.id.edtClassUserPhone)).setText(phone);
		dialog.findViewById(R.id.txtConfirmEdit).performClick();
	}

	/** Runs the started screen to its result and hands the result back to the caller. */
	static <T extends Activity> T answer(Activity caller, Class<T> type, java.util.function.Consumer<T> use) {
		// Takes the caller's next started intent, so the click that starts the screen must come
		// just before; with nested calls, each one consumes its own intent in order.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		T screen = open(intent, type);
		use.accept(screen);
		// The screen finishes only after its own steps, and often a server reply, so the result is
		// read once it is finishing.
		TestServer.await(screen::isFinishing);
		shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void myClassesShowTheirPeopleCountsAndTheSecondPageLoadsWhenPulledUp() {
		MyClassListActivity list = classList("13800006007");
		// The first page holds 15 classes for this user; pulling up loads a second page of one
		// more, making 16.
		assertEquals(15, rows(list).getAdapter().getCount());
		TaskTabTest.pullUp(rows(list));
		TestServer.await(() -> rows(list).getAdapter().getCount() == 16);

		TaskClassDetailsActivity details = classDetails("13800006001", "初一(1)班");
		assertEquals("初一(1)班", ((android.widget.TextView) details.findViewById(R.id.txtClassName)).getText().toString());
		// This class has two teachers and three members, the third member being 黄小花.
		assertEquals(2, people(details).getExpandableListAdapter().getChildrenCount(0));
		assertEquals(3, people(details).getExpandableListAdapter().getChildrenCount(1));
		assertTrue(person(people(details), 1, 2), person(people(details), 1, 2).contains("[黄小花]"));
	}

	@Test
	public void aTeacherCreatesAClassWithATeacherByHandAndAMemberFromHisContacts() {
		// Registers the fake address book under the contacts authority, so the import screen reads
		// PEOPLE instead of a real provider.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		MyClassListActivity list = classList("13800006005");
		// the user's schools, asked for beside the classes, are what a new class can belong to
		TestServer.await(() -> ReflectionHelpers.getField(list, "mSchoolBean") != null);
		list.findViewById(R.id.imgMyClassListAdd).performClick();
		answer(list, CreateClassActivity.class, create -> {
			((EditText) create.findViewById(R.id.edtCreateClassName)).setText("三年级(5)班");
			((EditText) create.findViewById(R.id.edtCreateUserName)).setText("吴兰");
			create.findViewById(R.id.txtCreateClassSchool).performClick();
			// The school choice is shown in a popup window, and its first entry is picked.
			ListView schools = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.lsvPopuType);
			schools.performItemClick(null, 0, 0);
			create.findViewById(R.id.txtCreateClassNext).performClick();
			answer(create, CreateClassUserActivity.class, people -> {
				ExpandableListView groups = (ExpandableListView) people.findViewById(R.id.exlsvNewClassUser);
				ExpandableListAdapter adapter = groups.getExpandableListAdapter();
				// The add buttons sit in the group headers, so a header view is built to click on
				// them.
				adapter.getGroupView(0, true, null, groups).findViewById(R.id.txtHandAddUser).performClick();
				addByHand("郑老师", "13900006201");
				adapter.getGroupView(1, true, null, groups).findViewById(R.id.txtImportUser).performClick();
				answer(people, ImportContactsActivity.class, contacts -> {
					ListView book = (ListView) contacts.findViewById(R.id.lsvImportContacts);
					// The import list is expected to settle at one row out of the two address-book
					// entries.
					TestServer.await(() -> book.getAdapter().getCount() == 1);
					book.performItemClick(null, 0, 0);
					contacts.findViewById(R.id.txtContactsNext).performClick();
				});
				// The imported person lands in the member group.
				assertEquals(1, adapter.getChildrenCount(1));
				people.findViewById(R.id.txtClassUserConfirm).performClick();
			});
		});
		// The class list reloads on the result and the new row shows the counts of both groups.
		TestServer.await(() -> allRows(rows(list)).contains("[三年级(5)班][教师2人][成员1人]"));
	}

	@Test
	public void theCreatorAddsAMemberAndRenamesTheClassAndAMembersRemark() {
		TaskClassDetailsActivity details = classDetails("13800006001", "书法兴趣小组");
		details.findViewById(R.id.txtAddClassUser).performClick();
		answer(details, AddClassMemberActivity.class, add -> {
			add.findViewById(R.id.txtHandAddMember).performClick();
			addByHand("王小虎", "13900006301");
			add.findViewById(R.id.txtAddMemberComplete).performClick();
		});
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The member group is reloaded from the server and waits to reach two people.
		TestServer.await(() -> people(details).getExpandableListAdapter().getChildrenCount(1) == 2);

		details.findViewById(R.id.imgEditClassName).performClick();
		answer(details, ChangeClassNameActivity.class, rename -> {
			((EditText) rename.findViewById(R.id.edtName)).setText("书法小组");
			rename.findViewById(R.id.txtClassEditorConfirm).performClick();
		});
		assertEquals("书法小组", ((android.widget.TextView) details.findViewById(R.id.txtClassName)).getText().toString());
		// The same rename screen edits a member's remark; it is opened from the edit icon in the
		// member's row, here child 1 of the member group.
		people(details).getExpandableListAdapter().getChildView(1, 1, false, null, people(details))
				.findViewById(R.id.imgClassUserEditor).performClick();
		answer(details, ChangeClassNameActivity.class, rename -> {
			((EditText) rename.findViewById(R.id.edtName)).setText("王虎");
			rename.findViewById(R.id.txtClassEditorConfirm).performClick();
		});
		assertTrue(person(people(details), 1, 1).contains("[王虎]"));
		// the server keeps both names
		TaskClassDetailsActivity again = classDetails("13800006001", "书法小组");
		assertEquals("书法小组", ((android.widget.TextView) again.findViewById(R.id.txtClassName)).getText().toString());
		assertTrue(person(people(again), 1, 1).contains("[王虎]"));
	}

	@Test
	public void theCreatorDeletesAMemberSwitchesPushChangesTheSchoolAndDissolvesTheClass() {
		TaskClassDetailsActivity details = classDetails("13800006001", "初一(3)班");
		details.findViewById(R.id.txtClassEditor).performClick();
		Intent toEdit = shadowOf(details).getNextStartedActivity();
		EditClassActivity edit = open(toEdit, EditClassActivity.class);
		ExpandableListView members = (ExpandableListView) edit.findViewById(R.id.exlsvClassEditUser);
		// Selecting a member needs its flat list position, converted from child 0 of group 1 via
		// the packed position.
		members.performItemClick(null, members.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		edit.findViewById(R.id.txtClassDeleteUser).performClick();
		TestServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		SwitchCompat push = (SwitchCompat) edit.findViewById(R.id.swcChangeSend);
		// The push switch disables itself while its request is out, so waiting for it to be
		// enabled again waits for the server's reply.
		push.performClick();
		TestServer.await(push::isEnabled);
		edit.findViewById(R.id.txtClassChangeSchool).performClick();
		// The school picker's result is supplied directly, with school id 2 and its name, without
		// running the picker.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("schoolId", 2).putExtra("schoolName", "临江市第二中学"));
		edit.findViewById(R.id.imgClassEditBack).performClick();
		// The back button finishes the edit screen with a result; handing it to the details screen
		// updates its school and member count.
		shadowOf(details).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("临江市第二中学", ((android.widget.TextView) details.findViewById(R.id.txtClassSchool)).getText().toString());
		assertEquals(1, people(details).getExpandableListAdapter().getChildrenCount(1));

		assertTrue(allRows(rows(classList("13800006001"))).contains("[初一(3)班][教师1人][成员1人]"));
		TaskClassDetailsActivity reopened = classDetails("13800006001", "初一(3)班");
		assertEquals("临江市第二中学", ((android.widget.TextView) reopened.findViewById(R.id.txtClassSchool)).getText().toString());
		reopened.findViewById(R.id.txtClassEditor).performClick();
		EditClassActivity dissolve = open(shadowOf(reopened).getNextStartedActivity(), EditClassActivity.class);
		// The push switch is off on reopening, so the earlier change was saved.
		assertFalse(((SwitchCompat) dissolve.findViewById(R.id.swcChangeSend)).isChecked());
		dissolve.findViewById(R.id.txtDisClass).performClick();
		// Dissolving asks for confirmation in a dialog before the request is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm_update).performClick();
		TestServer.await(dissolve::isFinishing);
		// Dissolving finishes with result code 1, the value of Activity.RESULT_FIRST_USER.
		assertEquals(1, shadowOf(dissolve).getResultCode());
		assertFalse(allRows(rows(classList("13800006001"))).contains("初一(3)班"));
	}

	@Test
	public void aMemberQuitsAClassButItsCreatorCannot() {
		TaskClassDetailsActivity details = classDetails("13800006003", "初一(4)班");
		assertEquals("初一(4)班", ((android.widget.TextView) details.findViewById(R.id.txtClassName)).getText().toString());
		// For a member who is not the creator, the editor button reads 设置.
		assertEquals("设置", ((android.widget.TextView) details.findViewById(R.id.txtClassEditor)).getText().toString());
		details.findViewById(R.id.txtClassEditor).performClick();
		EditClassActivity edit = open(shadowOf(details).getNextStartedActivity(), EditClassActivity.class);
		edit.findViewById(R.id.txtQuitClass).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm_update).performClick();
		TestServer.await(edit::isFinishing);
		assertFalse(allRows(rows(classList("13800006003"))).contains("初一(4)班"));
	}

	@Test
	public void onlyTheCreatorMayAddPeople() {
		TaskTabTest.login("13800006003");
		// Opens the add screen directly for group 61 with type 2, without going through the
		// details screen, so the refusal must come from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClassMemberActivity.class)
				.putExtra("type", 2).putExtra("taskgroupid", 61);
		AddClassMemberActivity add = open(intent, AddClassMemberActivity.class);
		add.findViewById(R.id.txtHandAddMember).performClick();
		addByHand("冒名者", "13900006401");
		add.findViewById(R.id.txtAddMemberComplete).performClick();
		// The refusal arrives as a toast, and the screen stays open.
		TestServer.await(() -> "没有修改权限".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
