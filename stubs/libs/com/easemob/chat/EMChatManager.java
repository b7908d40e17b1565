// Stand-in for the Easemob chat SDK 2.x chat manager: keeps its state in memory.
// login succeeds for any non-empty user name and answers on a background thread like the real
// SDK. Tests fire connection events with notifyConnected() and notifyDisconnected(code).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;
	private volatile String currentUserNick;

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

	/** No messages pass through this stand-in, so there are no stored conversations to load. */
	public void loadAllConversations() {
	}

	/** No messages pass through this stand-in, so there is nothing to delete. */
	public boolean deleteAllConversation() {
		return true;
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
