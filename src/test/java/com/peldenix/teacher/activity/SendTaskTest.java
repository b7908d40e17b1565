/*
 * Drives the teacher's publish screen and the receiver's reply screen under Robolectric. It then
 * checks what the test server stored by posting to its API and downloading the uploaded files
 * directly. Each test starts logged out and writes two small files into a camera folder under the
 * cache directory. The Gallery provider, registered for the media authority, lists those files as
 * the phone's pictures. Helpers pass the album, chooser and recorder screens to ClassTest.answer
 * with the taps to make there, so each helper must follow the click that starts its screen.
 * Uploads are compared byte for byte with what the helpers wrote.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.ClassTest.answer;
import static com.peldenix.teacher.activity.TaskDetailsTest.details;
import static com.peldenix.teacher.activity.TaskDetailsTest.row;
import static com.peldenix.teacher.activity.TaskDetailsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.DeviceProvider;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.fragments.SendTaskFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldenix.teacher.utils.AudioRecorderUtils;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Publishing homework with files, and replying with files (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class SendTaskTest {

	/** The phone's gallery: the pictures the test put in its camera folder, as the media provider lists them. */
	public static class Gallery extends DeviceProvider {
		static File[] pictures;

		/**
		 * Every query, whatever its uri, projection, selection or sort, returns the same rows:
		 * name, path and byte length of each picture, in array order.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
			for (File picture : pictures) {
				rows.addRow(new Object[] {picture.getName(), picture.getPath(), picture.length()});
			}
			return rows;
		}
	}

	/**
	 * Runs once, so every test can assume the server answers.
	 */
	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() throws Exception {
		// Each test starts as a guest. The tests that need an account log in through their
		// helpers.
		MyApplication.getApplication().setUserInfo(null);
		// mkdirs leaves an existing folder as it is, so repeated runs reuse it.
		File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
		camera.mkdirs();
		Gallery.pictures = new File[] {new File(camera, "page1.png"), new File(camera, "page2.png")};
		for (int i = 0; i < 2; i++) {
			// Each file holds distinct text, for example "picture 1 of the homework" in page2.png.
			// A downloaded upload can then be matched to its source file.
			Files.write(Gallery.pictures[i].toPath(), ("picture " + i + " of the homework").getBytes());
		}
		// Registering under MediaStore.AUTHORITY sends the app's image queries to Gallery.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
	}

	/** Picks the gallery's pictures in the album screen the caller started. */
	static void pickPictures(android.app.Activity caller) {
		answer(caller, ImageSelectActivity.class, album -> {
			GridView grid = (GridView) album.findViewById(R.id.gdvAlbum);
			// Waits until the album lists exactly the two gallery files before clicking them.
			TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
			// Positions 0 and 1 select both pictures. The id argument is not what tells them
			// apart.
			grid.performItemClick(null, 0, 0);
			grid.performItemClick(null, 1, 0);
			// The complete button ends the album screen with the selection.
			album.findViewById(R.id.txtAlbumComplete).performClick();
		});
	}

	/** The local server's answer to a form post, as a client other than the app sees it. */
	static JsonObject api(String path, String form) throws Exception {
		// A plain HttpURLConnection bypasses the app's own client, so the assertions see the
		// server's stored state.
		java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(
				"https://api.campus-news.example/bfmxjy-server" + path).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// With doOutput on, writing the body makes this a POST. The form must already be
		// URL-encoded.
		post.getOutputStream().write(form.getBytes("UTF-8"));
		try (InputStream in = post.getInputStream()) {
			// The body must be one JSON object, since Gson's getAsJsonObject throws otherwise.
			return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		}
	}

	/** Chooses every person of the first class in the chooser the caller started. */
	static void chooseFirstClass(android.app.Activity caller) {
		answer(caller, TaskChooseUserActivity.class, choose -> {
			ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.exlsvTaskConfirm);
			// Waits for the grouped list to have an adapter before group 0's row is built.
			TestServer.await(() -> groups.getExpandableListAdapter() != null);
			((CheckBox) groups.getExpandableListAdapter().getGroupView(0, false, null, groups)
					.findViewById(R.id.chTaskChooseGroup)).performClick();
			// The checkbox sits on a group view that the adapter builds on demand. Clicking it and
			// then confirming sends the choice back to the caller.
			choose.findViewById(R.id.txtTaskConfirm).performClick();
		});
	}

	/**
	 * One touch event at (5, 5) with the current uptime as both down and event time, used for the
	 * press and the release.
	 */
	static void touch(android.view.View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	/** Holds the screen's talk button two seconds while the microphone fills the recorder's file. */
	static void recordVoice(android.app.Activity screen) throws Exception {
		// The voice icon is clicked first, then the talk button is found and pressed.
		screen.findViewById(R.id.imgSendTaskVoice).performClick();
		android.view.View talk = screen.findViewById(R.id.imgTouchTalk);
		touch(talk, MotionEvent.ACTION_DOWN);
		// The recorder singleton's mSoundFile is read by reflection after the press, so the known
		// bytes land in the file this press uses.
		File clip = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AudioRecorderUtils.class, "audioRecorderUtils"), "mSoundFile");
		Files.write(clip.toPath(), "two seconds of voice".getBytes());
		long pressed = System.currentTimeMillis();
		// More than 2100 ms of wall time pass while the button is held, and the server later
		// reports the clip's size as 2.
		TestServer.await(() -> System.currentTimeMillis() - pressed > 2100);
		touch(talk, MotionEvent.ACTION_UP);
		// After release, the voice area must gain a second child; the wait treats that as the clip
		// being added.
		TestServer.await(() -> ((ViewGroup) screen.findViewById(R.id.laySendTaskVoice)).getChildCount() > 1);
	}

	/** Records a camera video in the recorder screen the caller started: the camera writes bytes. */
	static byte[] recordVideo(android.app.Activity caller) {
		// A back camera at index 0 and a 480p camcorder profile for it are registered with
		// Robolectric before the recorder opens.
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(30, 1, 2, 3, 4000000, 30, 720, 480, 3, 96000, 44100, 2));
		byte[] video = "a short camera video".getBytes();
		answer(caller, MediaRecorderActivity.class, recorder -> {
			SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.surfaceview);
			// Calling surfaceCreated on every registered callback lets the recorder proceed as if
			// its preview surface came up.
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getHolder());
			}
			// The first click starts recording. The recorder's mVideofile is then read by
			// reflection and filled with the known bytes.
			recorder.findViewById(R.id.btnStartStop).performClick();
			File file = ReflectionHelpers.getField(recorder, "mVideofile");
			try {
				Files.write(file.toPath(), video);
			} catch (java.io.IOException e) {
				// The checked IOException is rethrown as an AssertionError so that a write failure
				// fails the test.
				throw new AssertionError(e);
			}
			// An 8x8 frame at time 1 is registered for the file's path, so a thumbnail taken from
			// the video has a bitmap.
			ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			// The second click stops the recording.
			recorder.findViewById(R.id.btnStartStop).performClick();
		});
		return video;
	}

	/**
	 * Downloads a whole body, used to compare server files with the bytes the test wrote.
	 */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aTeacherPublishesTextAndPicturesToAChosenClassAndTheSentListShowsIt() throws Exception {
		MainActivity main = TaskTabTest.classTab("13800006005");
		main.findViewById(R.id.txtSendTask).performClick();
		answer(main, SendTaskActivity.class, send -> {
			// Confirming with no receivers must be refused with a toast. After a class is chosen,
			// confirming with nothing to send must be refused with another.
			send.findViewById(R.id.txtSendTaskConfirm).performClick();
			assertEquals("请添加发送对象", ShadowToast.getTextOfLatestToast());
			send.findViewById(R.id.txtChooseSender).performClick();
			chooseFirstClass(send);
			send.findViewById(R.id.txtSendTaskConfirm).performClick();
			assertEquals("请至少选择其中一项发送", ShadowToast.getTextOfLatestToast());

			((EditText) send.findViewById(R.id.edtSendTaskContext)).setText("预习第三课");
			GridView pics = (GridView) send.findViewById(R.id.gdvSendTaskPics);
			// The first cell of the picture grid opens a popup. Item 0 of its type list starts the
			// album that pickPictures then handles.
			pics.performItemClick(null, 0, 0);
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lsvPopuType)).performItemClick(null, 0, 0);
			pickPictures(send);
			send.findViewById(R.id.txtSendTaskConfirm).performClick();
		});
		// Success must move the category pager to page 1. The newest sent row must show the title
		// "[ 图片 ]..." and "0/1已读".
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vpTaskCategory)).getCurrentItem());
		ListView sent = TaskTabTest.page(main, SendTaskFragment.class);
		TestServer.await(() -> TaskTabTest.rowText(sent, 0, R.id.txtTaskItemTitle).equals("[ 图片 ]..."));
		assertEquals("0/1已读", TaskTabTest.rowText(sent, 0, R.id.txtTaskItemConfirmNum));

		// the receivers' details carry the uploaded pictures
		sent.performItemClick(null, 0, 0);
		// The row click starts the details screen. Its taskid extra is the new task, which is then
		// opened for a receiver.
		int taskid = shadowOf(main).getNextStartedActivity().getIntExtra("taskid", 0);
		TaskDetailsActivity details = details("13800006003", taskid, false);
		ViewGroup grid = (ViewGroup) row(details, 0).findViewById(R.id.mpTaskDetailsHeaderPics);
		assertEquals(2, grid.getChildCount());
		// The second thumbnail starts a viewer whose "photos" list holds download URLs. Entry 1
		// must serve page2.png's bytes.
		grid.getChildAt(1).performClick();
		Intent photo = shadowOf(details).getNextStartedActivity();
		assertArrayEquals(Files.readAllBytes(Gallery.pictures[1].toPath()),
				fetch(photo.getStringArrayListExtra("photos").get(1)));
		assertTrue(texts(row(details, 0)).contains("[预习第三课]"));
	}

	@Test
	public void aTeacherPublishesAVoiceClipRecordedWhileHoldingTheButtonAndThenAVideo() throws Exception {
		TaskTabTest.login("13800006005");
		SendTaskActivity send = org.robolectric.Robolectric.buildActivity(SendTaskActivity.class).setup().get();
		send.findViewById(R.id.txtChooseSender).performClick();
		chooseFirstClass(send);
		// The voice clip is the only content, so the publish must go through without any text.
		recordVoice(send);
		send.findViewById(R.id.txtSendTaskConfirm).performClick();
		// The screen finishes once publishing is done, and the test blocks until then.
		TestServer.await(send::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The newest entry of page 1 in tlist for user 605 is taken as this task. tinfo's first
		// sound must report size 2 and serve the written bytes.
		JsonObject sent = api("/taskjob/tlist", "appuserid=605&pageNo=1").getAsJsonArray("data").get(0).getAsJsonObject();
		JsonObject sound = api("/taskjob/tinfo", "appuserid=605&taskid=" + sent.get("id").getAsInt()).getAsJsonObject("data")
				.getAsJsonObject("baseinfo").getAsJsonArray("sounds").get(0).getAsJsonObject();
		assertEquals(2, sound.get("size").getAsInt());
		assertArrayEquals("two seconds of voice".getBytes(), fetch(sound.get("url").getAsString()));

		// A second publish, this time with a video: popup item 1 starts the recorder that
		// recordVideo handles.
		SendTaskActivity video = org.robolectric.Robolectric.buildActivity(SendTaskActivity.class).setup().get();
		video.findViewById(R.id.txtChooseSender).performClick();
		chooseFirstClass(video);
		((GridView) video.findViewById(R.id.gdvSendTaskPics)).performItemClick(null, 0, 0);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lsvPopuType)).performItemClick(null, 1, 0);
		byte[] recorded = recordVideo(video);
		video.findViewById(R.id.txtSendTaskConfirm).performClick();
		TestServer.await(video::isFinishing);
		JsonObject last = api("/taskjob/tlist", "appuserid=605&pageNo=1").getAsJsonArray("data").get(0).getAsJsonObject();
		// videourl must serve exactly the recorded bytes, and videopic a non-empty thumbnail.
		assertArrayEquals(recorded, fetch(last.get("videourl").getAsString()));
		assertTrue(fetch(last.get("videopic").getAsString()).length > 0);
	}

	@Test
	public void aReceiverRepliesWithVoiceAndPictures() throws Exception {
		// Task 6203 is opened for a receiver. The reply button starts the feedback screen, which
		// is opened from the captured intent.
		TaskDetailsActivity details = details("13800006004", 6203, false);
		details.findViewById(R.id.txtTaskSendComment).performClick();
		Intent toReply = shadowOf(details).getNextStartedActivity();
		TaskFeedbackActivity reply = TaskDetailsTest.open(toReply, TaskFeedbackActivity.class);
		recordVoice(reply);
		((GridView) reply.findViewById(R.id.gdvSendTaskPics)).performItemClick(null, 0, 0);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lsvPopuType)).performItemClick(null, 0, 0);
		pickPictures(reply);
		reply.findViewById(R.id.txtSendTaskConfirm).performClick();
		TestServer.await(reply::isFinishing);
		assertEquals("回复任务成功", ShadowToast.getTextOfLatestToast());

		// Entry 1 of tasksubmit is taken as this reply. Its first sound must hold the voice bytes
		// and its second picture page2.png's bytes.
		JsonObject mine = api("/taskjob/pinfo", "appuserid=604&taskid=6203").getAsJsonObject("data").getAsJsonArray("tasksubmit")
				.get(1).getAsJsonObject();
		assertArrayEquals("two seconds of voice".getBytes(),
				fetch(mine.getAsJsonArray("sounds").get(0).getAsJsonObject().get("url").getAsString()));
		assertArrayEquals(Files.readAllBytes(Gallery.pictures[1].toPath()), fetch(mine.getAsJsonArray("pics").get(1).getAsString()));
	}

	@Test
	public void aReceiverRepliesWithAVideoRecordedOnTheCamera() throws Exception {
		// A different account replies with a video to the same task 6203.
		TaskDetailsActivity details = details("13800006003", 6203, false);
		details.findViewById(R.id.txtTaskSendComment).performClick();
		Intent toReply = shadowOf(details).getNextStartedActivity();
		TaskFeedbackActivity reply = TaskDetailsTest.open(toReply, TaskFeedbackActivity.class);
		((GridView) reply.findViewById(R.id.gdvSendTaskPics)).performItemClick(null, 0, 0);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lsvPopuType)).performItemClick(null, 1, 0);
		byte[] video = recordVideo(reply);
		reply.findViewById(R.id.txtSendTaskConfirm).performClick();
		TestServer.await(reply::isFinishing);
		assertEquals("回复任务成功", ShadowToast.getTextOfLatestToast());

		// The reply's result code is handed back to the details screen by hand, and the test then
		// waits for its list to show two rows.
		shadowOf(details).receiveResult(toReply, shadowOf(reply).getResultCode(), null);
		TestServer.await(() -> TaskDetailsTest.list(details).getAdapter().getCount() == 2);
		ViewGroup frame = (ViewGroup) row(details, 1).findViewById(R.id.mpTaskDetailsFbPics);
		// The first item of the reply's media frame must start an ACTION_VIEW whose data URL
		// serves the recorded video.
		frame.getChildAt(0).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertArrayEquals(video, fetch(play.getData().toString()));
	}

	@Test
	public void aLoginTheServerNoLongerKnowsIsSentToLogInAgainWhenPublishing() throws Exception {
		TaskTabTest.login("13800006005");
		// The stored token is replaced with one the server does not know, so the publish must lead
		// to LoginActivity.
		LoadingActivityTest.storeUser("605", "token-from-another-device");
		SendTaskActivity send = org.robolectric.Robolectric.buildActivity(SendTaskActivity.class).setup().get();
		send.findViewById(R.id.txtChooseSender).performClick();
		chooseFirstClass(send);
		((EditText) send.findViewById(R.id.edtSendTaskContext)).setText("不会发出的作业");
		send.findViewById(R.id.txtSendTaskConfirm).performClick();
		// peek leaves the intent in place for the assertion on the next line.
		TestServer.await(() -> shadowOf(send).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		// The text must not appear in the plist answer for user 603, so nothing was stored.
		assertFalse(api("/taskjob/plist", "appuserid=603&pageNo=1").toString().contains("不会发出的作业"));
	}
}
