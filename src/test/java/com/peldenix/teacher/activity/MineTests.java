package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers for the tests of the 我的 screens (seed users 801-803 are theirs). */
final class MineTests {

	private MineTests() {
	}

	/** Logs in as seed user 801 (孙老师), 802 (钱老师) or 803 (何老师, reviewer of school 3) through the login screen. */
	static void login(String id) {
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000" + id, "123456");
		assertEquals(id, LoginActivityTest.user().getId());
	}

	static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row as the list's adapter builds it now, to read its texts whether or not it shows. */
	static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Scrolls the list to the row and returns its view on screen, once a layout of the list's
	 * current data shows it: a child read before that layout may be another row's or an old one.
	 */
	static View row(ListView list, int position) {
		for (int frame = 0; frame < 50; frame++) {
			int first = list.getFirstVisiblePosition();
			if (!list.isLayoutRequested()) {
				if (position >= first && position <= list.getLastVisiblePosition()) {
					return list.getChildAt(position - first);
				}
				// again after a reload, whose new adapter lays the list out from the top
				list.setSelection(position);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("the list shows no row " + position);
	}

	/** Waits until the app has no request in flight and its replies are handled. */
	static void settle() {
		TestServer.await(() -> {
			Dispatcher calls = client().getDispatcher();
			return calls.getRunningCallCount() + calls.getQueuedCallCount() == 0;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static OkHttpClient client() {
		try {
			Field client = OkHttpUtils.class.getDeclaredField("okHttpClient");
			client.setAccessible(true);
			return (OkHttpClient) client.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the swipe menu's first button (删除) of the list's row at position. */
	static void swipeDelete(ListView list, int position) {
		ViewGroup row = (ViewGroup) row(list, position);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	/** Taps the row, as a finger does. */
	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Drags the list up at its end, as a finger does to load more. */
	static void pullUp(View frame, ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long time = SystemClock.uptimeMillis();
		float x = frame.getWidth() / 2f;
		float y = frame.getHeight() - 10;
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
					x, y - step * 40, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Fetches a page as a WebView would: the simulated one fetches nothing. */
	static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Asks the local server directly what it now holds: a form post to the API host. */
	static String post(String path, String form) {
		try {
			return fetch(path, form);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String fetch(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"https://api.campus-news.example/bfmxjy-server" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
