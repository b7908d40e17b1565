// Stand-in for the Getui push SDK (PushManager): initialisation only, kept in memory.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Context appContext;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
