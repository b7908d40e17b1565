// Stand-in for the Easemob chat SDK 2.x: told when the chat connection comes up or drops.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error is the SDK's code, e.g. -1023 account removed, -1014 logged in on another device. */
	void onDisconnected(int error);
}
