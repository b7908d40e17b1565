/*
 * Lets the user pick up to maxCount images from the device's media store. getData reads every
 * image path on the main thread into photos, newest modified first. The adapter shows those photos
 * against checkFiles, which starts from the caller's earlier picks. Tapping a photo toggles its
 * path in checkFiles, and confirm returns that list as "checkFiles" with RESULT_OK.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.AlbumAdapter;
import com.peldenix.teacher.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 相册: the photos on the device, newest first. Up to maxCount can be checked; 确定 returns the
 * checked paths as "checkFiles".
 */
public class AlbumActivity extends STUBaseActivity {
	private GridView gdvAlbum;
	private AlbumAdapter mAdapter;
	private ArrayList<String> photos = new ArrayList<String>();
	private ArrayList<String> checkFiles;
	private int maxCount;

	@Override
	protected void init() {
		setContentView(R.layout.activity_album);
		gdvAlbum = (GridView) finder.find(R.id.gdv_album);
		// maxCount defaults to 5; checkFiles keeps the caller's earlier picks so they show as
		// checked.
		maxCount = getIntent().getIntExtra("maxCount", 5);
		checkFiles = getIntent().getStringArrayListExtra("checkFiles");
		if (checkFiles == null) {
			checkFiles = new ArrayList<String>();
		}
		// Drops the first empty-string entry, so it does not count toward maxCount.
		checkFiles.remove("");
		mAdapter = new AlbumAdapter(this, photos, checkFiles, gdvAlbum, null);
		gdvAlbum.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		finder.find(R.id.img_album_back).setOnClickListener(this);
		finder.find(R.id.txt_album_confirm).setOnClickListener(this);
		gdvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// Unchecking is always allowed; checking is refused once the list holds maxCount
				// paths, for example a sixth pick with the default of 5.
				if (checkFiles.contains(path)) {
					checkFiles.remove(path);
				} else if (checkFiles.size() < maxCount) {
					checkFiles.add(path);
				} else {
					ToastUtil.TextToast(mContext, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void getData() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves photos empty, and the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(cursor.getString(0));
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_album_back:
			finish();
			break;
		case R.id.txt_album_confirm:
			Intent data = new Intent();
			// Preselected paths the user did not uncheck are returned as well.
			data.putStringArrayListExtra("checkFiles", checkFiles);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
