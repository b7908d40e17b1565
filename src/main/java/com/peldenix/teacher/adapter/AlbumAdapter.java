/*
 * Feeds a photo grid from a list of local file paths, in one of two modes chosen by whether
 * checkedFiles is null. In album mode each cell shows a check box, ticked when checkedFiles
 * contains its path. In picked mode the check boxes are hidden, and each non-empty path shows a
 * delete icon that reports its position to the listener. An empty path draws the add-picture icon
 * instead of loading a file. The adapter keeps the caller's lists by reference, so changes made to
 * them show after notifyDataSetChanged.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.List;

/**
 * Grid of local photos. With checkedFiles it is an album whose check boxes show which photos
 * are picked; without, it is the picked photos with a delete button each, and "" is the add tile.
 * gridView is the grid that shows it.
 */
public class AlbumAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mFiles;
	private List<String> mCheckedFiles;
	private OnDeleteItemListener mDeleteListener;

	public AlbumAdapter(Context context, List<String> files, List<String> checkedFiles, GridView gridView,
			OnDeleteItemListener deleteListener) {
		mContext = context;
		mFiles = files;
		mCheckedFiles = checkedFiles;
		mDeleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_album, null);
		}
		ImageView imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
		View imgDelete = convertView.findViewById(R.id.img_album_delete);
		CheckBox cbAlbum = (CheckBox) convertView.findViewById(R.id.cb_album);
		String path = mFiles.get(position);
		// An empty path marks the add tile, which never gets a delete icon or a check mark.
		if (StringUtils.isEmpty(path)) {
			imgAlbum.setImageResource(R.mipmap.icon_add_picture);
		} else {
			ImageLoaderUtil.displayImage("file://" + path, imgAlbum);
		}
		cbAlbum.setVisibility(mCheckedFiles != null ? View.VISIBLE : View.GONE);
		// Visibility and check state are set on every bind because a recycled cell still carries
		// the state of the path it showed before.
		cbAlbum.setChecked(mCheckedFiles != null && mCheckedFiles.contains(path));
		imgDelete.setVisibility(mCheckedFiles == null && !StringUtils.isEmpty(path) ? View.VISIBLE : View.GONE);
		// The listener is set again on each bind so a recycled cell reports its current position,
		// not the one it had earlier.
		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDeleteListener != null) {
					mDeleteListener.deleteItem(position);
				}
			}
		});
		return convertView;
	}

	public interface OnDeleteItemListener {
		void deleteItem(int position);
	}
}
