/*
 * Drives the notice screens end to end against the test server, starting each test from a fresh
 * password login and the fourth tab of MainActivity. The static helpers turn taps into started
 * intents, rebuild the target screen from a parcelled copy of each intent, and hand picker results
 * back with receiveResult, because Robolectric does not pass results between screens by itself.
 * Each test then checks the app's view against direct form posts to the server's notice endpoints.
 * The checks rest on server seed data: appuserIds 901 to 904, notices 1 and 3 and their titles,
 * and sent and received lists ordered newest first.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.bean.NoticeBean;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.fragments.MineFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Notices from the 我的 tab: sending one of each kind, the received and sent lists, details. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	/**
	 * Runs once before any test here. Every test logs in or posts to the server, so the server has
	 * to answer first.
	 */
	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/** Logs in (every user of this area has the password 123456) and starts the app as the launcher does. */
	static ActivityController<MainActivity> startApp(String phone) {
		// The login runs before the loading screen is built, and this method forwards the first
		// screen that the loading screen starts.
		LoginActivityTest.passwordLogin(phone, "123456");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// peek leaves the intent queued so the next line can take it. The await covers a loading
		// screen that starts its next screen later rather than during setup.
		TestServer.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
		// MainActivity is built from that exact intent, so any extras the loading screen put on it
		// reach MainActivity. setup runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
	}

	/** The 我的 tab, shown as a tap on it shows it. */
	static MineFragment showMine(MainActivity main) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		// Runs whatever the tab click queued on the main looper, such as a fragment transaction.
		// Without this, findFragmentById could still return the previous tab's fragment.
		shadowOf(Looper.getMainLooper()).idle();
		// Throws ClassCastException if the fourth tab (index 3) does not put a MineFragment in
		// R.id.home_fragment.
		return (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
	}

	/**
	 * Used by most tests: a fresh login as the given phone, then the 我的 tab shown.
	 */
	static MineFragment openMine(String phone) {
		return showMine(startApp(phone).get());
	}

	/** The 我的 tab's button clicked: the screen it starts. */
	static <T extends Activity> T click(MineFragment mine, int button, Class<T> type) {
		// getView is non-null only while the fragment has a view, so the fragment must already be
		// shown, as showMine does.
		mine.getView().findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each later click
		// needs its own call.
		return open(type, shadowOf(mine.getActivity()).getNextStartedActivity());
	}

	/** Starts the screen with a copy of the intent, as the system hands it over. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails here, with both class names, when the click starts some other screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// With the Parcel round trip, the screen sees only extras that survive serialising, as
		// with a real start. An extra of a type a Parcel cannot hold makes writeToParcel throw.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start. Without it, createFromParcel would read from the end of the
		// written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The copy has been read out by now, so the parcel can go back to the pool.
		parcel.recycle();
		return Robolectric.buildActivity(type, copy).setup().get();
	}

	/** Ticks the contact in the receiver or approver picker once its lists have loaded. */
	static void tick(Activity picker, String name) {
		ExpandableListView list = picker.findViewById(R.id.exlsv_contacts);
		// The adapter is set only once the contact lists have arrived, so null means the lists
		// have not loaded yet.
		TestServer.await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Walks the groups and their children in order and clicks only the first child whose name
		// matches exactly. A name listed in several groups is therefore ticked just once.
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (((ContactsBean) adapter.getChild(group, child)).getName().equals(name)) {
					// With a null convertView, getChildView builds a fresh row for that child. The
					// click goes to that row's cb_user, even though the row is not attached to the
					// list.
					adapter.getChildView(group, child, false, null, list).findViewById(R.id.cb_user).performClick();
					return;
				}
			}
		}
		// Reached only when no child in any group matches, including when there are no groups at
		// all.
		throw new AssertionError(name + " is not offered");
	}

	/**
	 * Replaces the field's whole text. An empty string clears the field, which the refusal test
	 * uses to blank out the title and then the text.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * TextView.getText never returns null, so callers can use equals inside awaits without a null
	 * check.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of an XListView, without its header and footer. */
	static ListAdapter rows(Activity activity, int id) {
		// The cast holds only while the list has header or footer views, because only then is its
		// adapter wrapped in HeaderViewListAdapter. The wrapped adapter holds just the data rows,
		// so index 0 is the first notice.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	/** Posts the form to the school server as the app does; the reply's JSON. */
	static JSONObject post(String tail, String... fields) throws IOException {
		// Every tail is appended to the one base URL. The tests pass fields to TestServer.post as
		// alternating names and values.
		return TestServer.post("https://api.schoolapp.example/school-server/" + tail, fields);
	}

	/**
	 * Picked by the loop counter in the first test: kinds 0, 1 and 2 click these popup buttons in
	 * this order, and the same index selects names[kind] and ids[kind].
	 */
	private static final int[] KINDS = { R.id.img_notice_work, R.id.img_notice_parent, R.id.img_notice_student };

	/**
	 * All three kinds are sent in one pass, so each later pass finds the earlier notices in the
	 * sender's list below its newest one.
	 */
	@Test
	public void aNoticeOfEachKindReachesItsReceiversAndTheSenderWithItsPictures() throws Exception {
		// the device's gallery holds two photos
		byte[] photo = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// Each inserted MediaStore row yields a DATA path. The test then writes the photo bytes to
		// that path, so the album screen has real files to list and send.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 2; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "class" + i + ".png");
			try (Cursor stored = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				stored.moveToFirst();
				File file = new File(stored.getString(0));
				// The folders in the DATA path may not exist yet, and Files.write would throw
				// NoSuchFileException without them.
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), photo);
			}
		}
		// Parallel arrays: names[kind] is the contact ticked and ids[kind] is the appuserId whose
		// received list is checked. names[1] is never used, because kind 1 ticks a whole group, so
		// the check on ids[1] passes only if that user is in the first group.
		String[] names = { "周强", "孙丽", "孙小明" };
		String[] ids = { "902", "903", "904" };
		// The sent-list queries below use appuserId 901 for this sender.
		MineFragment mine = openMine("13900000901");
		for (int kind = 0; kind < 3; kind++) {
			// Each kind starts again from the 我的 tab. The send button opens a popup of kinds, not
			// a screen, so the kind is clicked in the latest popup window.
			mine.getView().findViewById(R.id.btn_send_notice).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(KINDS[kind]).performClick();
			SendNoticeActivity send = open(SendNoticeActivity.class, shadowOf(mine.getActivity()).getNextStartedActivity());
			send.findViewById(R.id.img_add_receiver).performClick();
			// The picker's intent is kept so its result can later be delivered against that same
			// request.
			Intent pick = shadowOf(send).getNextStartedActivity();
			AddContactsActivity contacts = open(AddContactsActivity.class, pick);
			// Kind 1 clicks the first group's header checkbox instead of one child. A fresh header
			// view is built with a null convertView, and the adapter wait is repeated here because
			// tick is not called.
			if (kind == 1) {
				// the whole class: its box ticks each parent
				ExpandableListView list = contacts.findViewById(R.id.exlsv_contacts);
				TestServer.await(() -> list.getExpandableListAdapter() != null);
				list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.cb_group).performClick();
			} else {
				tick(contacts, names[kind]);
			}
			// Confirming sets the picker's result. receiveResult then passes that code and intent
			// to the send screen, as the system would pass them to onActivityResult.
			contacts.findViewById(R.id.txt_confirm).performClick();
			shadowOf(send).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
			// Only the first notice gets pictures. Clicking grid position 0 opens the popup that
			// offers the album.
			if (kind == 0) {
				GridView grid = send.findViewById(R.id.gdv_picture);
				grid.performItemClick(null, 0, 0);
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_open_album)
						.performClick();
				Intent albumIntent = shadowOf(send).getNextStartedActivity();
				AlbumActivity album = open(AlbumActivity.class, albumIntent);
				GridView photos = album.findViewById(R.id.gdv_album);
				// Picks the first two album entries, which are the two gallery files inserted
				// above.
				photos.performItemClick(null, 0, 0);
				photos.performItemClick(null, 1, 1);
				album.findViewById(R.id.txt_album_confirm).performClick();
				shadowOf(send).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
				// The grid must show the two chosen photos plus one more item.
				assertEquals(3, grid.getAdapter().getCount());
			}
			// nanoTime keeps every title unique across kinds and runs, so the contains and equals
			// checks cannot match a notice left over from an earlier run.
			String title = "通知" + kind + "-" + System.nanoTime();
			type(send, R.id.edit_title, title);
			type(send, R.id.edit_context, "明天上午九点开会");
			send.findViewById(R.id.txt_send).performClick();
			// Waiting for the send screen to finish orders the server queries below after the
			// send.
			TestServer.await(send::isFinishing);

			// For kind 1, user ids[1] can only have received the notice through the group tick.
			assertTrue(post("notice/findMyNotice", "appuserId", ids[kind], "pageNo", "1").toString().contains(title));
			// The first entry of page 1 is taken as the newest notice sent, so the title check
			// also requires the list to be ordered newest first.
			JSONObject sent = post("notice/findMySendNotice", "appuserId", "901", "pageNo", "1").getJSONArray("data")
					.getJSONObject(0);
			assertEquals(title, sent.getString("title"));
			if (kind == 0) {
				// The list entry's noticeId fetches that notice's detail, whose pics array must
				// hold exactly the two uploaded photos.
				List<String> pics = post("notice/findMySendOneNotice", "appuserId", "901", "noticeId",
						sent.getString("noticeId")).getJSONObject("data").getJSONArray("pics").toJavaList(String.class);
				assertEquals(2, pics.size());
				// Downloads the first picture and compares its bytes with what was written to the
				// gallery, so the server must hold the file unchanged, not a re-encoded copy.
				try (InputStream in = new URL(pics.get(0)).openStream()) {
					assertTrue(Arrays.equals(photo, in.readAllBytes()));
				}
			}
		}
	}

	@Test
	public void receivedNoticesPageAndAreSearchedByTitleAndOneIsConfirmed() throws Exception {
		// Ten notices from 901 to 902, enough to fill a first page. toAppusers lists receivers as
		// id_name entries.
		for (int i = 0; i < 10; i++) {
			post("notice/teacherSendNotice", "fromAppuserId", "901", "schoolId", "1", "noticeType", "1", "title",
					"值周安排" + i, "content", "按表值周", "toAppusers", "['902_周强']");
		}
		MyNoticeActivity notices = click(openMine("13900000902"), R.id.btn_message, MyNoticeActivity.class);
		// The first page must hold exactly ten rows. After onLoadMore it must hold more than ten,
		// which needs received notices beyond the ten posted here.
		TestServer.await(() -> rows(notices, R.id.lv_absence).getCount() == 10);
		notices.onLoadMore();
		TestServer.await(() -> rows(notices, R.id.lv_absence).getCount() > 10);

		// The count is checked straight after the text changes, with no wait, so the filter must
		// act on the rows already loaded while setText runs.
		type(notices, R.id.absence_searchET, "期中");
		assertEquals(1, rows(notices, R.id.lv_absence).getCount());
		((ListView) notices.findViewById(R.id.lv_absence)).performItemClick(null, 1, 0);
		// In performItemClick, position 1 counts the list header, so it is the first data row: the
		// one notice left after filtering.
		NoticeDatailActivity detail = open(NoticeDatailActivity.class, shadowOf(notices).getNextStartedActivity());
		// The title is filled in only after the detail has loaded from the server, so the wait for
		// it comes before the other checks.
		TestServer.await(() -> text(detail, R.id.txt_notice_title).equals("期中考试安排"));
		assertEquals("临江市第一中学  陈静", text(detail, R.id.txt_notice_source));
		// For a notice that has not been confirmed, the status view shows the confirm action. A
		// click confirms it; the label then changes and the view is disabled.
		assertEquals("确认", text(detail, R.id.txt_notice_status));
		detail.findViewById(R.id.txt_notice_status).performClick();
		TestServer.await(() -> text(detail, R.id.txt_notice_status).equals("已确认"));
		assertFalse(detail.findViewById(R.id.txt_notice_status).isEnabled());
		// The list screen behind the detail is still alive, and its first row must show status 1
		// without the test reloading it.
		TestServer.await(() -> ((NoticeBean) rows(notices, R.id.lv_absence).getItem(0)).getStatus() == 1);
		// The server must hold status 1, the same value the list row shows, for seed notice 1 read
		// as user 902.
		assertEquals(1, post("notice/findMyOneNotice", "appuserId", "902", "noticeId", "1").getJSONObject("data")
				.getIntValue("status"));
	}

	@Test
	public void aSentNoticeShowsWhoConfirmedAndIsRevokedForEveryone() throws Exception {
		MyNoticeActivity notices = click(openMine("13900000902"), R.id.btn_message, MyNoticeActivity.class);
		// rd_transmit switches the list to the notices this user has sent.
		notices.findViewById(R.id.rd_transmit).performClick();
		TestServer.await(() -> rows(notices, R.id.lv_absence).getCount() > 0);
		((ListView) notices.findViewById(R.id.lv_absence)).performItemClick(null, 1, 0);
		NoticeDatailActivity detail = open(NoticeDatailActivity.class, shadowOf(notices).getNextStartedActivity());
		TestServer.await(() -> text(detail, R.id.txt_notice_title).equals("教研活动"));
		// The seed notice must carry exactly one picture.
		assertEquals(1, ((GridView) detail.findViewById(R.id.gdv_notice_picture)).getAdapter().getCount());
		// For a notice the user sent, the status view shows this label instead of the confirm
		// action, and clicking it opens the list of receivers.
		assertEquals("0/1  已确认", text(detail, R.id.txt_notice_status));

		detail.findViewById(R.id.txt_notice_status).performClick();
		ConfirmNoticeListActivity confirms = open(ConfirmNoticeListActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView persons = confirms.findViewById(R.id.lsv_confirm_user);
		// The receiver list fills once the server has answered.
		TestServer.await(() -> persons.getAdapter() != null);
		assertEquals(1, persons.getAdapter().getCount());
		// With a null convertView, getView builds a fresh row, because the ListView has not been
		// laid out.
		TextView status = persons.getAdapter().getView(0, null, persons).findViewById(R.id.txt_confirm_status);
		assertEquals("未确认", status.getText().toString());

		// Revoking changes the label and disables the revoke button.
		detail.findViewById(R.id.txt_revoke_notice).performClick();
		TestServer.await(() -> text(detail, R.id.txt_notice_status).equals("已撤回"));
		assertFalse(detail.findViewById(R.id.txt_revoke_notice).isEnabled());
		// Read as user 901, the server reports status 2 for notice 3, so the revoke changes what
		// other users read as well.
		assertEquals(2, post("notice/findMyOneNotice", "appuserId", "901", "noticeId", "3").getJSONObject("data")
				.getIntValue("status"));
	}

	@Test
	public void aNoticeWithoutReceiverTitleOrTextIsRefused() throws Exception {
		// openMine serves only to log in as 901. The send screen is then built from a default
		// intent, without going through the kind popup.
		openMine("13900000901");
		SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class).setup().get();
		type(send, R.id.edit_title, "拒收");
		type(send, R.id.edit_context, "拒收");
		// The button starts disabled while no receiver is set. performClick still calls the click
		// listener on a disabled view, so the receiver check inside it runs.
		assertFalse(send.findViewById(R.id.txt_send).isEnabled());
		send.findViewById(R.id.txt_send).performClick();
		assertEquals("请添加收件人", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.img_add_receiver).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		AddContactsActivity contacts = open(AddContactsActivity.class, pick);
		tick(contacts, "周强");
		contacts.findViewById(R.id.txt_confirm).performClick();
		shadowOf(send).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// Once a receiver is set, each empty field is refused in turn: the title first, then the
		// text.
		type(send, R.id.edit_title, "");
		send.findViewById(R.id.txt_send).performClick();
		assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());
		type(send, R.id.edit_title, "拒收");
		type(send, R.id.edit_context, "");
		send.findViewById(R.id.txt_send).performClick();
		assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());

		// After all three refusals the screen stays open, the button is enabled because a receiver
		// is set, and no notice titled 拒收 has reached the server.
		assertFalse(send.isFinishing());
		assertTrue(send.findViewById(R.id.txt_send).isEnabled());
		assertFalse(post("notice/findMySendNotice", "appuserId", "901", "pageNo", "1").toString().contains("拒收"));
	}
}
