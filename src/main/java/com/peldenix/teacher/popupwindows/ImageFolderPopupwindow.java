package com.peldenix.teacher.popupwindows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.peldenix.teacher.adapters.ImageFolderAdapter;
import com.peldenix.teacher.beans.ImageBean;

import java.util.ArrayList;

/**
 * Drop-down list of the picture folders. Each row is one ImageBean (the folder's first picture);
 * a tap goes to the caller's listener with the row's position in getFolderArray().
 */
public class ImageFolderPopupwindow extends PopupWindow {

	private ListView lsvFolder;
	private ImageFolderAdapter mImageFolderAdapter;

	public ImageFolderPopupwindow(Activity activity, AdapterView.OnItemClickListener onItemClickListener) {
		lsvFolder = new ListView(activity);
		mImageFolderAdapter = new ImageFolderAdapter(activity, null);
		lsvFolder.setAdapter(mImageFolderAdapter);
		lsvFolder.setOnItemClickListener(onItemClickListener);

		this.setContentView(lsvFolder);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	public void setFolderArray(ArrayList<ImageBean> folderArray) {
		mImageFolderAdapter.setmFolderArray(folderArray);
	}

	public ArrayList<ImageBean> getFolderArray() {
		return mImageFolderAdapter.getmFolderArray();
	}
}
