/*
 * Full-screen popup listing news categories in a ListView, where tapping a row makes it the single
 * selected category and redraws the list so only that row's checkbox is checked. The selection
 * lives in mSelectCategory, which the item click listener writes and both the adapter and
 * getSelectCategory read. The confirm text runs the caller's click listener, which can then read
 * getSelectCategory. A touch released in the upper part of the popup closes it.
 */
package com.peldenix.teacher.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.NewsCategoryBean;

import java.util.ArrayList;

public class SelectCategoryPopupwindow extends PopupWindow {

	private View view;
	private ListView lsvCategory;
	private TextView txtConfirmCategory;
	private Context mContext;

	private CategoryAdapter mAdapter;

	/**
	 * Compared by reference in getView, so a row is checked only when it holds this very object;
	 * null means nothing has been chosen yet.
	 */
	private NewsCategoryBean mSelectCategory;

	private ArrayList<NewsCategoryBean> mNewsCategoryList;

	public SelectCategoryPopupwindow(Context context,
			ArrayList<NewsCategoryBean> newsCategoryList,
			View.OnClickListener onclick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.layout_select_category, null);
		lsvCategory = (ListView) view.findViewById(R.id.lsv_category);
		txtConfirmCategory = (TextView) view
				.findViewById(R.id.txt_confirm_category);

		this.mContext = context;
		this.mNewsCategoryList = newsCategoryList;
		this.setContentView(view);
		// 窗口的宽度
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 窗口的高度
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// Translucent black in ARGB form (alpha 0x55), drawn behind the content since the window
		// fills its parent.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);

		txtConfirmCategory.setOnClickListener(onclick);

		mAdapter = new CategoryAdapter();
		lsvCategory.setAdapter(mAdapter);
		lsvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped element and redraws every row; tapping the same row again
				// keeps it selected, so there is no way to clear the choice here.
				mSelectCategory = mNewsCategoryList.get(position);
				mAdapter.notifyDataSetChanged();
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Integer division comes first: a view 1000 px tall gives 1000 / 9 = 111, times 5
				// = 555, so a release above y 555 dismisses and any lower release is ignored.
				int height = view.getHeight() / 9 * 5;

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including touches that do
				// not dismiss.
				return true;
			}
		});
	}

	public NewsCategoryBean getSelectCategory() {
		return mSelectCategory;
	}

	public void setmNewsCategoryList(
			ArrayList<NewsCategoryBean> mNewsCategoryList) {
		// Replacing the list keeps mSelectCategory; because matching is by reference, an old
		// selection shows as checked only if the new list holds that same object.
		this.mNewsCategoryList = mNewsCategoryList;
		mAdapter.notifyDataSetChanged();
	}

	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			return mNewsCategoryList == null ? 0 : mNewsCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNewsCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows carry their Holder in the view tag, so child views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_category, null, false);

				holder.cboxCategory = (CheckBox) convertView
						.findViewById(R.id.cbox_category);
				holder.txtCategoryName = (TextView) convertView
						.findViewById(R.id.txt_category_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Both checked states are set explicitly because a recycled row may still show the
			// previous row's checkbox state.
			if (mSelectCategory != null
					&& mSelectCategory == mNewsCategoryList.get(position)) {
				holder.cboxCategory.setChecked(true);
			} else {
				holder.cboxCategory.setChecked(false);
			}
			holder.txtCategoryName.setText(mNewsCategoryList.get(position)
					.getName());
			return convertView;
		}

	}

	class Holder {
		public CheckBox cboxCategory;
		public TextView txtCategoryName;
	}
}
