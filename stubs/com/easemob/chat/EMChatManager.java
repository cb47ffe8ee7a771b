// Stand-in for the chat service SDK's manager: no chat server here, so nobody is ever signed in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getCurrentUser() {
		return null;
	}

	public void logout() {
		// nobody to sign out
	}

	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}
}
