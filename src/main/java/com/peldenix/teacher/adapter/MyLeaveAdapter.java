/*
 * Binds leave requests to rows showing the leave type, a status label, the creation time and, for
 * requests from another user, the sender's name. Type labels are loaded once in the constructor.
 * The status label array is chosen lazily on the first getView after construction or setLeaveData,
 * from that row's getFromUser, and is then used for every row. Each bean caches its status text in
 * strStatus on its first bind, and later binds reuse it.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.MyLeaveBean;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;

import java.util.List;

public class MyLeaveAdapter extends BaseAdapter{
	private List<MyLeaveBean> mySendLeave;
	private Context mContext;
	private String[] leaveTypeArray;
	/**
	 * Null until the first getView and again after setLeaveData; which array it holds depends on
	 * the first row bound, not on each row.
	 */
	private String[] leaveStatus;

	public MyLeaveAdapter(Context context, List<MyLeaveBean> sendLeave) {
		mySendLeave = sendLeave;
		mContext = context;
		leaveTypeArray = mContext.getResources().getStringArray(R.array.leave_type_array);
	}

	/**
	 * Replaces the data set.
	 * @param leaveData
	 */
	public void setLeaveData(List<MyLeaveBean> leaveData){
		mySendLeave = leaveData;
		// status labels are reloaded for the new data
		leaveStatus = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mySendLeave.size();
	}

	@Override
	public Object getItem(int position) {
		return mySendLeave.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder{
		public TextView txtDuration;
		public View layLeaveUser;
		public TextView txtStatus;
		public TextView txtCreateTime;
		public TextView txtSender;
		public ImageView imgVerticalLine;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (leaveStatus == null) {
			if (mySendLeave.get(position).getFromUser() > 0) {
				leaveStatus = mContext.getResources().getStringArray(R.array.todos_leave_status_array);
			} else {
				leaveStatus = mContext.getResources().getStringArray(R.array.leave_status_array);
			}
		}

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_leave, null, false);
			holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
			holder.layLeaveUser = convertView.findViewById(R.id.lay_leave_user);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
			holder.txtCreateTime = (TextView) convertView.findViewById(R.id.txt_create_time);
			holder.txtSender = (TextView) convertView.findViewById(R.id.txt_item_sender);
			holder.imgVerticalLine = (ImageView) convertView.findViewById(R.id.img_vertical_line);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// leave type label, falling back to the first entry
		int currentLeave = mySendLeave.get(position).getLeaveType()-1 < 0 ? 0 : mySendLeave.get(position).getLeaveType()-1;
		holder.txtDuration.setText("("+leaveTypeArray[currentLeave]+")");

		// A label is computed only when the bean has none, so a cached label stays after
		// setLeaveData reloads leaveStatus; getStatus() is the index itself, e.g. status 2 reads
		// leaveStatus[2].
		if(StringUtils.isEmpty(mySendLeave.get(position).getStrStatus())){
			mySendLeave.get(position).setStrStatus(leaveStatus[mySendLeave.get(position).getStatus()]);
		}
		// status label
		holder.txtStatus.setText(mySendLeave.get(position).getStrStatus());

        // Status above 0 is drawn in gray_4, status 0 or below in gray_6.
        if (mySendLeave.get(position).getStatus() > 0) {
            holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        } else {
            holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.gray_6));
        }

		// Rows with getFromUser() of 0 or below hide the sender area and always show the status,
		// while the divider is INVISIBLE rather than GONE so its space is kept.
		if (mySendLeave.get(position).getFromUser() <= 0){
	        holder.layLeaveUser.setVisibility(View.GONE);
			holder.imgVerticalLine.setVisibility(View.INVISIBLE);
			holder.txtStatus.setVisibility(View.VISIBLE);
		}else{
			holder.layLeaveUser.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(mySendLeave.get(position).getName())) {
				holder.txtSender.setText(mySendLeave.get(position).getName());
			} else {
				// Clearing matters because a recycled view may still hold the previous row's name.
				holder.txtSender.setText("");
			}
			// status and divider only once the request has been handled
			if (mySendLeave.get(position).getStatus() > 0)
			{
				holder.txtStatus.setVisibility(View.VISIBLE);
				holder.imgVerticalLine.setVisibility(View.VISIBLE);
			}else{
				holder.txtStatus.setVisibility(View.INVISIBLE);
				holder.imgVerticalLine.setVisibility(View.INVISIBLE);
			}
		}

		// The creation time is formatted through TimeUtils.convertDataForTimeMillis on every bind,
		// with no caching in the bean.
		holder.txtCreateTime.setText(TimeUtils.convertDataForTimeMillis(mySendLeave.get(position).getCreateTime()));		
		return convertView;
	}
	


}
