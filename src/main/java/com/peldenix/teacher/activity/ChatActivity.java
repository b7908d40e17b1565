/*
 * Runs a one-to-one text chat with the user named by the launching intent. onCreate reads that id,
 * wires the top bar and the send button, then fills the list from the chat SDK's stored
 * conversation. A send builds a text message addressed to the same id and hands it to the SDK. The
 * SDK answers through a callback: success clears the box and rebuilds the whole list, and failure
 * shows the SDK's error text. Both callback branches post their work to the UI thread before they
 * touch any view.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.view.TopBar;

/**
 * 聊天 with the user of the "userId" extra: the conversation's texts, oldest first, and a box to
 * send a text through the chat SDK.
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Peer id taken from the "userId" extra. It serves as the top bar title, as the key of the
	 * conversation that is read, and as the receipt of each sent message.
	 */
	private String userId;
	private ListView lsvMessages;
	private EditText edtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		TopBar barChat = (TopBar) findViewById(R.id.bar_chat);
		barChat.setTitle(userId);
		barChat.setMoreVisibility(View.GONE);
		barChat.setCommentVisibility(View.GONE);
		barChat.findViewById(R.id.img_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lsvMessages = (ListView) findViewById(R.id.lsv_chat_messages);
		edtMessage = (EditText) findViewById(R.id.edt_chat_message);
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before sending, so a box holding only spaces reaches
				// sendText as an empty string.
				sendText(edtMessage.getText().toString().trim());
			}
		});
		showMessages();
	}

	/** Lists the conversation's texts, "sender: text" each. */
	private void showMessages() {
		// Each call builds a new adapter from every message in the conversation, so the list after
		// a send includes the new message without any incremental update.
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (EMMessage message : conversation.getAllMessages()) {
			adapter.add(message.getFrom() + ": " + message.getBody().getMessage());
		}
		lsvMessages.setAdapter(adapter);
		// Selects the last row so the newest message is the one in view.
		lsvMessages.setSelection(adapter.getCount() - 1);
	}

	private void sendText(String text) {
		// An empty string, including one left after the trim in the click handler, sends nothing
		// and leaves the box untouched.
		if (text.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Views may be touched only on the UI thread, so clearing the box and redrawing
				// are posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						edtMessage.setText("");
						showMessages();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Only the SDK's message text is shown; the numeric error code is not
						// used.
						Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
