/*
 * Publishes picture and video news as user 590 with school 24 saved, driving each screen by hand.
 * plus opens the school tab's add menu, the send activity is built from the started intent, and
 * picked media comes back through receiveResult. published then returns the result to the main
 * window, checks the bonus screen and reads the new article back from the list endpoint over HTTP.
 * GalleryProvider answers MediaStore queries with the files in its list, and image writes noise
 * PNGs of a chosen size. Downloads of the URLs the article lists are compared byte for byte with
 * the local files.
 */
package com.peldenix.teacher.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldenix.teacher.DeviceProvider;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.activity.BonusActivity;
import com.peldenix.teacher.activity.ImageSelectActivity;
import com.peldenix.teacher.activity.MediaRecorderActivity;
import com.peldenix.teacher.activity.SendImageNewsActivity;
import com.peldenix.teacher.activity.SendVideoNewsActivity;
import com.peldenix.teacher.utils.ServiceHostUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing news from the school tab's "+" (seed: user 590 of school 24, whose one category
 * holds only what these tests and the points test publish). Files go up through the Qiniu SDK to
 * the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SendNewsTest {

	/** The device's gallery as MediaStore answers it: a row for each file in files. */
	public static class GalleryProvider extends DeviceProvider {
		/**
		 * Static, so the registered provider instance and the tests share one list; each test
		 * clears it before adding files.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are all ignored, so every query returns
			// every file, in list order, with these four columns.
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
			for (File file : files) {
				// Ids are 1-based in list order: the third file gets id 3, since the cursor
				// already holds 2 rows when it is added.
				rows.addRow(new Object[] {rows.getCount() + 1, file.getName(), file.getPath(), file.length()});
			}
			return rows;
		}
	}

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void teacherOfSchool24() {
		// Stores the user without the server login, and saves school 24 so the school tab opens on
		// it instead of the search screen.
		NewsTabsTest.login("590");
		MyApplication.getApplication().sharedPreferences.edit().putInt("searchSchoolId", 24).commit();
	}

	/** A PNG of noise as a camera leaves it; over 512 KiB the SDK uploads it in blocks. */
	static File image(File dir, String name, int side) throws Exception {
		dir.mkdirs();
		// Seeding with the side length makes each size give the same pixels on every run; noise
		// barely compresses, so a 500 px side keeps the file near its 250,000 pixels of 3 colour
		// bytes, about 732 KiB.
		Random random = new Random(side);
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Alpha is forced opaque; nextInt(0xffffff) yields colours 0 to 0xfffffe.
				bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
			}
		}
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so Bitmap.compress ignores the quality argument here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The school tab of the main window, its "+" opened and then the picture or video button. The
	 * school's name and its category page's first list come back apart; both are shown first.
	 */
	static ShadowActivity.IntentForResult plus(ActivityController<MainActivity> controller, int button) {
		MainActivity main = controller.get();
		main.findViewById(android.R.id.tabs).findViewWithTag(1).performClick();
		// The null checks come before getAdapter, so polling while the pager is still empty does
		// not throw.
		NewsTabsTest.await(() -> ((TextView) main.findViewById(R.id.txtSchoolTitleName)).getText().length() > 0
				&& NewsTabsTest.list(main, R.id.vpCategory) != null
				&& NewsTabsTest.list(main, R.id.vpCategory).getAdapter() != null);
		main.findViewById(R.id.imgAddNews).performClick();
		// Advances the main looper one second so whatever the "+" tap posted has run before the
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** The text of the list's first row that shows the title (a photo row or a news row); "" if none. */
	static String firstTitle(ListView list) {
		// Starts after the header views, so a banner carousel is never taken for the first row;
		// the photo title id is tried before the news title id.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		for (int id : new int[] {R.id.txtHomeListPhotoName, R.id.txtNewsTitle}) {
			if (row.findViewById(id) != null) {
				return ((TextView) row.findViewById(id)).getText().toString();
			}
		}
		return "";
	}

	/**
	 * Back on the school tab after publishing: the bonus shows and the refreshed list leads with the
	 * title. Returns that article as the list endpoint now gives it.
	 */
	static JsonObject published(ActivityController<MainActivity> controller, ShadowActivity.IntentForResult send,
			Activity sender, String title) throws Exception {
		MainActivity main = controller.get();
		// Only the sender's result code is passed back, with no data.
		NewsTabsTest.returnTo(controller, send, shadowOf(sender).getResultCode(), null);
		Intent bonus = shadowOf(main).getNextStartedActivity();
		assertEquals(BonusActivity.class.getName(), bonus.getComponent().getClassName());
		// Publishing must open the bonus screen with a score of 5.
		assertEquals(5, bonus.getIntExtra("score", 0));
		ListView list = NewsTabsTest.list(main, R.id.vpCategory);
		// Pulling down refreshes the list, and the await holds until the new title leads it.
		NewsTabsTest.pull((View) list.getParent(), list, false);
		NewsTabsTest.await(() -> title.equals(firstTitle(list)));

		// Posts the form directly to the news list endpoint for category 241, page 1, and takes
		// the first element of data as the newest article.
		HttpURLConnection post = (HttpURLConnection) new URL(ServiceHostUtils.getNewsListUrl()).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("catalogId=241&pageNo=1".getBytes(StandardCharsets.UTF_8));
		JsonObject article = JsonParser.parseString(new String(post.getInputStream().readAllBytes(),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(title, article.get("name").getAsString());
		return article;
	}

	@Test
	public void anEmptyGallerysFolderListClosesWhenItsEntryIsTapped() {
		// An empty list makes every query return an empty cursor; registering under
		// MediaStore.AUTHORITY routes the picker's queries to GalleryProvider.
		GalleryProvider.files.clear();
		Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
		ImageSelectActivity gallery = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
		gallery.findViewById(R.id.txtAlbumTitle).performClick();
		PopupWindow popup = shadowOf(gallery.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
	}

	@Test
	public void photoNewsUploadsThePickedImagesAndTheListedArticleServesThem() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		GalleryProvider.files.clear();
		GalleryProvider.files.add(image(camera, "small.png", 40));
		GalleryProvider.files.add(image(camera, "big.png", 500));
		GalleryProvider.files.add(image(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots"), "shot.png", 30));
		Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = NewsTabsTest.openMain();
		ShadowActivity.IntentForResult started = plus(controller, R.id.imgAddPictureNews);
		// Requests started from a fragment carry the fragment's index in the upper 16 bits, so
		// only the low 16 bits are compared with 153.
		assertEquals(153, started.requestCode & 0xffff);
		SendImageNewsActivity send = Robolectric.buildActivity(SendImageNewsActivity.class, started.intent).setup().get();
		// The send screen must show the name of the saved school 24.
		assertEquals("松溪市教育研究院", ((TextView) send.findViewById(R.id.txtSendNewsSchool)).getText().toString());

		((GridView) send.findViewById(R.id.gdvSendNewsPics)).performItemClick(null, 0, 0);
		// Tapping the first grid cell opens the image picker, whose intent is then used to build
		// it by hand.
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		ImageSelectActivity gallery = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
		GridView album = (GridView) gallery.findViewById(R.id.gdvAlbum);
		// Three files give three thumbnails once the picker's query has run.
		TestServer.await(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		// the folder list: all images, DCIM/Camera, Pictures/Screenshots
		gallery.findViewById(R.id.txtAlbumTitle).performClick();
		ListView folders = (ListView) shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(3, folders.getAdapter().getCount());
		// Position 1 is the camera folder, holding the first two files; picking both in order
		// matches the file indexes the upload check uses later.
		folders.performItemClick(null, 1, 1);
		assertEquals(2, album.getAdapter().getCount());
		album.performItemClick(null, 0, 0);
		album.performItemClick(null, 1, 1);
		gallery.findViewById(R.id.txtAlbumComplete).performClick();
		// The picker's result is delivered straight into the send screen.
		shadowOf(send).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		((EditText) send.findViewById(R.id.edtSendNewsContext)).setText("运动会的照片");

		// no title: refused before anything is uploaded
		send.findViewById(R.id.txtSendNews).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		((EditText) send.findViewById(R.id.edtSendNewsTitile)).setText("春季运动会");
		// With a title, the upload runs asynchronously, and isFinishing marks when publishing has
		// completed.
		send.findViewById(R.id.txtSendNews).performClick();
		TestServer.await(send::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		JsonArray pics = published(controller, started, send, "春季运动会").getAsJsonArray("pics");
		assertEquals(2, pics.size());
		for (int i = 0; i < 2; i++) {
			// Picture URLs keep the picking order, so picture i is compared with file i, and equal
			// bytes show each upload arrived unchanged.
			assertTrue(pics.get(i).getAsString().startsWith("http://cdn.example/AndroidImg_"));
			assertArrayEquals(Files.readAllBytes(GalleryProvider.files.get(i).toPath()), download(pics.get(i).getAsString()));
		}
	}

	@Test
	public void videoNewsUploadsTheRecordingAndItsCoverAndTheListedArticleServesBoth() throws Exception {
		ActivityController<MainActivity> controller = NewsTabsTest.openMain();
		ShadowActivity.IntentForResult started = plus(controller, R.id.imgAddVideoNews);
		SendVideoNewsActivity send = Robolectric.buildActivity(SendVideoNewsActivity.class, started.intent).setup().get();

		((GridView) send.findViewById(R.id.gdvSendNewsPics)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult record = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(MediaRecorderActivity.class.getName(), record.intent.getComponent().getClassName());
		// the recorder's part: a file in Movies/StuTeacher, whose first frame the device decodes
		File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				"StuTeacher/TeacherVideo_1.mp4");
		video.getParentFile().mkdirs();
		// 700 KiB of bytes seeded with 7 exceeds the 512 KiB threshold, so the recording goes up
		// in blocks.
		byte[] recorded = new byte[700 * 1024];
		new Random(7).nextBytes(recorded);
		Files.write(video.toPath(), recorded);
		// Registers a 64 by 48 frame at time 1 for this path, so the shadow retriever can return a
		// bitmap to serve as the cover.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		// The path comes back in the recorder's "videoPath" extra, as a real recording would
		// return it.
		shadowOf(send).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("videoPath", video.getPath()));

		((EditText) send.findViewById(R.id.edtSendNewsTitile)).setText("合唱比赛");
		((EditText) send.findViewById(R.id.edtSendNewsContext)).setText("比赛的录像");
		send.findViewById(R.id.txtSendNews).performClick();
		TestServer.await(send::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		JsonObject article = published(controller, started, send, "合唱比赛");
		String videoUrl = article.get("videoUrl").getAsString();
		assertTrue(videoUrl.startsWith("http://video.media-host.example/AndroidVideo_"));
		// The downloaded video must equal the recorded bytes exactly.
		assertArrayEquals(recorded, download(videoUrl));
		assertTrue(article.get("pic").getAsString().startsWith("http://source.media-host.example/AndroidImg_"));
		byte[] cover = download(article.get("pic").getAsString());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the cover was uploaded as a JPEG.
		assertEquals((byte) 0xff, cover[0]);
		assertEquals((byte) 0xd8, cover[1]);
	}
}
