// Stand-in for ShareSDK (cn.sharesdk): SDK initialisation, kept in memory.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}
}
