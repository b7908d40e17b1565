/*
 * Binds the current user's comments to rows showing the user's avatar and nickname, the comment
 * text, its time and a prefixed article title. The host supplies the list and an
 * IListItemStatuChanger. Row checkboxes add or remove positions in a shared list and report its
 * size through itemCheckedChanger. Each row's delete text reports its position through deleteItem.
 * setShowCheckBox turns selection mode on or off, and getCheckList hands the host that live list.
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
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.CommentBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentBean> mCommentList;
	/**
	 * Holds list positions rather than beans, so after the data changes an entry refers to
	 * whatever comment now sits at that index.
	 */
	private List<Integer> checkList;
	private boolean showCheckBox = false;
	private UnionNewsAdapter.IListItemStatuChanger myCommentItemStatuChanger;
	
	public MyCommentAdapter(Context context,List<CommentBean> commentList, UnionNewsAdapter.IListItemStatuChanger commentItemStatuChanger) {
		mContext = context;
		mCommentList = commentList;
		myCommentItemStatuChanger = commentItemStatuChanger;
		checkList = new ArrayList<Integer>();
	}
	
	/**
	 * Whether the selection CheckBox is shown on each item.
	 * @param showFlag
	 */
	public void setShowCheckBox(boolean showFlag){
		// Rebinds only on an actual change, so repeated calls with the same flag cause no redraw.
		if (showCheckBox != showFlag)
		{
			showCheckBox = showFlag;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Positions of the checked items.
	 * @return
	 */
	public List<Integer> getCheckList(){
		return checkList;
	}
	
	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class Holder 
	{
		public CheckBox cboxComment;
		public CircleImageView imgCommentIcon;
		public TextView txtArticleTitle;
		public TextView txtCommentContext;
		public TextView txtName;
		public TextView txtTime;
		public TextView txtDeleteComment;
	}

	/**
	 * Suppresses the lint warning on the new Integer below, whose boxing selects the object
	 * overload of remove.
	 */
	@SuppressLint("UseValueOf")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_comment_item, null, false);
			holder = new Holder();
			holder.cboxComment = (CheckBox) convertView.findViewById(R.id.cbox_comment);
			holder.imgCommentIcon = (CircleImageView) convertView.findViewById(R.id.img_comment_icon);
			holder.txtArticleTitle = (TextView) convertView.findViewById(R.id.txt_article_title);
			holder.txtCommentContext = (TextView) convertView.findViewById(R.id.txt_mycomment_context);
			holder.txtDeleteComment = (TextView) convertView.findViewById(R.id.txt_delete_comment);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_duration_time);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		/**
		 * Track checked positions and report the count.
		 */
		holder.cboxComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked)
				{
					// Prevents duplicate entries, so the reported size equals the number of
					// distinct checked rows.
					if (!checkList.contains(position))
					{
						checkList.add(position);
					}
				}else {
					
					// Boxing calls remove(Object), which deletes the value; remove(int) would
					// treat it as an index, so removing position 5 from [2, 5] would go out of
					// range.
					checkList.remove(new Integer(position));
				}
				
				if (myCommentItemStatuChanger != null) {
					myCommentItemStatuChanger.itemCheckedChanger(checkList.size());
				}
				
			}
		});
		
		if (showCheckBox)
		{
			holder.cboxComment.setVisibility(View.VISIBLE);
			// The listener is already attached, so a state change here runs it for this position;
			// the add or remove is then a no-op, but itemCheckedChanger still reports the count.
			holder.cboxComment.setChecked(checkList.contains(position));
		}else{
			// Hiding the box leaves checkList untouched, so earlier selections return when the
			// boxes show again.
			holder.cboxComment.setVisibility(View.GONE);
		}
		
		
		holder.txtDeleteComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (myCommentItemStatuChanger != null) {
					myCommentItemStatuChanger.deleteItem(position);
				}
				
			}
		});
				
		// Every row takes its avatar and nickname from the user held by MyApplication, not from
		// the comment bean; an empty head URL falls back to the default icon.
		if (!StringUtils.isEmpty(MyApplication.getInstance().getUserInfo().getHeadUrl())) 
		{
			ImageLoaderUtil.loadImage(MyApplication.getInstance().getUserInfo().getHeadUrl(), holder.imgCommentIcon);
		} else {
			holder.imgCommentIcon.setImageResource(R.drawable.user_default_icon);
		}
		
		holder.txtName.setText(MyApplication.getInstance().getUserInfo().getNickName());
		
		String strDate = TimeUtils.convertForTimeMillis(mCommentList.get(position).getCreatetime());
		holder.txtTime.setText(strDate);
		
		holder.txtCommentContext.setText(mCommentList.get(position).getContent());
		
		// The str_original string is joined directly to the bean's name, with no separator added
		// here.
		holder.txtArticleTitle.setText(mContext.getResources().getString(R.string.str_original)+mCommentList.get(position).getName());
		
		// Setting the tag on every bind also covers freshly inflated views, which the recycled
		// branch relies on through getTag.
		convertView.setTag(holder);
		return convertView;
	}

}
