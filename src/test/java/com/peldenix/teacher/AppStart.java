/*
 * Launches the app's launcher activity under Robolectric once the local server takes connections.
 * It then runs for a wall-clock time, idling the main looper every 50 ms and following each
 * activity the current one starts. Each opened activity, and the final one once more at the end,
 * goes through show. show prints a numbered line with the class and its visible texts, and saves a
 * PNG of its window. The shared counter numbers both the line and the file, so screens sort in the
 * order they appeared.
 */
package com.peldenix.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README), not a test: runs the app from the manifest's launcher against
 * the local server, lets the main loop run, prints each activity shown with its visible texts and
 * writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Taken from the system property start.ms when set, otherwise 12000, so -Dstart.ms=30000 runs
	 * for 30 seconds.
	 */
	private static final long RUN_MS = Long.getLong("start.ms", 12000);

	/**
	 * Incremented before use, so the first screen is numbered 1.
	 */
	private int shown;

	@Test
	public void start() throws Exception {
		TestServer.awaitUp();
		// Resolved from the manifest; without a launcher activity this is null and open fails on
		// getComponent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = open(launch);
		long end = System.currentTimeMillis() + RUN_MS;
		// Only the current activity's queue is checked, and getNextStartedActivity removes the
		// intent it returns, so at most one new screen is followed per tick.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				current = open(next);
			}
			// Leaves time for work on other threads to post to the main looper before the next
			// idle.
			Thread.sleep(50);
		}
		// The last screen gets a second, separately numbered entry showing its state after the
		// whole run.
		show(current);
	}

	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName());
		// setup drives the activity through create, start and resume, and the idle below runs what
		// those steps posted before the capture.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(activity);
		return activity;
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		shown++;
		System.out.println("SCREEN " + shown + " " + activity.getClass().getName() + ":" + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// createBitmap rejects a zero width or height, so an unmeasured root still yields a 1x1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(dir, shown + "-"
				+ activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth first, appending " [text]" per TextView in layout order. A view that is
	 * not VISIBLE is skipped with its whole subtree. An empty text falls back to the hint, so an
	 * empty field with a hint still prints.
	 */
	private void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.append(" [").append(text).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
