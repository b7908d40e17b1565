/*
 * Lists sent tasks one row each, and falls back to a single hint row when the list is null or
 * empty. getCount, getItem and getItemViewType all branch on that same empty test, so a position
 * maps either to a TaskBean drawn from adapter_task_text_item or to the hint from
 * adapter_blank_item. getView inflates by view type, then binds only task rows: reply count, class
 * name, a read counter that opens TaskConfirmListActivity, an unread marker, and a title that sums
 * up voice and picture content.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.TaskConfirmListActivity;
import com.peldenix.teacher.beans.TaskBean;
import com.peldenix.teacher.view.SquareTextView;

import java.util.List;

public class SendTaskAdapter extends BaseAdapter {
	private class TaskHeaderHolder {
		private TextView txtTaskItemTitle;
		private TextView txtTaskItemClass;
		private TextView txtTaskItemConfirmNum;
		private TextView txtTaskItemFeedBack;
		private SquareTextView txtTaskItemPoint;
	}

	private Context mContext;
	private List<TaskBean> mTasks;

	/**
	 * View type ids; they must stay below getViewTypeCount (2) so the ListView keeps a separate
	 * recycle pool for each type.
	 */
	private final int taskHeaderItem = 0;
	private final int blankItem = 1;
	

	public SendTaskAdapter(Context context, List<TaskBean> aTasks) {
		super();
		this.mContext = context;
		this.mTasks = aTasks;
	}
	
	@Override
	public int getCount() {
		// A null or empty list still yields one row, the hint.
		return mTasks == null||mTasks.size()==0 ? 1 : mTasks.size();
	}
	@Override
	public Object getItem(int position) {
		return mTasks == null || mTasks.size() == 0 ? null : mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return (mTasks==null||mTasks.size()==0)?blankItem:taskHeaderItem;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TaskHeaderHolder taskHeaderholder = null;;
			
		if (convertView == null) {
			switch (type) {
			case taskHeaderItem:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_text_item, null, false);
				taskHeaderholder = new TaskHeaderHolder();
				taskHeaderholder.txtTaskItemTitle = (TextView) convertView.findViewById(R.id.txtTaskItemTitle);
				taskHeaderholder.txtTaskItemClass = (TextView) convertView.findViewById(R.id.txtTaskItemClass);
				taskHeaderholder.txtTaskItemFeedBack = (TextView) convertView.findViewById(R.id.txtTaskItemFeedBack);
				taskHeaderholder.txtTaskItemConfirmNum = (TextView) convertView.findViewById(R.id.txtTaskItemConfirmNum);
				taskHeaderholder.txtTaskItemPoint = (SquareTextView) convertView.findViewById(R.id.txtTaskItemPoint);
				convertView.setTag(taskHeaderholder);
				break;
			case blankItem:
				// The hint row is filled only when inflated; a recycled hint view already carries
				// its text and icon, so the second switch does nothing for it.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_blank_item, null, false);
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txt_blank_title);
				// The hint depends on MyApplication.softType: "1" gets a two-line message that
				// first asks to create a class, any other value only points to the "+" button.
				if (MyApplication.softType.equals("1")) {
					txtTitle.setText("请先点击右上角\"我的班级\"按钮创建班级\r\n"
							+ "然后点击右下角的\"+\"按钮发消息");
				} else {
					txtTitle.setText("请点击右下角的\"+\"按钮发消息");
				}
				Drawable dr = mContext.getResources().getDrawable(R.mipmap.blank_task_icon);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its minimum size before it is placed above the text.
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				txtTitle.setCompoundDrawables(null, dr, null, null);
				txtTitle.setCompoundDrawablePadding(0);
				break;
			}
		}

		switch (type) {
		case taskHeaderItem:
			taskHeaderholder = (TaskHeaderHolder) convertView.getTag();
			taskHeaderholder.txtTaskItemFeedBack.setText(mTasks.get(position).getFeedbackNum() + "次回复");
			taskHeaderholder.txtTaskItemClass.setText(mTasks.get(position).getClassname());	
			// Shows read over sent, e.g. 3 read of 10 sent gives "3/10已读".
			taskHeaderholder.txtTaskItemConfirmNum.setText(mTasks.get(position).getReadNum()+ "/" + mTasks.get(position).getSenderNum() + "已读");
			// Copied into a final local so the listener built for this row opens this task's id;
			// the listener is replaced on every bind, so a recycled view never keeps an old id.
			final int taskjobid = mTasks.get(position).getId();
			taskHeaderholder.txtTaskItemConfirmNum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, TaskConfirmListActivity.class).putExtra("taskjobid", taskjobid));
				}
			});
			
			// Readstatus 0 shows the marker; INVISIBLE keeps its space, so the row layout does not
			// shift between read and unread.
			if (mTasks.get(position).getReadstatus() == 0) {
				taskHeaderholder.txtTaskItemPoint.setVisibility(View.VISIBLE);
			} else {
				taskHeaderholder.txtTaskItemPoint.setVisibility(View.INVISIBLE);
			}
			
			// Sound with pictures shows both tags, sound alone a voice tag, pictures alone a
			// picture tag, and only tasks with neither show their text content.
			if (mTasks.get(position).getIsHasSound() == 1) {
				if (mTasks.get(position).getPics() == null
						|| mTasks.get(position).getPics().size() == 0) {
					taskHeaderholder.txtTaskItemTitle.setText("[ 语音... ]");
				} else {
					taskHeaderholder.txtTaskItemTitle.setText("[ 语音 ][ 图片 ]...");
				}

			} else {
				if (mTasks.get(position).getPics() == null
						|| mTasks.get(position).getPics().size() == 0) {
					taskHeaderholder.txtTaskItemTitle.setText(mTasks.get(position).getContent());
				} else {
					taskHeaderholder.txtTaskItemTitle.setText("[ 图片 ]...");
				}

			}
			break;
		case blankItem:
			
			break;
		}

		return convertView;
	}

}
