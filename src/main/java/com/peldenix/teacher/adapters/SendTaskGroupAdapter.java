/*
 * Shows the groups picked to receive a task, each with a checked box, its name, its member total
 * and how many members are selected. Unchecking a box is the only action a row offers: the shared
 * listener reads the group from the box's tag, clears the checked flags of the group and of its
 * users, removes the group from the backing list and redraws. changeData replaces the list, and
 * getListData hands back that same list, which the listener mutates.
 */
package com.peldenix.teacher.adapters;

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
import com.peldenix.teacher.beans.TaskSendGroupBean;
import com.peldenix.teacher.beans.TaskSendUserBean;

import java.util.ArrayList;

public class SendTaskGroupAdapter extends BaseAdapter {
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ClassGroupHolder {
		private CheckBox cboxSendTaskGroup;
		private TextView txtSendTaskGroupName;
		private TextView txtSendTaskGroupAll;
		private TextView txtSendTaskGroupChoose;
		private ImageView txtSendTaskGroupMore;
	}
	
	private ArrayList<TaskSendGroupBean> mListData;
	private Context mContext;

	public SendTaskGroupAdapter(Context context, ArrayList<TaskSendGroupBean> aListData) {
		super();
		mContext = context;
		mListData = aListData;
	}
	
	public void changeData(ArrayList<TaskSendGroupBean> aListData) {
		mListData = aListData;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<TaskSendGroupBean> getListData() {
		return this.mListData;
	}
	
	@Override
	public int getCount() {
		// A null list means no rows.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ClassGroupHolder holder;
		
		if (convertView == null) {
			holder = new ClassGroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_send_group_item, null, false);
			holder.cboxSendTaskGroup = (CheckBox) convertView.findViewById(R.id.cboxSendTaskGroup);
			holder.txtSendTaskGroupName = (TextView) convertView.findViewById(R.id.txtSendTaskGroupName);
			holder.txtSendTaskGroupAll = (TextView) convertView.findViewById(R.id.txtSendTaskGroupAll);
			holder.txtSendTaskGroupChoose = (TextView) convertView.findViewById(R.id.txtSendTaskGroupChoose);
			holder.txtSendTaskGroupMore = (ImageView) convertView.findViewById(R.id.txtSendTaskGroupMore);
			convertView.setTag(holder);
		} else {
			holder = (ClassGroupHolder)convertView.getTag();
		}
		
		// The tag is set first so the listener, which may still be attached from an earlier bind
		// of a recycled row, reads this row's group; because it acts only on unchecking, setting
		// the box to true triggers nothing there.
		holder.cboxSendTaskGroup.setTag(mListData.get(position));
		// Every listed group shows as checked, since a group leaves the list as soon as it is
		// unchecked.
		holder.cboxSendTaskGroup.setChecked(true);
		holder.cboxSendTaskGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		holder.txtSendTaskGroupName.setText(mListData.get(position).getName());
		// For example, a group of 12 with 5 chosen reads "共12人" and "选中5人", the latter from
		// getCheckedCount.
		holder.txtSendTaskGroupAll.setText("共" + mListData.get(position).getGroupuser().size() + "人");
		holder.txtSendTaskGroupChoose.setText("选中" + mListData.get(position).getCheckedCount() + "人");
		
		return convertView;
	}
	// Unchecking a group clears its users' selection and removes the group from the list
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each groupuser entry is cast to TaskSendUserBean, so that list must hold only user
			// beans.
			TaskSendGroupBean groupBean = (TaskSendGroupBean)buttonView.getTag();
			if(!isChecked){
				groupBean.setChecked(false);
				for (int j = 0; j < groupBean.getGroupuser().size(); j++) {
					((TaskSendUserBean) groupBean.getGroupuser().get(j)).setChecked(false);
				}
				// This removes from the same list getListData returns, so a caller holding it sees
				// the group gone too.
				mListData.remove(groupBean);
				SendTaskGroupAdapter.this.notifyDataSetChanged();
			}
		}
	};
}
