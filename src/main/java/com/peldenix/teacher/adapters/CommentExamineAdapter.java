/*
 * Lists comments that are waiting for review, each with the user name, a formatted creation time,
 * the content and agree and refuse buttons. Both buttons pass the row position to the
 * CommentExamineListener given at construction. When the data is null or empty, the list shows a
 * single placeholder row with fixed text instead. setData swaps in a new list and redraws.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ExamineCommentBean;
import com.peldenix.teacher.utils.TimeUtils;

import java.util.List;

public class CommentExamineAdapter extends BaseAdapter {
	private Context mContext;
	private final int BlankItem = 0;
	private final int CommentItem = 1;
	private CommentExamineListener mCommentExamineListener;
	private List<ExamineCommentBean> mData;

	public CommentExamineAdapter(Context context,
			List<ExamineCommentBean> data,
			CommentExamineListener commentExamineListener) {
		mContext = context;
		mData = data;
		mCommentExamineListener = commentExamineListener;
	}

	public void setData(List<ExamineCommentBean> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list still counts as one row so the placeholder is shown: null gives 1,
		// [] gives 1, three comments give 3.
		return (mData != null) ? ((mData.size() == 0) ? 1 : mData.size()) : 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes mData directly, so it works only when comments are present, not for the
		// placeholder row.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends on the whole list and not on the position: every row is blank when
		// there is no data and every row is a comment otherwise.
		return (mData == null || mData.size() == 0) ? BlankItem : CommentItem;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Holder holder;
		switch (type) {
		// The placeholder is inflated fresh each time and never tagged, so the comment branch's
		// getTag check keeps it from being reused as a comment row.
		case BlankItem:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_blank_data, null, false);
			TextView txtBlank = (TextView) convertView
					.findViewById(R.id.txt_blank_title);
			txtBlank.setText("没有新内容需要审核哟~休息一下吧~");
			// Twenty lines give the placeholder a tall fixed height.
			txtBlank.setLines(20);
			break;
		case CommentItem:
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_comment_examine, null, false);
				holder.txtListCommentExamineTitle = (TextView) convertView
						.findViewById(R.id.txt_list_comment_examine_title);
				holder.txtListCommentExamineTime = (TextView) convertView
						.findViewById(R.id.txt_list_comment_examine_time);
				holder.btnListCommentAgree = (Button) convertView
						.findViewById(R.id.btn_list_comment_agree);
				holder.btnListCommentRefusal = (Button) convertView
						.findViewById(R.id.btn_list_comment_refusal);
				holder.txtListCommentExamineContext = (TextView) convertView
						.findViewById(R.id.txt_list_comment_examine_context);
				convertView.setTag(holder);
			}
			// Both listeners are replaced on every bind so that they capture the position of the
			// row this view shows now.
			holder.btnListCommentAgree
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mCommentExamineListener != null) {
								mCommentExamineListener.agreeComment(position);
							}
						}
					});
			holder.btnListCommentRefusal
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mCommentExamineListener != null) {
								mCommentExamineListener
										.refusalComment(position);
							}
						}
					});
			holder.txtListCommentExamineTitle.setText(mData.get(position)
					.getUserName());
			// The raw createtime value is formatted by TimeUtils.convertDataForTimeMillis before
			// it is shown.
			holder.txtListCommentExamineTime.setText(TimeUtils
					.convertDataForTimeMillis(mData.get(position)
							.getCreatetime()));
			holder.txtListCommentExamineContext.setText(mData.get(position)
					.getContent());
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Receives the row index into the current mData list for the comment whose button was pressed.
	 */
	public interface CommentExamineListener {
		public void agreeComment(int position);

		public void refusalComment(int position);
	}

	class Holder {
		public TextView txtListCommentExamineTitle;
		public TextView txtListCommentExamineTime;
		public TextView txtListCommentExamineContext;
		public Button btnListCommentAgree;
		public Button btnListCommentRefusal;
		
		
	}

}
