/*
 * Lists SchoolBean entries with a logo, a name, a delete control and an optional selection
 * checkbox. Selected rows are tracked by position in checkedList, which callers read through
 * getCheckList. Each change of selection, and each delete tap, is reported to the
 * UnionNewsAdapter.IListItemStatuChanger passed to the constructor. setShowCheckBox shows or hides
 * the checkboxes on all rows at once.
 */
package com.peldenix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class InterestAdapter extends BaseAdapter{

	private Context context;
	private boolean showCheckBox;
	private UnionNewsAdapter.IListItemStatuChanger mSchoolItemStatuChanger;
	private List<SchoolBean> mSchoolList;
	private List<Integer> checkedList;
	
	public void setShowCheckBox(boolean show){
		// The list is refreshed only when the flag actually changes, so repeated calls with the
		// same value do not rebind every row.
		if(showCheckBox != show){
			showCheckBox = show;
			this.notifyDataSetChanged();
		}
	}

	//获取选中的List
	public List<Integer> getCheckList(){
		// Returns the live list, not a copy. It holds positions in the order they were checked.
		return checkedList;
	}

	public InterestAdapter(Context context,List<SchoolBean> schoolList,UnionNewsAdapter.IListItemStatuChanger schoolItemStatuChanger){
		this.context = context;
		mSchoolList = schoolList;
		mSchoolItemStatuChanger = schoolItemStatuChanger;
		this.checkedList = new ArrayList<Integer>();
	}
	@Override
	public int getCount() {
		return mSchoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSchoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("UseValueOf")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.interest_list_item, null, false);
			holder = new ViewHolder();
			holder.cbInterest = (CheckBox) convertView.findViewById(R.id.cb_interest);
			holder.imgInterest = (ImageView) convertView.findViewById(R.id.img_interest);
			holder.tvInterest = (TextView) convertView.findViewById(R.id.tv_interest);
			holder.txtDeleteSchool = (TextView) convertView.findViewById(R.id.txt_delete_school);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced before setChecked below, so a recycled checkbox reports to this
		// row's position and not to the one it last showed.
		holder.cbInterest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					// The contains check keeps each position at most once.
					if(!checkedList.contains(position)){
						checkedList.add(position);
					}
				}else{
					// Boxing to Integer makes remove drop the matching value rather than the
					// element at that index. Unchecking position 0 from [3, 0] leaves [3].
					checkedList.remove(new Integer(position));
				}
				if (mSchoolItemStatuChanger != null) {
					// The callback receives the number of selected rows after each change.
					mSchoolItemStatuChanger.itemCheckedChanger(checkedList.size());
				}
			}
		});

		if(showCheckBox){
			holder.cbInterest.setVisibility(View.VISIBLE);
			// The checked state is restored from checkedList because a recycled row carries
			// another position's state. While the checkboxes are hidden, their state is left
			// untouched.
			holder.cbInterest.setChecked(checkedList.contains(position));
		}else{
			holder.cbInterest.setVisibility(View.GONE);
		}

		ImageLoaderUtil.loadImage(mSchoolList.get(position).getLogoUrl(), holder.imgInterest);
		holder.tvInterest.setText(mSchoolList.get(position).getShcoolName());
		holder.txtDeleteSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSchoolItemStatuChanger != null) {
					// Only the row position is reported. Removing the school and updating the list
					// are left to the callback.
					mSchoolItemStatuChanger.deleteItem(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder{
		CheckBox cbInterest;
		ImageView imgInterest;
		TextView tvInterest;
		TextView txtDeleteSchool;
	}

}
