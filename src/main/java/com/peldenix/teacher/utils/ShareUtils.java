package com.peldenix.teacher.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Shares an article through the system share sheet. The subject is the title and the text is the
 * summary followed by the page url (the picture is on that page). When the user picks a target,
 * the listener of the latest share gets onComplete with the target's package as platform name.
 */
public class ShareUtils {

	/**
	 * ShareSDK's action code for a share.
	 */
	private static final int ACTION_SHARE = 9;
	private static final String ACTION_CHOSEN = "com.peldenix.teacher.SHARE_CHOSEN";

	private static PlatformActionListener sListener;
	private static BroadcastReceiver sChosenReceiver;

	public void share(Activity activity, String title, String imageUrl, String text, String url) {
		share(activity, title, imageUrl, text, url, null);
	}

	public void share(Activity activity, String title, String imageUrl, String text, String url,
			PlatformActionListener listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + url);
		sListener = listener;
		Intent chooser;
		if (Build.VERSION.SDK_INT >= 22) {
			registerChosenReceiver(activity.getApplicationContext());
			Intent chosen = new Intent(ACTION_CHOSEN).setPackage(activity.getPackageName());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, chosen,
					PendingIntent.FLAG_UPDATE_CURRENT);
			chooser = Intent.createChooser(send, "分享到", pendingIntent.getIntentSender());
		} else {
			chooser = Intent.createChooser(send, "分享到");
		}
		activity.startActivity(chooser);
	}

	/**
	 * One receiver for the whole app; it reports the chosen target to the latest share's listener
	 * once.
	 */
	private static void registerChosenReceiver(Context appContext) {
		if (sChosenReceiver != null) {
			return;
		}
		sChosenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PlatformActionListener listener = sListener;
				sListener = null;
				if (listener != null) {
					ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
					listener.onComplete(new Platform(target == null ? "" : target.getPackageName()),
							ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		};
		appContext.registerReceiver(sChosenReceiver, new IntentFilter(ACTION_CHOSEN));
	}
}
