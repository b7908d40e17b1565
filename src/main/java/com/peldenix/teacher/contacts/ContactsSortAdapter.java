/*
 * Feeds a list with SortModel contacts that arrive already sorted by letter. Each row shows the
 * name, the phone number unless it is hidden, the avatar or a default icon, and a letter header
 * that shows only on the first row of each letter group. getPositionForSection maps a letter to
 * the first row that has it.
 */
package com.peldenix.teacher.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.ArrayList;

/**
 * 通讯录: contacts sorted by letter; the first contact of each letter shows the letter above it.
 */
public class ContactsSortAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SortModel> mList = new ArrayList<SortModel>();

	public ContactsSortAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(ArrayList<SortModel> list) {
		// Swaps the list without notifying the view, so it fits setup before the adapter is
		// attached; after that, use updateListView.
		mList = list;
	}

	public void updateListView(ArrayList<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/** Position of the first contact whose letter is section, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			// Compares the first char of sortLetters as a char code, e.g. section 'B' (66) matches
			// a row whose letter is "B". sortLetters must be non-empty for every row.
			if (mList.get(i).sortLetters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses a recycled row when one is given, or else inflates a new one. Every view is
			// set below on each call, so a recycled row shows no data from its earlier contact.
			convertView = View.inflate(mContext, R.layout.item_contacts_sort, null);
		}
		SortModel model = mList.get(position);
		TextView txtCatalog = (TextView) convertView.findViewById(R.id.txt_catalog);
		// Relies on rows being grouped by letter: with letters "A", "A", "B", rows 0 and 2 show
		// the header and row 1 hides it.
		boolean first = position == 0 || !mList.get(position - 1).sortLetters.equals(model.sortLetters);
		txtCatalog.setVisibility(first ? View.VISIBLE : View.GONE);
		txtCatalog.setText(model.sortLetters);
		((TextView) convertView.findViewById(R.id.txt_contacts_name)).setText(model.name);
		// A contact who hides the phone ("false", as the privacy setting stores it) shows none.
		((TextView) convertView.findViewById(R.id.txt_contacts_number)).setText(
				"false".equals(model.isShowTel) ? "" : model.number);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_contacts_icon);
		if (StringUtils.isEmpty(model.headUrl)) {
			// The default icon also replaces any image left over from a recycled row.
			imgIcon.setImageResource(R.mipmap.user_default_icon);
		} else {
			ImageLoaderUtil.loadImage(model.headUrl, imgIcon);
		}
		return convertView;
	}
}
