/*
 * Lists contacts grouped by ContactsParentsBean, with each group's getList() entries as child rows
 * showing an avatar, nickname, name and phone. Data arrives through setData, which swaps the list
 * and refreshes the widget. Counts and getters treat a null list of groups or children as empty
 * where they check for it. Rows are bound through view holders stored on recycled views.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ContactsParentsBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseExpandableListAdapter{
    /**
     * Starts as an empty list, so the adapter reports zero groups before setData is first called.
     */
    private List<ContactsParentsBean> data = new ArrayList<>();
    private Context mContext;

    public ContactsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged so the widget asks for counts
     * and views again.
     */
    public void setData(List<ContactsParentsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so setData(null) shows an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null has no children, so getChildView is never asked for one
        // of its rows.
        return data.get(groupPosition).getList()==null ? 0 : data.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // With no data this returns Integer 0 in place of a group bean, so callers can't always
        // cast the result to ContactsParentsBean.
        return data==null ? Integer.valueOf(0) : data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a group with no child list; otherwise it looks the child up by
        // position.
        return data.get(groupPosition).getList()==null ? null : data.get(groupPosition).getList().get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder=new GroupHolder();
            convertView= View.inflate(mContext, R.layout.adapter_contacts_group_item,null);
            groupHolder.txt_groupTitle= (TextView) convertView.findViewById(R.id.txt_groupTitle);
            groupHolder.img_isExpand= (ImageView) convertView.findViewById(R.id.img_isExpand);
            groupHolder.txt_groupCount= (TextView) convertView.findViewById(R.id.txt_groupCount);
            convertView.setTag(groupHolder);
        } else {
            groupHolder= (GroupHolder) convertView.getTag();
        }
        // The arrow image follows the expand state each time the group is drawn, so recycled
        // headers show the right icon.
        if (isExpand) {
            groupHolder.img_isExpand.setImageResource(R.drawable.icon_unexpand);
        } else {
            groupHolder.img_isExpand.setImageResource(R.drawable.icon_expand);
        }
        groupHolder.txt_groupTitle.setText(data.get(groupPosition).getName());
        // Applies the same null-means-zero rule as getChildrenCount; a group of 5 shows " ( 5人 )".
        groupHolder.txt_groupCount.setText(" ( " + (data.get(groupPosition).getList() == null ? 0 : data.get(groupPosition).getList().size()) + "人 )");

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildHolder childHolder;
        if (convertView == null) {
            childHolder=new ChildHolder();
            convertView= View.inflate(mContext, R.layout.adapter_contacts_child_item,null);
            childHolder.img_user_headimg= (CircleImageView) convertView.findViewById(R.id.img_user_headimg);
            childHolder.txt_nickName= (TextView) convertView.findViewById(R.id.txt_nickName);
            childHolder.txt_userName= (TextView) convertView.findViewById(R.id.txt_userName);
            childHolder.txt_userTelPhone= (TextView) convertView.findViewById(R.id.txt_userTelPhone);
            convertView.setTag(childHolder);
        } else {
            childHolder= (ChildHolder) convertView.getTag();
        }
        // Each child field is read again by position; the avatar is loaded from its URL into the
        // circular image view through ImageLoaderUtils.
        ImageLoaderUtils.displayFromHttp(data.get(groupPosition).getList().get(childPosition).getHeadUrl(),childHolder.img_user_headimg);
        childHolder.txt_nickName.setText(data.get(groupPosition).getList().get(childPosition).getNickName());
        childHolder.txt_userName.setText(data.get(groupPosition).getList().get(childPosition).getName());
        childHolder.txt_userTelPhone.setText(data.get(groupPosition).getList().get(childPosition).getTelePhone());
        return convertView;
    }

    /**
     * Children can be selected, so the expandable list's child-click callbacks fire for these
     * rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        TextView txt_groupTitle;
        ImageView img_isExpand;
        TextView txt_groupCount;
    }
    class ChildHolder {
        CircleImageView img_user_headimg;
        TextView txt_nickName;
        TextView txt_userName;
        TextView txt_userTelPhone;
    }
}
