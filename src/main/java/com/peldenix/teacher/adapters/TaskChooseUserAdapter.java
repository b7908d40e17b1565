/*
 * Drives a checkable expandable list where each group is a TaskSendGroupBean and its children are
 * TaskSendUserBean members. Each group's members are sorted when data arrives. The child rows
 * interleave one or two type header rows with the members, so getChildrenCount, getChildType and
 * getChildView must agree on how positions map to list indexes. Check state lives in the beans:
 * group, header and member checkboxes write to them and call notifyDataSetChanged, and rows redraw
 * from bean state. With isWork set, checking anything clears every other group, so only one group
 * holds selections.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.TaskSendGroupBean;
import com.peldenix.teacher.beans.TaskSendUserBean;
import com.peldenix.teacher.view.CircleImageView;

import java.util.Collections;
import java.util.List;

/**
 * 作业选人可扩展listview 适配器
 */
public class TaskChooseUserAdapter extends BaseExpandableListAdapter{
	private Context mContext;
	private List<TaskSendGroupBean> mListData;
	/**
	 * View types returned by getChildType: 0 marks a type header row and 1 marks a member row.
	 */
	private final int TypeChild=0;
	private final int ItemChild=1;
	/**
	 * Background for member rows whose bean is checked; unchecked rows are painted white.
	 */
	private int checkColor;
	private boolean isWork=false;//是不是作业的选人

	public TaskChooseUserAdapter(Context context, List<TaskSendGroupBean> listData,boolean isWork){

		mContext=context;
		mListData=listData;
		this.isWork=isWork;
		checkColor=Color.parseColor("#fbf0ea");
		if(mListData!=null){//将列表的数据排序，老师在前面
			for(int i=0;i<mListData.size();i++){
				if(mListData.get(i).getGroupuser()!=null){
					// Collections.sort uses the member bean's natural ordering, and the header and
					// index mapping below rely on all type-1 members coming first.
					Collections.sort(mListData.get(i).getGroupuser());;
				}

			}

		}
	}
	/**
	 * Replaces the list by reference, re-sorts each group's members the same way the constructor
	 * does, and redraws.
	 */
	public void changeData(List<TaskSendGroupBean> listData){
		mListData=listData;
		if(mListData!=null){//将列表的数据排序，老师在前面
			for(int i=0;i<mListData.size();i++){
				if(mListData.get(i).getGroupuser()!=null){
					Collections.sort(mListData.get(i).getGroupuser());;
				}

			}

		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mListData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mListData.get(groupPosition).getGroupuser()== null
				||mListData.get(groupPosition).getGroupuser().size()==0) {
			return 0;
		} else {
			// Adds one header when the first and last sorted members share a type, and two
			// otherwise. Example: 3 type-1 and 5 type-2 members give 8 + 2 = 10 children, while 4
			// members all of type 2 give 4 + 1 = 5.
			return mListData.get(groupPosition).getGroupuser().get(0).getType() == mListData.get(groupPosition).getGroupuser().get(
					mListData.get(groupPosition).getGroupuser().size() - 1).getType() ? mListData.get(groupPosition).getGroupuser().size() + 1: mListData.get(groupPosition).getGroupuser().size() + 2;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return  mListData.get(groupPosition).getGroupuser().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int childCount=getChildrenCount(groupPosition);
		if((childCount- mListData.get(groupPosition).getGroupuser().size())==1){//只有一种成员
			return  childPosition== 0? TypeChild: ItemChild;
		}else{
			if(childPosition==0){//第一个显示老师的分类
				return TypeChild;
			}
			// Example with 3 teachers among 8 members: headers sit at 0 and 4, teachers at 1 to 3,
			// and the other members at 5 to 9. This assumes getTeacherCount equals the number of
			// leading type-1 members.
			if(childPosition == mListData.get(groupPosition).getTeacherCount() + 1){//第二个显示学生的分类
				return TypeChild;
			}
			return ItemChild;
		}
	}

	@Override
	public int getChildTypeCount() {
		// Two view types mean the list hands a recycled view back only to a row of the same type,
		// so the getTag casts in getChildView match the holder stored there.
		return 2;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if(convertView==null){
			convertView= LayoutInflater.from(mContext).inflate(R.layout.adapter_task_user_group_item, null);
			groupHolder=new GroupHolder();
			groupHolder.chTaskChooseGroup=(CheckBox)convertView.findViewById(R.id.chTaskChooseGroup);
			groupHolder.txtTaskChooseGroupName=(TextView)convertView.findViewById(R.id.txtTaskChooseGroupName);
			groupHolder.txtTaskChooseGroupCount=(TextView)convertView.findViewById(R.id.txtTaskChooseGroupCount);
			groupHolder.imgTaskChooseGroupMore=(ImageView)convertView.findViewById(R.id.imgTaskChooseGroupMore);
			groupHolder.imgChooseGroupLine=(ImageView)convertView.findViewById(R.id.imgChooseGroupLine);
			convertView.setTag(groupHolder);
		}else{
			groupHolder=(GroupHolder)convertView.getTag();

		}
		// The old listener is removed before setChecked so that restoring state on a recycled view
		// does not fire it and change the data.
		groupHolder.chTaskChooseGroup.setOnCheckedChangeListener(null);
		groupHolder.chTaskChooseGroup.setChecked(mListData.get(groupPosition).getGroupuser()!=null && mListData.get(groupPosition).getCheckedCount() ==mListData.get(groupPosition).getGroupuser().size());//增加判断 是人数 是不是等于已经选中的人数
		groupHolder.chTaskChooseGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The group checkbox writes through to every member of its group; a group with a
				// null member list leaves the data unchanged.
				if(mListData.get(groupPosition).getGroupuser()!=null){
					mListData.get(groupPosition).setChecked(isChecked);
					if (isWork && isChecked){
						//作业是单选，选中前要取消之前的所有选中状态
						for (int i=0;i<mListData.size();i++){
							if (i!=groupPosition){
								mListData.get(i).setChecked(false);
								if (mListData.get(i).getGroupuser()!=null){
									for (int j=0;j<mListData.get(i).getGroupuser().size();j++){
										mListData.get(i).getGroupuser().get(j).setChecked(false);
									}
								}
							}

						}
					}

					for (int i = 0; i < mListData.get(groupPosition).getGroupuser().size(); i++) {
						mListData.get(groupPosition).getGroupuser().get(i).setChecked(isChecked);
					}
					notifyDataSetChanged();
				}
			}
		});

		// The divider under the group is hidden only while the group is expanded and has at least
		// one member.
		if(isExpanded){
			groupHolder.imgTaskChooseGroupMore.setImageResource(R.mipmap.taskchoose_send_up);
			if(mListData.get(groupPosition).getGroupuser()!=null && mListData.get(groupPosition).getGroupuser().size()!=0){
				groupHolder.imgChooseGroupLine.setVisibility(View.INVISIBLE);
			}else{
				groupHolder.imgChooseGroupLine.setVisibility(View.VISIBLE);
			}
		}else{
			groupHolder.imgTaskChooseGroupMore.setImageResource(R.mipmap.taskchoose_send_down);
			groupHolder.imgChooseGroupLine.setVisibility(View.VISIBLE);

		}
		// The count comes from the bean's getCheckedCount and is refreshed on each redraw the
		// listeners trigger.
		groupHolder.txtTaskChooseGroupCount.setText("( "+mListData.get(groupPosition).getCheckedCount()+"人 )");
		groupHolder.txtTaskChooseGroupName.setText(mListData.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		
		TypeHolder typeHolder = null;
		ChildHolder childhoder = null;
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			if (type == TypeChild) {
				typeHolder = new TypeHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_type_item, null, false);
				typeHolder.cboxTaskType = (CheckBox) convertView.findViewById(R.id.cboxTaskType);
				typeHolder.txtTaskType = (TextView) convertView.findViewById(R.id.txtTaskType);
				convertView.setTag(typeHolder);
			}else{
				convertView= LayoutInflater.from(mContext).inflate(R.layout.adapter_task_user_item, null);
				childhoder=new ChildHolder();
				childhoder.cimgClassUser=(CircleImageView)convertView.findViewById(R.id.cimgClassUser);
				childhoder.txtClassUserName=(TextView)convertView.findViewById(R.id.txtClassUserName);
				childhoder.txtClassUserNickname=(TextView)convertView.findViewById(R.id.txtClassUserNickname);
				childhoder.txtClassUserPhone=(TextView)convertView.findViewById(R.id.txtClassUserPhone);
				childhoder.imgClassUserEditor=(ImageView)convertView.findViewById(R.id.imgClassUserEditor);
				childhoder.cboxClassUser=(CheckBox)convertView.findViewById(R.id.cboxClassUser);
				// Member rows show only the checkbox; the edit icon, phone icon and status text
				// are hidden once at inflation, and recycled views keep that state.
				childhoder.cboxClassUser.setVisibility(View.VISIBLE);
				childhoder.imgClassUserEditor=(ImageView)convertView.findViewById(R.id.imgClassUserEditor);
				childhoder.imgClassUserEditor.setVisibility(View.GONE);
				childhoder.imgClassUserPhone=(ImageView)convertView.findViewById(R.id.imgClassUserPhone);
				childhoder.imgClassUserPhone.setVisibility(View.GONE);
				childhoder.imgClassUserPhone=(ImageView)convertView.findViewById(R.id.imgClassUserPhone);

				childhoder.txtConfirmTaskStatus=(TextView)convertView.findViewById(R.id.txtConfirmTaskStatus);
				childhoder.txtConfirmTaskStatus.setVisibility(View.GONE);
				convertView.setTag(childhoder);
			}

		} else {
			if (type == TypeChild) {
				typeHolder = (TypeHolder) convertView.getTag();
			} else {
				childhoder = (ChildHolder) convertView.getTag();
			}
		}
		
		if (type == TypeChild) {
			typeHolder.cboxTaskType.setOnCheckedChangeListener(null);
			// The teacher header is used only for position 0 when the first member is type 1. Any
			// other header, including position 0 of a group with no type-1 members, is tagged as
			// type 2.
			if (childPosition == 0 && mListData.get(groupPosition).getGroupuser().get(0).getType() == 1) {
				typeHolder.txtTaskType.setText("班级的老师");
				// Group position and member type are stored as tags so that the single shared
				// typeChildCheck listener knows which members to change.
				typeHolder.cboxTaskType.setTag(R.id.str_groupid, groupPosition);
				typeHolder.cboxTaskType.setTag(R.id.str_child_obj, 1);
				// The header shows as checked only when every member of its type is checked.
				boolean flag = true;
				for (int i = 0; i < mListData.get(groupPosition).getGroupuser().size(); i++) {
					if (mListData.get(groupPosition).getGroupuser().get(i).getType() == 1 && !mListData.get(groupPosition).getGroupuser().get(i).isChecked()) {
						flag = false;
						break;
					}
				}

				typeHolder.cboxTaskType.setChecked(flag);
			}else{
				typeHolder.txtTaskType.setText("班级的成员");
				typeHolder.cboxTaskType.setTag(R.id.str_groupid, groupPosition);
				typeHolder.cboxTaskType.setTag(R.id.str_child_obj, 2);
				boolean flag = true;
				for (int i = 0; i < mListData.get(groupPosition).getGroupuser().size(); i++) {
					if (mListData.get(groupPosition).getGroupuser().get(i).getType() == 2 && !mListData.get(groupPosition).getGroupuser().get(i).isChecked()) {
						flag = false;
						break;
					}
				}
				typeHolder.cboxTaskType.setChecked(flag);
			}
			typeHolder.cboxTaskType.setOnCheckedChangeListener(typeChildCheck);
		}else{
			// len is the number of header rows (1 or 2), worked out the same way as in
			// getChildType.
			int len = getChildrenCount(groupPosition) - mListData.get(groupPosition).getGroupuser().size();
			TaskSendUserBean currClassUser;
			if (len == 1) {
				currClassUser = mListData.get(groupPosition).getGroupuser().get(childPosition - 1);
			} else {
				// Converts a child position to a member index by subtracting the headers above it.
				// Example with 3 teachers among 8 members: position 9 is past index 7, so it maps
				// to 7. Position 5 looks at index 4, a type-2 member, so it maps to 3. Position 3
				// looks at index 2, type 1, so it maps to 2.
				if (childPosition > mListData.get(groupPosition).getGroupuser().size() - 1) {
					currClassUser = mListData.get(groupPosition).getGroupuser().get(childPosition - 2);
				} else {
					if (mListData.get(groupPosition).getGroupuser().get(childPosition - 1).getType() == 1) {
						currClassUser = mListData.get(groupPosition).getGroupuser().get(childPosition - 1);
					} else {
						currClassUser = mListData.get(groupPosition).getGroupuser().get(childPosition - 2);
					}

				}
			}
			childhoder.txtClassUserNickname.setText(currClassUser.getNickName());
			childhoder.txtClassUserName.setText(currClassUser.getName());
			childhoder.txtClassUserPhone.setText(currClassUser.getTel());

			childhoder.cboxClassUser.setOnCheckedChangeListener(null);
			childhoder.cboxClassUser.setChecked(currClassUser.isChecked());
			childhoder.cboxClassUser.setTag(R.id.str_groupid, groupPosition);
			// The bean itself is stored so that childCheckListener can update it without
			// recomputing the index.
			childhoder.cboxClassUser.setTag(R.id.str_child_obj, currClassUser);
			childhoder.cboxClassUser.setOnCheckedChangeListener(childCheckListener);

			convertView.setBackgroundColor(currClassUser.isChecked()?checkColor: Color.WHITE);

			// Loads the avatar asynchronously through the Universal Image Loader singleton into
			// the recycled image view.
			ImageLoader.getInstance().displayImage(currClassUser.getHeadUrl(), childhoder.cimgClassUser);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by all header checkboxes. It reads the group position and member type from the tags
	 * set in getChildView and checks or unchecks only members of that type. The group's own
	 * checked flag is not updated here.
	 */
	private CompoundButton.OnCheckedChangeListener typeChildCheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int groupPosition = (int) buttonView.getTag(R.id.str_groupid);
			int type = (int) buttonView.getTag(R.id.str_child_obj);
			if (isChecked&&isWork) {//作业是单选，选中前要取消之前的所有选中状态
				for (int i = 0; i < mListData.size(); i++) {
					if (i != groupPosition) {
						mListData.get(i).setChecked(false);
						if (mListData.get(i).getGroupuser()!= null) {
							for (int j = 0; j < mListData.get(i).getGroupuser().size(); j++) {
								mListData.get(i).getGroupuser().get(j).setChecked(false);
							}
						}
					}
				}
			}
			for (int i = 0; i < mListData.get(groupPosition).getGroupuser().size(); i++) {
				if (mListData.get(groupPosition).getGroupuser().get(i).getType() == type) {
					mListData.get(groupPosition).getGroupuser().get(i).setChecked(isChecked);
				}
			}
			notifyDataSetChanged();

		}
	};

	/**
	 * Shared by all member checkboxes. It updates the bean taken from the tag, then keeps the
	 * group flag in step: checking recomputes whether every member is now checked, and unchecking
	 * clears it.
	 */
	private CompoundButton.OnCheckedChangeListener childCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int groupPosition = (int) buttonView.getTag(R.id.str_groupid);
			TaskSendUserBean classUserBean = (TaskSendUserBean) buttonView.getTag(R.id.str_child_obj);

			classUserBean.setChecked(isChecked);
			if (isChecked) {//子项全部选中后，分组选中

				if (isWork) {//作业是单选，选中前要取消之前的所有选中状态
					for (int i = 0; i < mListData.size(); i++) {
						if (groupPosition != i) {
							mListData.get(i).setChecked(false);
							if (mListData.get(i).getGroupuser() != null) {
								for (int j = 0; j < mListData.get(i).getGroupuser().size(); j++) {
									mListData.get(i).getGroupuser().get(j).setChecked(false);;
								}
							}
						}
					}
				}

				boolean flag=true;
				for (int m = 0; m < mListData.get(groupPosition).getGroupuser().size(); m++) {
					if (!mListData.get(groupPosition).getGroupuser().get(m).isChecked()) {
						flag=false;
						break;
					}
				}
				mListData.get(groupPosition).setChecked(flag);

			}else{
				mListData.get(groupPosition).setChecked(false);
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * View holders are cached in each row's tag so that rows are rebound without repeated
	 * findViewById calls.
	 */
	class GroupHolder{
		private TextView txtTaskChooseGroupName;
		private TextView txtTaskChooseGroupCount;
		private ImageView imgTaskChooseGroupMore;
		private CheckBox chTaskChooseGroup;
		private ImageView imgChooseGroupLine;

	}
	class TypeHolder {
		private CheckBox cboxTaskType;
		private TextView txtTaskType;
	}
	class ChildHolder{
		private CircleImageView cimgClassUser;
		private TextView txtClassUserName;
		private TextView txtClassUserNickname;
		private TextView txtClassUserPhone;
		private ImageView imgClassUserPhone;
		private TextView txtConfirmTaskStatus;
		private ImageView imgClassUserEditor;
		private CheckBox cboxClassUser;
	}
}
