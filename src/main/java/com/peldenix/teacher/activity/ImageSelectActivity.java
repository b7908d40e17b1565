/*
 * Lets the user pick up to maxCount images from the device's MediaStore, browsable all at once or
 * one folder at a time. onCreate reads the limit and any already-checked images from the intent,
 * then starts mSearchImage on a worker thread. That thread posts one message per image to mHandler
 * on the main thread, which files the image into mData under strAll and under its folder path. The
 * first message creates the grid adapter. Taps toggle entries in mCheckedArray, which the worker
 * also edits, so both sides lock on it. The title opens a folder popup that swaps the adapter's
 * list, and Complete returns mCheckedArray as the result.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.ImageSelectAdapter;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.popupwindows.ImageFolderPopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：选择图片Activity<br>
 */
public class ImageSelectActivity extends BaseActivity {

    /**
     * Key in mData for the list of every image; it is also set as the folder path of mFolderArray
     * entry 0, so picking that popup row maps back to this list.
     */
    private final String strAll = "所有图片";
    private int maxCount = 1;
    /**
     * Set in onDestroy and polled by the search thread, so it stops reading the cursor and posting
     * messages once the activity is gone.
     */
    private boolean exit = false;
    /**
     * Folder path (or strAll) to the images in that folder; written only by mHandler on the main
     * thread and read by the folder popup click.
     */
    private Map<String, ArrayList<ImageBean>> mData;
    /**
     * Entry 0 is a placeholder for "all images" filled in by the handler; each later entry is the
     * first image found in a new folder and stands for that folder in the popup.
     */
    private ArrayList<ImageBean> mFolderArray;
    private ImageSelectAdapter mImageSelectAdapter;
    private ImageFolderPopupwindow imageFolderPopupwindow;
    /**
     * Images checked so far; read from the intent, changed by grid taps, and rewritten by the
     * search thread when a scanned image matches an entry.
     */
    private ArrayList<ImageBean> mCheckedArray;

    private View layImageSelectTitle;
    private TextView txtAlbumTitle, txtAlbumCancel, txtAlbumComplete;
    private GridView gdvAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        layImageSelectTitle = findViewById(R.id.layImageSelectTitle);
        txtAlbumTitle = (TextView) findViewById(R.id.txtAlbumTitle);
        txtAlbumCancel = (TextView) findViewById(R.id.txtAlbumCancel);
        txtAlbumComplete = (TextView) findViewById(R.id.txtAlbumComplete);
        gdvAlbum = (GridView) findViewById(R.id.gdvAlbum);

        // Defaults to 9 when the caller passes no limit.
        maxCount = getIntent().getIntExtra("maxCount", 9);
        mCheckedArray = getIntent().getParcelableArrayListExtra("checkedArray");
        if (mCheckedArray == null) {
            mCheckedArray = new ArrayList<>();
        }
        // For example, 2 checked with a limit of 9 shows "(2/9)完成"; the button stays disabled
        // while nothing is checked.
        txtAlbumComplete.setText("(" + mCheckedArray.size() + "/" + maxCount + ")完成");
        txtAlbumComplete.setEnabled(mCheckedArray.size() > 0);

        mData = new HashMap<>();
        mData.put(strAll, new ArrayList<ImageBean>());
        mFolderArray = new ArrayList<>();
        // Empty placeholder for the "all images" popup row; its name, path and thumbnail are set
        // when the first image arrives.
        ImageBean allFolder = new ImageBean();
        mFolderArray.add(allFolder);

        initListener();
        // Started after the listeners are set; the grid has no adapter, and so no items to tap,
        // until the handler receives the first image.
        new Thread(mSearchImage).start();
    }

    private void initListener() {
        txtAlbumCancel.setOnClickListener(onClick);
        txtAlbumTitle.setOnClickListener(onClick);
        txtAlbumComplete.setOnClickListener(onClick);
        gdvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageBean item = (ImageBean) mImageSelectAdapter.getItem(position);
                // Unchecking is always allowed, but checking only while the count differs from
                // maxCount; for example, with 9 of 9 checked, tapping an unchecked image does
                // nothing.
                if (item.isChecked() || mCheckedArray.size() != maxCount) {
                    item.setChecked(!item.isChecked());
                    // Locked because the search thread may be replacing entries of the same list
                    // at this moment.
                    synchronized (mCheckedArray) {
                        if (item.isChecked()){
                            mCheckedArray.add(item);
                        } else {
                            // Removal finds the tapped bean because the search thread swaps
                            // preselected entries for the very instances the grid shows.
                            mCheckedArray.remove(item);
                        }
                    }
                    txtAlbumComplete.setText("(" + mCheckedArray.size() + "/" + maxCount + ")完成");
                    txtAlbumComplete.setEnabled(mCheckedArray.size() > 0);
                    mImageSelectAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Cancel finishes with no result. The title opens the folder popup. Complete returns the
     * checked list with RESULT_OK.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtAlbumCancel:
                    finish();
                    break;
                case R.id.txtAlbumTitle:
                    // The popup is built once and reused on later taps.
                    if (imageFolderPopupwindow == null) {
                        imageFolderPopupwindow = new ImageFolderPopupwindow(ImageSelectActivity.this,
                                onFolderItemClick);
                    }
                    // Reassigned on every open because folders keep being added while the scan
                    // runs.
                    imageFolderPopupwindow.setFolderArray(mFolderArray);
                    imageFolderPopupwindow.showAsDropDown(layImageSelectTitle);
                    break;
                case R.id.txtAlbumComplete:
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Maps a popup row to its mData key; row 0 yields strAll because the handler set that as the
     * placeholder's folder path.
     */
    private AdapterView.OnItemClickListener onFolderItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Before any image has arrived the placeholder has no path and there is no adapter, so
            // the tap only closes the popup.
            if (mImageSelectAdapter == null) {
                imageFolderPopupwindow.dismiss();
                return;
            }
            String key = imageFolderPopupwindow.getFolderArray().get(position).getFolderPath();
            // The adapter gets the same list object held in mData, which lets the handler compare
            // by identity to decide when to refresh.
            mImageSelectAdapter.setmFilePath(mData.get(key));
            imageFolderPopupwindow.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        exit = true;
        super.onDestroy();
    }

    /**
     * Queries every external image and walks the rows. It derives the folder from the file path:
     * "/sdcard/DCIM/Camera/a.jpg" gives folderPath "/sdcard/DCIM/Camera" and folderName "Camera".
     */
    private Runnable mSearchImage = new Runnable() {
        @Override
        public void run() {
            Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (query != null) {
                try {
                while (query.moveToNext() && !exit) {
                    String fileName = query.getString(query.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String filePath = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATA));
                    query.getLong(query.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String folderPath = filePath.substring(0, filePath.lastIndexOf('/'));
                    String folderName = folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length());
                    ImageBean imageBean = new ImageBean();
                    imageBean.setFileName(fileName);
                    imageBean.setFilePath(filePath);
                    imageBean.setFolderPath(folderPath);
                    imageBean.setFolderName(folderName);
                    // A scanned image whose path matches a preselected entry is marked checked and
                    // replaces that entry. The checked list and the grid then share one instance,
                    // so later toggles add and remove the right object.
                    synchronized (mCheckedArray) {
                        for (int i = 0; i < mCheckedArray.size(); i++) {
                            if (imageBean.getFilePath().equals(mCheckedArray.get(i).getFilePath())) {
                                imageBean.setChecked(true);
                                mCheckedArray.set(i, imageBean);
                                break;
                            }
                        }
                    }
                    // Checked again because onDestroy may have run while this row was processed.
                    if (!exit) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = SearchImageMsg;
                        msg.obj = imageBean;
                        mHandler.sendMessage(msg);
                    }
                }
                } finally {
                    // Closes the cursor whether the loop ends normally, stops on exit, or throws.
                    query.close();
                }
            }
        }
    };

    private final int SearchImageMsg = 1;
    /**
     * Created on the activity's thread, so every image is filed into mData and mFolderArray on the
     * main thread. Only the worker thread touches the cursor.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SearchImageMsg:
                    ImageBean imageBean = (ImageBean) msg.obj;
                    mData.get(strAll).add(imageBean);
                    // The first image of an unseen folder creates that folder's list and becomes
                    // the folder's row in the popup.
                    if (!mData.containsKey(imageBean.getFolderPath())) {
                        ArrayList<ImageBean> imageList = new ArrayList<>();
                        imageList.add(imageBean);
                        mData.put(imageBean.getFolderPath(), imageList);
                        mFolderArray.add(imageBean);
                    } else {
                        mData.get(imageBean.getFolderPath()).add(imageBean);
                    }
                    // On the first image overall, the placeholder takes this image's folder name
                    // and thumbnail, and the grid starts showing the all-images list. Later, the
                    // grid is refreshed only when it shows the all list or this image's folder
                    // list, compared by identity.
                    if (mImageSelectAdapter == null) {
                        mFolderArray.get(0).setFolderName(imageBean.getFolderName());
                        mFolderArray.get(0).setFolderPath(strAll);
                        mFolderArray.get(0).setFilePath(imageBean.getFilePath());
                        mImageSelectAdapter = new ImageSelectAdapter(ImageSelectActivity.this, mData.get(strAll));
                        gdvAlbum.setAdapter(mImageSelectAdapter);
                    } else if (mData.get(strAll) == mImageSelectAdapter.getmFilePath() ||
                            mData.get(imageBean.getFolderPath()) == mImageSelectAdapter.getmFilePath()) {
                        mImageSelectAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
