// Stand-in for the Easemob chat SDK 2.x chat manager: keeps its state in memory.
// login succeeds for any non-empty user name and answers on a background thread like the real
// SDK. Conversations are kept per user: a text sent is stored in the sender's conversation with
// the receiver and in the receiver's conversation with the sender. Tests fire connection events
// with notifyConnected() and notifyDisconnected(code).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;
	private volatile String currentUserNick;
	/** User name to that user's conversations, keyed by the other user. */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.isEmpty()) {
					callback.onError(-1, "username is empty");
					return;
				}
				currentUser = username;
				currentUserNick = null;
				callback.onSuccess();
				notifyConnected();
			}
		}, "EMChatManager-login").start();
	}

	public void logout(boolean unbindToken) {
		currentUser = null;
		currentUserNick = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Sets the nick of the logged-in user; false when nobody is logged in. */
	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** The conversations live in memory only, so they are always loaded. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversation with username, made empty when there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	/** The logged-in user's conversations, keyed by the other user; empty when logged out. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		if (currentUser != null && conversations.containsKey(currentUser)) {
			all.putAll(conversations.get(currentUser));
		}
		return all;
	}

	/** Deletes the logged-in user's conversations; false when nobody is logged in. */
	public synchronized boolean deleteAllConversation() {
		if (currentUser == null) {
			return false;
		}
		conversations.remove(currentUser);
		return true;
	}

	/**
	 * Stores the message in both users' conversations and answers on a background thread; an
	 * error when nobody is logged in or the message has no receiver or no text.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String to = message.getTo();
				if (message.getFrom() == null || !message.getFrom().equals(currentUser)) {
					callback.onError(-1, "not logged in");
				} else if (to == null || to.isEmpty() || message.getBody() == null) {
					callback.onError(-1, "no receiver or body");
				} else {
					synchronized (EMChatManager.this) {
						conversationOf(message.getFrom(), to).addMessage(message);
						if (!to.equals(message.getFrom())) {
							conversationOf(to, message.getFrom()).addMessage(message);
						}
					}
					callback.onSuccess();
				}
			}
		}, "EMChatManager-send").start();
	}

	private EMConversation conversationOf(String user, String other) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			if (user != null) {
				conversations.put(user, map);
			}
		}
		EMConversation conversation = map.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			map.put(other, conversation);
		}
		return conversation;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Tells every listener that the connection is up, on the caller's thread. */
	public void notifyConnected() {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	/** Tells every listener that the connection dropped with the SDK's error code, on the caller's thread. */
	public void notifyDisconnected(int error) {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}
}
