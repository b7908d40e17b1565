package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
		TestServer.await(() -> id.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	static void sendText(String to, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(to);
		int count = EMChatManager.getInstance().getConversation(to).getMsgCount();
		EMChatManager.getInstance().sendMessage(message, IGNORED);
		TestServer.await(() -> EMChatManager.getInstance().getConversation(to).getMsgCount() > count);
	}

	static String row(ListView list, int position) {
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
		TestServer.await(() -> messages.getAdapter().getCount() == 1);

		assertEquals("chat-a: 明天交作业", row(messages, 0));
		assertEquals("", ((EditText) chat.findViewById(R.id.edt_chat_message)).getText().toString());
		chatLogin("chat-b");
		assertEquals("明天交作业", EMChatManager.getInstance().getConversation("chat-a").getLastMessage().getBody().getMessage());
	}

	@Test
	public void clearingTheChatHistoryDeletesTheUsersConversationsOnly() {
		chatLogin("clear-b");
		sendText("clear-a", "早上好");
		chatLogin("clear-a");
		sendText("clear-b", "你好");
		ClearChatHistoryActivity clear = Robolectric.buildActivity(ClearChatHistoryActivity.class).setup().get();
		clear.findViewById(R.id.txt_clear_history).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_logout).performClick();

		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
		chatLogin("clear-b");
		assertEquals(2, EMChatManager.getInstance().getConversation("clear-a").getMsgCount());
	}

	@Test
	public void theAlertBoxesMuteTheChatModelAndSurviveReopening() {
		ActivityController<MessageRemindActivity> first = Robolectric.buildActivity(MessageRemindActivity.class).setup();
		first.get().findViewById(R.id.cbox_sound).performClick();
		first.pause().stop().destroy();

		assertTrue(AppSettingUtils.getDisturbSound());
		assertFalse(MyApplication.getApplication().getSharedPreferences("stu_chat_settings", Context.MODE_PRIVATE)
				.getBoolean("setting_msg_sound", true));
		MessageRemindActivity again = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cbox_sound)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cbox_shake)).isChecked());
	}

	@Test
	public void anEmptyGroupNameIsRefusedBeforeThePicker() {
		NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		newGroup.findViewById(R.id.addContactTV).performClick();

		assertNull(shadowOf(newGroup).getNextStartedActivity());
		assertEquals("群组名称不能为空", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.txtToastMsg)).getText().toString());
	}

	static MainActivity mainOnTheMineTab() {
		LoadingActivityTest.storeUser("1", "token-user-1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		TestServer.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	@Test
	public void signedInElsewhereLogsOutAndReturnsToTheFirstTab() {
		MainActivity main = mainOnTheMineTab();
		EMChatManager.getInstance().notifyDisconnected(-1014);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertNull(MyApplication.getApplication().getUserInfo());
		assertEquals("账号在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void aRemovedAccountLogsOutButAnOtherDisconnectKeepsTheUser() {
		MainActivity main = mainOnTheMineTab();
		EMChatManager.getInstance().notifyDisconnected(-1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(MyApplication.getApplication().getUserInfo());

		EMChatManager.getInstance().notifyDisconnected(-1023);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(MyApplication.getApplication().getUserInfo());
		assertEquals("账号已被删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
