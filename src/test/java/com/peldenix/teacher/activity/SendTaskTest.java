package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.ClassTest.answer;
import static com.peldenix.teacher.activity.TaskDetailsTest.details;
import static com.peldenix.teacher.activity.TaskDetailsTest.row;
import static com.peldenix.teacher.activity.TaskDetailsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Publishing homework with files, and replying with files (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class SendTaskTest {

	/** The phone's gallery: the pictures the test put in its camera folder, as the media provider lists them. */
	public static class Gallery extends ContentProvider {
		static File[] pictures;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
			for (File picture : pictures) {
				rows.addRow(new Object[] {picture.getName(), picture.getPath(), picture.length()});
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() throws Exception {
		MyApplication.getApplication().setUserInfo(null);
		File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
		camera.mkdirs();
		Gallery.pictures = new File[] {new File(camera, "page1.png"), new File(camera, "page2.png")};
		for (int i = 0; i < 2; i++) {
			Files.write(Gallery.pictures[i].toPath(), ("picture " + i + " of the homework").getBytes());
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
	}

	/** Picks the gallery's pictures in the album screen the caller started. */
	static void pickPictures(android.app.Activity caller) {
		answer(caller, ImageSelectActivity.class, album -> {
			GridView grid = (GridView) album.findViewById(R.id.gdvAlbum);
			TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
			grid.performItemClick(null, 0, 0);
			grid.performItemClick(null, 1, 0);
			album.findViewById(R.id.txtAlbumComplete).performClick();
		});
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aTeacherPublishesTextAndPicturesToAChosenClassAndTheSentListShowsIt() throws Exception {
		MainActivity main = TaskTabTest.classTab("13800006002");
		main.findViewById(R.id.txtSendTask).performClick();
		answer(main, SendTaskActivity.class, send -> {
			send.findViewById(R.id.txtSendTaskConfirm).performClick();
			assertEquals("请添加发送对象", ShadowToast.getTextOfLatestToast());
			send.findViewById(R.id.txtChooseSender).performClick();
			answer(send, TaskChooseUserActivity.class, choose -> {
				ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.exlsvTaskConfirm);
				TestServer.await(() -> groups.getExpandableListAdapter() != null);
				((CheckBox) groups.getExpandableListAdapter().getGroupView(0, false, null, groups)
						.findViewById(R.id.chTaskChooseGroup)).performClick();
				choose.findViewById(R.id.txtTaskConfirm).performClick();
			});
			send.findViewById(R.id.txtSendTaskConfirm).performClick();
			assertEquals("请至少选择其中一项发送", ShadowToast.getTextOfLatestToast());

			((EditText) send.findViewById(R.id.edtSendTaskContext)).setText("预习第三课");
			GridView pics = (GridView) send.findViewById(R.id.gdvSendTaskPics);
			pics.performItemClick(null, 0, 0);
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lsvPopuType)).performItemClick(null, 0, 0);
			pickPictures(send);
			send.findViewById(R.id.txtSendTaskConfirm).performClick();
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vpTaskCategory)).getCurrentItem());
		ListView sent = TaskTabTest.page(main, SendTaskFragment.class);
		TestServer.await(() -> TaskTabTest.rowText(sent, 0, R.id.txtTaskItemTitle).equals("[ 图片 ]..."));
		assertEquals("0/4已读", TaskTabTest.rowText(sent, 0, R.id.txtTaskItemConfirmNum));

		// the receivers' details carry the uploaded pictures
		sent.performItemClick(null, 0, 0);
		int taskid = shadowOf(main).getNextStartedActivity().getIntExtra("taskid", 0);
		TaskDetailsActivity details = details("13800006003", taskid, false);
		ViewGroup grid = (ViewGroup) row(details, 0).findViewById(R.id.mpTaskDetailsHeaderPics);
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).performClick();
		Intent photo = shadowOf(details).getNextStartedActivity();
		assertArrayEquals(Files.readAllBytes(Gallery.pictures[1].toPath()),
				fetch(photo.getStringArrayListExtra("photos").get(1)));
		assertTrue(texts(row(details, 0)).contains("[预习第三课]"));
	}
}
