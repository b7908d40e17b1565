/*
 * Lists the conversations held by the EaseMob chat manager, newest first, each row showing the
 * other user's name and the text of the last message. Tapping a row opens ChatActivity for that
 * user. The rows are rebuilt on every resume, so the list changes after returning to the screen.
 */
package com.peldenix.teacher.fragment;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.peldenix.teacher.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表: the logged-in user's conversations, newest first, each with the other user and the last
 * text; a tap opens the chat.
 */
public class ConversationListFragment extends ListFragment {

	/**
	 * Backs the adapter and maps a clicked position back to a user name. It is cleared and
	 * refilled on each resume.
	 */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	public void onResume() {
		super.onResume();
		setEmptyText("暂无会话");
		rows.clear();
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Dropping conversations that have no message also keeps the sort below from reading a
			// null last message.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// The arguments are reversed (b before a) to put the newest first; e.g. message
				// times 200 and 100 put the conversation at 200 on top.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		for (EMConversation conversation : conversations) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("user", conversation.getUserName());
			row.put("last", conversation.getLastMessage().getBody().getMessage());
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "user", "last" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// rows is in the same order as the adapter, so position picks the right user name for the
		// userId extra.
		startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", rows.get(position).get("user")));
	}
}
