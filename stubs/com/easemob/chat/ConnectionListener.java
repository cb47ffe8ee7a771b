// Stand-in for the chat service SDK's connection listener (the SDK is not served by any registry).
package com.easemob.chat;

public interface ConnectionListener {
	void onConnecting(String progress);

	void onConnected();

	void onReConnecting();

	void onReConnected();

	void onDisConnected(String errorString);
}
