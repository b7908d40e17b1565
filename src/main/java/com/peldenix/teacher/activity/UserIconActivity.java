/*
 * Lets the user replace their profile picture with a camera shot or a gallery image, which
 * ClipImageActivity then crops. The edit button shows a bottom popup that is given this screen's
 * own click listener, so its album and camera buttons are handled in the same switch. Both routes
 * end in startPhotoZoom. When cropping returns RESULT_FIRST_USER, the returned URL is written into
 * the application's user info and displayed. The camera target Uri is kept in fileUri and saved
 * across recreation, and the OkHttp callbacks are empty.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.popupwindows.SelectPhotoPopupwindow;
import com.peldenix.teacher.utils.CaptureUtil;
import com.peldenix.teacher.view.TopBar;

import java.io.IOException;

public class UserIconActivity extends BaseActivity implements Callback {
	private TopBar barUserIcon;
	private ImageView imgEditorIcon;
	private Button btnEditorIcon;
	MyApplication myApplication;
	private SelectPhotoPopupwindow mSelectPhotoPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = MyApplication.getApplication();
		setContentView(R.layout.activity_user_icon);
		barUserIcon = (TopBar) findViewById(R.id.bar_user_icon);
		barUserIcon.setMoreVisibility(View.GONE);
		barUserIcon.setCommentVisibility(View.GONE);
		barUserIcon.setTitle(getResources().getString(
				R.string.str_change_icon));
		imgEditorIcon = (ImageView) findViewById(R.id.img_edit_icon);
		btnEditorIcon = (Button) findViewById(R.id.btn_editor_icon);
		setListener();
		getData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void setListener() {
		btnEditorIcon.setOnClickListener(onclick);
		barUserIcon.findViewById(R.id.img_bar_back).setOnClickListener(onclick);
	}

	protected void getData() {
		// getHeadUrl() must not be null here, since equals is called on it. An empty URL leaves
		// the image view as laid out.
		if (!myApplication.getUserInfo().getHeadUrl().equals("")) {
			ImageLoader.getInstance().displayImage(
					myApplication.getUserInfo().getHeadUrl(), imgEditorIcon);
		}
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_editor_icon:
				// The popup is built on first use and reused afterwards.
				if (mSelectPhotoPopup == null) {
					mSelectPhotoPopup = new SelectPhotoPopupwindow(
							UserIconActivity.this, onclick);
				}
				mSelectPhotoPopup.showAtLocation(
						(View) findViewById(R.id.ly_usericon_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
				break;
			case R.id.img_bar_back:
				finish();
				break;
			case R.id.btn_open_album:
				// The album and camera buttons live in the popup, so the null check guards against
				// clicks arriving before it exists.
				if (mSelectPhotoPopup != null) {
					mSelectPhotoPopup.dismiss();
					choosePicture();
				}
				break;
			case R.id.btn_taken:
				if (mSelectPhotoPopup != null) {
					mSelectPhotoPopup.dismiss();
					capturePicture();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the file the camera was told to write to, from capturePicture until the
	 * REQUEST_CAPTURE_IMAGE result arrives.
	 */
	private Uri fileUri;
	private final int REQUEST_CAPTURE_IMAGE = 0x8;
	private final int REQUEST_CHOOSE = 0x9;
	/**
	 * 0x10 is 16, distinct from 8 and 9, so onActivityResult can tell the three results apart.
	 */
	private final int CROP_FROM_CAMERA = 0x10;

	private void capturePicture() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = Uri.fromFile(CaptureUtil.getOutputMediaFile());
		// With EXTRA_OUTPUT set, the picture goes to this file, and the capture result is later
		// read through fileUri rather than from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}

	private void choosePicture() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(fileUri);
			}
			break;
		case REQUEST_CHOOSE:
			if (resultCode == RESULT_OK) {
				// The gallery returns the picked image's content Uri as the Intent data.
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case CROP_FROM_CAMERA:
			// ClipImageActivity reports success with RESULT_FIRST_USER (not RESULT_OK) and the new
			// URL under "bitmapUrl".
			if (resultCode == RESULT_FIRST_USER) {
				String iconUrl = data.getStringExtra("bitmapUrl");
				myApplication.getUserInfo().setHeadUrl(iconUrl);
				myApplication.setUserInfo(myApplication.getUserInfo());
				ImageLoader.getInstance().displayImage(iconUrl, imgEditorIcon);
			}
			break;

		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The activity may be destroyed while the camera app is in front. Saving fileUri here lets
		// the capture result still find its file after recreation.
		savedInstanceState.putParcelable("fileUri", fileUri);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera target so the REQUEST_CAPTURE_IMAGE result can crop it after
		// recreation.
		fileUri = (Uri) savedInstanceState.getParcelable("fileUri");
	}

	public void startPhotoZoom(Uri uri) {
		// The image Uri travels as the Intent data, and the crop result comes back under
		// CROP_FROM_CAMERA.
		Intent intent = new Intent(this, ClipImageActivity.class);
		intent.setData(uri);
		startActivityForResult(intent, CROP_FROM_CAMERA);
	}

	/**
	 * This screen sends no requests, so both callbacks are left empty.
	 */
	@Override
	public void onFailure(Request request, IOException e) {
		
	}

	@Override
	public void onResponse(Response response) throws IOException {
		
	}

}
