/*
 * Exercises the profile screen reached from the 我的 tab and its edit screens, the avatar flow, and
 * changing the bound phone, against the test server. Each flow taps a row and builds the started
 * screen with opened. It then acts on that screen and passes its result back with finishInto so
 * the profile updates. A later password login then reads the user back from the server to show the
 * changes were stored. The avatar test stands in for the device's media store with Media and
 * compares shown pictures by their centre pixel. The phone test reads the codes the server sent
 * through TestServer.smsCodes.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.DeviceProvider;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.fragments.MineFragmentTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The profile and the bound phone, opened from the 我的 tab's header (seed users 73, 74). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		MyApplication.getApplication().setUserInfo(null);
	}

	/** The screen a click in from has started, built from the started intent. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// peek leaves the intent queued, and finishInto later takes it off to address the result,
		// so each opened screen is paired with one finishInto on the same parent.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits until the screen has finished, then hands its result to the screen that started it. */
	static void finishInto(Activity parent, Activity child) {
		// Waits until the child finishes, then delivers its result code and result intent with the
		// intent the parent started for it. That intent must still be queued on the parent, or
		// started is null.
		TestServer.await(child::isFinishing);
		Intent started = shadowOf(parent).getNextStartedActivity();
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String value(Activity info, int row) {
		// Every profile row holds a value text view: the row id picks the row and the inner id its
		// value.
		return ((TextView) info.findViewById(row).findViewById(R.id.txtStringValue)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the 我的 tab and taps the header: the profile. */
	static UserInfoActivity profile(ActivityController<MainActivity> main, String phone) {
		MineFragmentTest.login(main, phone).getView().findViewById(R.id.img_userinfo_icon).performClick();
		return opened(main.get(), UserInfoActivity.class);
	}

	static int centre(ImageView view) {
		// A missing or non-bitmap drawable gives 0, whose red, green and blue are all zero, so it
		// matches only an expected colour near black.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static boolean near(int color, int expected) {
		// Each channel may differ by at most 11 either way, and alpha is ignored, to allow for
		// JPEG compression and scaling. Example: red 0x2E (46) matches 35 to 57.
		return Math.abs(Color.red(color) - Color.red(expected)) < 12
				&& Math.abs(Color.green(color) - Color.green(expected)) < 12
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 12;
	}

	/** A picture as the device's gallery or camera leaves it: a JPEG file of one colour. */
	static void picture(File file, int color) throws Exception {
		// Parent folders are created first, since the target folder may not exist on the test file
		// system.
		file.getParentFile().mkdirs();
		// A 400x300 bitmap of one colour, saved at JPEG quality 95, keeps that colour closely at
		// its centre.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/**
	 * The device's media store: a row for each picture file, its path in the _data column; a file
	 * uri handed to the camera is scanned into a row, as the framework does below target 30.
	 */
	static class Media extends DeviceProvider {
		/**
		 * A file's index in this list plus one is the number at the end of its uri.
		 */
		final List<File> files = new ArrayList<>();

		Media() {
			ProviderInfo info = new ProviderInfo();
			info.authority = "media";
			attachInfo(RuntimeEnvironment.getApplication(), info);
			ShadowContentResolver.registerProviderInternal("media", this);
		}

		Uri add(File file) {
			files.add(file);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		File file(Uri uri) {
			// Reverses add: the last path segment minus one is the list index, so a uri this
			// provider did not hand out throws.
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Adds the file at the path given in arg and returns its new uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			// the scan asks with the file's path
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has one column, _data, with one row holding the file's path, whatever
			// projection is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {file(uri).getPath()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a JPEG, matching what picture writes.
			return "image/jpeg";
		}
	}

	@Test
	public void editedNameSexEmailAndSchoolShowInTheProfileAndTheTabAndTheNextLoginReturnsThem() {
		ActivityController<MainActivity> main = MineFragmentTest.launch();
		UserInfoActivity info = profile(main, "13800000073");
		assertEquals("郑老师", value(info, R.id.infoNickName));
		assertEquals("临江市第一中学", value(info, R.id.infoSchool));

		// Each edit screen is opened from its own row, and its result is finished into the
		// profile.
		info.findViewById(R.id.infoNickName).performClick();
		UserNameActivity name = opened(info, UserNameActivity.class);
		type(name, R.id.et_name, "郑校长");
		name.findViewById(R.id.txt_name_edit).performClick();
		finishInto(info, name);

		info.findViewById(R.id.infoSex).performClick();
		UserSexActivity sex = opened(info, UserSexActivity.class);
		sex.findViewById(R.id.cb_usersex_female).performClick();
		finishInto(info, sex);

		info.findViewById(R.id.infoEmail).performClick();
		UserEmailActivity email = opened(info, UserEmailActivity.class);
		type(email, R.id.et_email, "zheng@school");
		email.findViewById(R.id.txt_email_save).performClick();
		// The first address is refused with a toast and the screen stays open; the corrected one
		// saves.
		assertEquals("邮箱格式有误", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
		type(email, R.id.et_email, "zheng@school.example");
		email.findViewById(R.id.txt_email_save).performClick();
		finishInto(info, email);

		info.findViewById(R.id.infoSchool).performClick();
		UserDefaultSchoolActivity school = opened(info, UserDefaultSchoolActivity.class);
		// Choosing a school goes two screens deep: the search result goes into the school screen,
		// whose confirm then finishes into the profile.
		school.findViewById(R.id.chooseSchool).performClick();
		SearchSchoolActivity search = opened(school, SearchSchoolActivity.class);
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.edtSearchSchool));
		SearchSchoolActivityTest.searchByName(search, "青石");
		TestServer.await(() -> SearchSchoolActivityTest.schools(search).contains("青石理工大学"));
		SearchSchoolActivityTest.pick(search, "青石理工大学");
		finishInto(school, search);
		school.findViewById(R.id.confirm).performClick();
		finishInto(info, school);

		assertEquals("郑校长", value(info, R.id.infoNickName));
		assertEquals("女", value(info, R.id.infoSex));
		assertEquals("zheng@school.example", value(info, R.id.infoEmail));
		assertEquals("青石理工大学", value(info, R.id.infoSchool));
		// Pausing and resuming the main window is expected to refresh the 我的 tab's header with the
		// new name.
		main.pause();
		main.resume();
		assertEquals("郑校长", ((TextView) MineFragmentTest.mine(main.get()).getView()
				.findViewById(R.id.txt_userinfo_name)).getText().toString());

		// A fresh login reads the profile back from the server, so each edit must have been stored
		// there, the school id with its name.
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000073", "123456");
		assertEquals("郑校长", LoginActivityTest.user().getNickName());
		assertEquals("女", LoginActivityTest.user().getSex());
		assertEquals("zheng@school.example", LoginActivityTest.user().geteMailAddress());
		assertEquals("青石理工大学", LoginActivityTest.user().getDefaultSchool());
		assertEquals("19", LoginActivityTest.user().getDefaultSchoolId());
	}

	@Test
	public void anAvatarFromTheGalleryOrTheCameraIsClippedUploadedAndServed() throws Exception {
		// The fake media store is registered before any screen can query it.
		Media media = new Media();
		ActivityController<MainActivity> main = MineFragmentTest.launch();
		UserInfoActivity info = profile(main, "13800000073");
		info.findViewById(R.id.infoHead).performClick();
		UserIconActivity icon = opened(info, UserIconActivity.class);
		shadowOf(info).getNextStartedActivity();
		// There is one pass per source: the first colour comes through the gallery and the second
		// through the camera, and each pass must end with its own colour shown.
		int[] colors = {0xFF2E7D32, 0xFFEF6C00};
		for (int i = 0; i < colors.length; i++) {
			icon.findViewById(R.id.btn_editor_icon).performClick();
			android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			popup.findViewById(i == 0 ? R.id.btn_open_album : R.id.btn_taken).performClick();
			Intent device = shadowOf(icon).getNextStartedActivity();
			if (i == 0) {
				// the gallery: a picture it holds, handed back as its media row
				assertEquals(Intent.ACTION_GET_CONTENT, device.getAction());
				File file = new File(Environment.getExternalStorageDirectory(), "DCIM/gallery.jpg");
				picture(file, colors[i]);
				// The gallery returns the picture as a content uri from Media in the result data.
				shadowOf(icon).receiveResult(device, Activity.RESULT_OK, new Intent().setData(media.add(file)));
			} else {
				// the camera: it writes the picture where the intent asks
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.getAction());
				// The camera's output uri is one Media handed out through call, and file() maps it
				// back to the path the picture is written to.
				picture(media.file(device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), colors[i]);
				shadowOf(icon).receiveResult(device, Activity.RESULT_OK, null);
			}
			// Either source leads to the clipping screen, whose select finishes back into the
			// avatar screen.
			ClipImageActivity clip = opened(icon, ClipImageActivity.class);
			clip.findViewById(R.id.btn_select).performClick();
			finishInto(icon, clip);

			String url = MyApplication.getApplication().getUserInfo().getHeadUrl();
			// After clipping, the stored user's head URL points at an uploaded file for user 73.
			assertTrue(url, url.startsWith("http://images.campus-news.example/head/73-"));
			ImageView shown = icon.findViewById(R.id.img_edit_icon);
			// The colour is copied to a local so the lambda captures an effectively final value
			// rather than reading colors[i] with a changing i.
			int color = colors[i];
			TestServer.await(() -> near(centre(shown), color));
		}
		main.pause();
		main.resume();
		ImageView header = MineFragmentTest.mine(main.get()).getView().findViewById(R.id.img_userinfo_icon);
		// The tab header ends with the last avatar, the camera's colour.
		TestServer.await(() -> near(centre(header), colors[1]));
		String url = MyApplication.getApplication().getUserInfo().getHeadUrl();
		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000073", "123456");
		// A new login returns the same head URL, so the upload was stored on the server.
		assertEquals(url, LoginActivityTest.user().getHeadUrl());
	}

	@Test
	public void theBoundPhoneChangesOnlyWithTheCodeSentToTheNewNumberWhichThenLogsIn() {
		ActivityController<MainActivity> main = MineFragmentTest.launch();
		UserInfoActivity info = profile(main, "13800000074");
		assertEquals("13800000074", value(info, R.id.infoPhone));
		info.findViewById(R.id.infoPhone).performClick();
		BindPhoneActivity bind = opened(info, BindPhoneActivity.class);
		assertEquals("13800000074", ((TextView) bind.findViewById(R.id.txt_phone_number)).getText().toString());
		bind.findViewById(R.id.btn_change_phone).performClick();
		ChangePhoneActivity change = opened(bind, ChangePhoneActivity.class);

		// The new phone is 139 plus eight random zero-padded digits, so runs are unlikely to reuse
		// a number. Example: 42 gives 13900000042.
		String phone = String.format("139%08d", new Random().nextInt(100_000_000));
		type(change, R.id.et_newPhone, phone);
		change.findViewById(R.id.btn_getNewCode).performClick();
		TestServer.await(() -> !TestServer.smsCodes(phone).isEmpty());
		// The server keeps every code sent to the number, and the last one in the list is the
		// newest.
		List<String> codes = TestServer.smsCodes(phone);
		String code = codes.get(codes.size() - 1);

		// The wrong code always differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(change, R.id.et_newCode, code.equals("000000") ? "111111" : "000000");
		change.findViewById(R.id.tv_next).performClick();
		// A wrong code shows an alert and leaves the stored user's phone unchanged.
		TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestAlertDialog() != null);
		assertEquals("13800000074", MyApplication.getApplication().getUserInfo().getTelePhone());

		type(change, R.id.et_newCode, code);
		change.findViewById(R.id.tv_next).performClick();
		// With the right code the screen finishes and the stored user has the new phone.
		TestServer.await(change::isFinishing);
		assertEquals(phone, MyApplication.getApplication().getUserInfo().getTelePhone());

		MyApplication.getApplication().setUserInfo(null);
		LoginActivityTest.passwordLogin("13800000074", "123456");
		// The old number no longer logs in, so no user is stored.
		assertNull(LoginActivityTest.user());
		LoginActivityTest.passwordLogin(phone, "123456");
		// The new number logs into the same user id as before.
		assertEquals("74", LoginActivityTest.user().getId());
	}
}
