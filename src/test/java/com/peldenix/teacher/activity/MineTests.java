package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldenix.teacher.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers for the tests of the 我的 screens (seed users 801 and 802 are theirs). */
final class MineTests {

	private MineTests() {
	}

	/** Logs in as seed user 801 (陈老师) or 802 (周老师) through the login screen. */
	static void login(String id) {
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000" + id, "123456");
		assertEquals(id, LoginActivityTest.user().getId());
	}

	/** Taps the swipe menu's first button (删除) of the list's row at position. */
	static void swipeDelete(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	/** Taps the row, as a finger does. */
	static void click(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Fetches a page as a WebView would: the simulated one fetches nothing. */
	static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
