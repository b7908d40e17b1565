/*
 * Tests the chat-related screens against the local server and the chat manager. They cover sending
 * a text, clearing history, the alert boxes, refused actions, logout on chat disconnect codes, the
 * contacts book, group creation and the message tab. Chat state belongs to the logged-in chat
 * user, so a test logs in as the other side with chatLogin to check what that side kept. Helpers
 * move a screen to the next one it started, and wait on observable state because the chat calls
 * and server replies finish asynchronously. Notice and leave data is seeded by posting forms
 * straight to the server.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.peldenix.teacher.fragment.MessageFragment;
import com.peldenix.teacher.view.TopBar;

import java.io.IOException;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.account.AppSettingUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The chat screens through the chat stand-in: chatting, clearing the history, alerts, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivitiesTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/** Posts a form to the older API path of the local server and returns its reply. */
	static JSONObject post(String tail, String... fields) throws IOException {
		// Fields alternate as name, value. The base is the older API path of the local server.
		return TestServer.post("https://api.school-app.example/app-server/" + tail, fields);
	}

	/** Whether the user's reminder at that index of the first page is read, as the server says. */
	static boolean remindRead(String userId, int index) {
		// The IOException is rethrown unchecked so the method can sit inside a BooleanSupplier
		// passed to TestServer.await. A status of "1" counts as read.
		try {
			return post("noticeRemind/findNoticeRemind", "appuserId", userId, "pageNo", "1").getJSONArray("data")
					.getJSONObject(index).getString("status").equals("1");
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Removes the next started intent from the given activity, asserts its target class and builds
	 * the activity through setup. With no started intent, next is null and the call fails.
	 */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * The callbacks do nothing; callers wait on the chat manager's state instead.
	 */
	static final EMCallBack IGNORED = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/** Logs the chat stand-in in as the user, as LoginActivity does after a login. */
	static void chatLogin(String id) {
		EMChatManager.getInstance().login(id, "IM_PASSWORD_PLACEHOLDER", IGNORED);
		// Login completes asynchronously, so this waits until the manager reports the user as
		// current.
		TestServer.await(() -> id.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	static void sendText(String to, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(to);
		// The count is taken before sending, so the wait below detects this message even when the
		// conversation already holds others.
		int count = EMChatManager.getInstance().getConversation(to).getMsgCount();
		EMChatManager.getInstance().sendMessage(message, IGNORED);
		TestServer.await(() -> EMChatManager.getInstance().getConversation(to).getMsgCount() > count);
	}

	static String row(ListView list, int position) {
		// Builds a fresh row view for the position and reads its text1 view, so it only works with
		// adapters whose rows use that id.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void aTextSentInTheChatIsListedAndKeptForBothUsers() {
		chatLogin("chat-a");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new android.content.Intent().putExtra("userId", "chat-b")).setup().get();
		((EditText) chat.findViewById(R.id.edt_chat_message)).setText("明天交作业");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView messages = chat.findViewById(R.id.lsv_chat_messages);
		// Waits for the sent message to be listed. The row shows the sender and the text, and the
		// input is cleared after sending.
		TestServer.await(() -> messages.getAdapter().getCount() == 1);

		assertEquals("chat-a: 明天交作业", row(messages, 0));
		assertEquals("", ((EditText) chat.findViewById(R.id.edt_chat_message)).getText().toString());
		// Logging in as the receiver shows the message kept in the receiver's conversation, keyed
		// by the sender.
		chatLogin("chat-b");
		assertEquals("明天交作业", EMChatManager.getInstance().getConversation("chat-a").getLastMessage().getBody().getMessage());
	}

	@Test
	public void clearingTheChatHistoryDeletesTheUsersConversationsOnly() {
		chatLogin("clear-b");
		sendText("clear-a", "早上好");
		chatLogin("clear-a");
		sendText("clear-b", "你好");
		// Both users have sent one message, so each side's conversation holds two.
		ClearChatHistoryActivity clear = Robolectric.buildActivity(ClearChatHistoryActivity.class).setup().get();
		clear.findViewById(R.id.txt_clear_history).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_logout).performClick();

		// After the popup is confirmed, the current user clear-a has no conversations left, while
		// clear-b's copy still holds both messages.
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
		chatLogin("clear-b");
		assertEquals(2, EMChatManager.getInstance().getConversation("clear-a").getMsgCount());
	}

	@Test
	public void theAlertBoxesMuteTheChatModelAndSurviveReopening() {
		ActivityController<MessageRemindActivity> first = Robolectric.buildActivity(MessageRemindActivity.class).setup();
		first.get().findViewById(R.id.cbox_sound).performClick();
		// Destroying the first screen before the checks makes the reopened screen read the stored
		// setting.
		first.pause().stop().destroy();

		// Checking the sound box sets the utility's disturb-sound flag and stores false under
		// setting_msg_sound in the stu_chat_settings preferences.
		assertTrue(AppSettingUtils.getDisturbSound());
		assertFalse(MyApplication.getApplication().getSharedPreferences("stu_chat_settings", Context.MODE_PRIVATE)
				.getBoolean("setting_msg_sound", true));
		MessageRemindActivity again = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cbox_sound)).isChecked());
		// The shake box was never touched, so it stays unchecked.
		assertFalse(((CheckBox) again.findViewById(R.id.cbox_shake)).isChecked());
	}

	@Test
	public void anEmptyGroupNameIsRefusedBeforeThePicker() {
		NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		newGroup.findViewById(R.id.addContactTV).performClick();

		// With an empty name, no picker is started and the message comes as a custom toast view
		// read through its txtToastMsg text.
		assertNull(shadowOf(newGroup).getNextStartedActivity());
		assertEquals("群组名称不能为空", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.txtToastMsg)).getText().toString());
	}

	static MainActivity mainOnTheMineTab() {
		// Stores user 1 as logged in, then opens the main window and moves it to tab 3.
		LoadingActivityTest.storeUser("1", "token-user-1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Waits for the start-up update check's toast, so that check has finished before a test
		// reads the latest toast.
		TestServer.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	@Test
	public void signedInElsewhereLogsOutAndReturnsToTheFirstTab() {
		MainActivity main = mainOnTheMineTab();
		// The disconnect reaches the app through the main looper, hence the idle. Code -1014
		// clears the user, shows a toast and returns to tab 0.
		EMChatManager.getInstance().notifyDisconnected(-1014);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertNull(MyApplication.getApplication().getUserInfo());
		assertEquals("账号在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void aRemovedAccountLogsOutButAnOtherDisconnectKeepsTheUser() {
		MainActivity main = mainOnTheMineTab();
		// Code -1 leaves the user logged in, while -1023 logs out with its own toast and returns
		// to tab 0.
		EMChatManager.getInstance().notifyDisconnected(-1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(MyApplication.getApplication().getUserInfo());

		EMChatManager.getInstance().notifyDisconnected(-1023);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(MyApplication.getApplication().getUserInfo());
		assertEquals("账号已被删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void theContactsBookListsTheClassesSearchesAndCallsAndChatsFromTheCard() {
		LoadingActivityTest.storeUser("601", "token-601");
		chatLogin("601");
		MyContactsActivity contacts = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		ExpandableListView classes = contacts.findViewById(R.id.contact_list);
		// The adapter is set only once the server's contacts arrive.
		TestServer.await(() -> classes.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = classes.getExpandableListAdapter();
		assertEquals("初一(1)班", ((TextView) adapter.getGroupView(0, true, null, classes).findViewById(R.id.txt_groupTitle)).getText());
		assertEquals("陈静", ((TextView) adapter.getChildView(0, 0, false, null, classes).findViewById(R.id.txt_userName)).getText());
		assertEquals("黄小花", ((TextView) adapter.getChildView(0, 1, false, null, classes).findViewById(R.id.txt_userName)).getText());

		((EditText) contacts.findViewById(R.id.et_name)).setText("zhouhai");
		ListView found = contacts.findViewById(R.id.search_list);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("周海", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.txt_userName)).getText());
		((EditText) contacts.findViewById(R.id.et_name)).setText("138-0000-6004");
		assertEquals("孙小明", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.txt_userName)).getText());
		((EditText) contacts.findViewById(R.id.et_name)).setText("周");
		found.performItemClick(null, 0, 0);

		ContactsDetailActivity card = started(contacts, ContactsDetailActivity.class);
		assertEquals("周海", ((TextView) card.findViewById(R.id.txt_userName)).getText());
		assertEquals(3, ((LinearLayout) card.findViewById(R.id.layUserGrade)).getChildCount());
		// The permission is granted first; the call button then starts an ACTION_CALL intent with
		// the contact's tel: URI.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		card.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800006002", call.getDataString());
		card.findViewById(R.id.btn_sendMessage).performClick();
		ChatActivity chat = started(card, ChatActivity.class);
		((EditText) chat.findViewById(R.id.edt_chat_message)).setText("下午开会");
		chat.findViewById(R.id.btn_chat_send).performClick();
		TestServer.await(() -> ((ListView) chat.findViewById(R.id.lsv_chat_messages)).getCount() > 0);
		// The message goes to the card's user, so it is kept in the conversation keyed by 602.
		assertEquals("下午开会", EMChatManager.getInstance().getConversation("602").getLastMessage().getBody().getMessage());
	}

	@Test
	public void theCardRefusesAChatWithOneself() {
		chatLogin("601");
		// The card's userId equals the logged-in chat user 601, so sending is refused with a toast
		// and nothing is started.
		ContactsDetailActivity card = Robolectric.buildActivity(ContactsDetailActivity.class, new Intent()
				.putExtra("userId", "601").putExtra("userName", "陈静").putExtra("userGrade", "0")).setup().get();
		card.findViewById(R.id.btn_sendMessage).performClick();

		assertNull(shadowOf(card).getNextStartedActivity());
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGroupIsCreatedWithItsNameIntroductionAndPickedTeachersAndListed() {
		LoadingActivityTest.storeUser("901", "token-user-901");
		chatLogin("901");
		NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		((EditText) newGroup.findViewById(R.id.edit_group_name)).setText("语文教研群 ");
		((EditText) newGroup.findViewById(R.id.edit_group_introduction)).setText("讨论教案");
		newGroup.findViewById(R.id.addContactTV).performClick();
		// peek keeps the intent, which receiveResult below needs as the request.
		Intent pick = shadowOf(newGroup).peekNextStartedActivity();
		GroupPickContactsActivity picker = started(newGroup, GroupPickContactsActivity.class);
		ExpandableListView teachers = picker.findViewById(R.id.exlsv_contacts);
		TestServer.await(() -> teachers.getExpandableListAdapter() != null);
		// Only the first contact group's checkbox is clicked before confirming.
		teachers.getExpandableListAdapter().getGroupView(0, true, null, teachers).findViewById(R.id.cb_group).performClick();
		picker.findViewById(R.id.txt_confirm).performClick();
		// The picker was built separately, so its result is handed back to the group screen by
		// hand.
		shadowOf(newGroup).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TestServer.await(newGroup::isFinishing);

		// Takes the first group the manager holds as the one just created, with its introduction
		// as description and 902 among its members.
		EMGroup group = EMGroupManager.getInstance().getAllGroups().get(0);
		assertEquals("讨论教案", group.getDescription());
		assertTrue(group.getMembers().contains("902"));
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		assertEquals("语文教研群 (" + group.getMembers().size() + "人)", row(groups.findViewById(R.id.lsv_groups), 0));
	}

	@Test
	public void theMessageTabPagesTheRemindersOpensThemMarkedReadAndShowsGroupsAndConversations() throws IOException {
		// Seeds ten notices and one leave request from user 901 to 905 through the older API,
		// before 905's message tab loads.
		for (int i = 0; i < 10; i++) {
			post("notice/teacherSendNotice", "fromAppuserId", "901", "schoolId", "1", "noticeType", "1", "title",
					"教研提醒" + i, "content", "周四教研", "toAppusers", "['905_吴芳']");
		}
		post("leave/sendLeaveMessages", "appuserId", "901", "schoolId", "1", "toAppuserId", "905", "leaveType", "1",
				"startTime", "1796601600000", "endTime", "1796634000000", "content", "外出培训");
		LoadingActivityTest.storeUser("905", "token-user-905");
		// The connection listener is registered explicitly here, since the fragment is hosted
		// without the main window.
		MyApplication.getApplication().addConnectionListener();
		chatLogin("901");
		sendText("905", "收到请回复");
		chatLogin("905");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A bare FragmentActivity hosts the fragment, and commitNow attaches it before the list is
		// looked up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
		ListView reminders = host.findViewById(R.id.exChangeLV);
		TestServer.await(() -> reminders.getCount() == 12);
		assertEquals("陈静的请假", ((TextView) reminders.getAdapter().getView(1, null, reminders).findViewById(R.id.titleTV)).getText());
		((FrameLayout) reminders.getAdapter().getView(11, null, reminders)).getChildAt(0).performClick();
		TestServer.await(() -> reminders.getCount() > 12);

		reminders.performItemClick(null, 1, 0);
		AbsenceDatailActivity leave = started(host, AbsenceDatailActivity.class);
		reminders.performItemClick(null, 2, 0);
		NoticeDatailActivity notice = started(host, NoticeDatailActivity.class);
		// After list rows 1 and 2 are opened, the server reports reminders 0 and 1 of user 905 as
		// read and reminder 2 as unread.
		TestServer.await(() -> remindRead("905", 0) && remindRead("905", 1));
		assertFalse(remindRead("905", 2));

		((TopBar) host.findViewById(R.id.titleBar)).findViewById(R.id.txt_bar_comment).performClick();
		assertEquals(GroupsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		((RadioButton) host.findViewById(R.id.rd_exchange)).performClick();
		ListView conversations = host.findViewById(android.R.id.list);
		assertEquals("901", row(conversations, 0));
	}
}
