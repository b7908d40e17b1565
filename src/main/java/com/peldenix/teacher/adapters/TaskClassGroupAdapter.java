/*
 * Lists the user's class groups, one row each with the name, teacher and member counts and two
 * status icons, or a single placeholder row when the list is null or empty. The list is held by
 * reference, so rows follow changes to it only after notifyDataSetChanged.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.TaskClassGroupBean;

import java.util.ArrayList;

/**
 * 描述：我的班级的适配器
 */
public class TaskClassGroupAdapter extends BaseAdapter {
    private ArrayList<TaskClassGroupBean> myClassList;
    private Context mContext;

    public TaskClassGroupAdapter(Context mContext, ArrayList<TaskClassGroupBean> arrList) {
        this.mContext = mContext;
        this.myClassList = arrList;
    }

    @Override
    public int getCount() {
        // A null or empty list still counts as one row so getView can draw the placeholder;
        // getItem returns null for that row.
        return myClassList == null || myClassList.size() == 0 ? 1 : myClassList.size();
    }

    @Override
    public Object getItem(int position) {
        return myClassList == null || myClassList.size() <= 0 ? null : myClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is inflated fresh each time and never given a tag, which lets the check
        // below tell it apart from a recycled class row.
        if (myClassList == null || myClassList.size() == 0) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_blank_item, null, false);
            TextView txtBlank = (TextView) convertView.findViewById(R.id.txt_blank_title);
            // Removes any compound drawables from the placeholder text so only the message shows.
            txtBlank.setCompoundDrawables(null, null, null, null);
            // softType "1" gets a prompt to create a class with the "+" button; any other value
            // gets a prompt to contact the head teacher.
            if (MyApplication.softType.equals("1")) {
                txtBlank.setText("您还没有创建任何班级\r\n请点击右上角的“+”号创建班级");
            } else {
                txtBlank.setText("您还没有被添加到任何班级\r\n请联系班主任");
            }
            return convertView;
        }

        TaskClassGroupHolder taskClassGroupHolder;
        // A null tag means the recycled view is the placeholder, so a class row is inflated rather
        // than casting a missing tag.
        if (convertView == null || convertView.getTag() == null) {
            taskClassGroupHolder = new TaskClassGroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_class_group_item, null, false);
            taskClassGroupHolder.txtClassGroupName = (TextView) convertView.findViewById(R.id.txtClassGroupName);
            taskClassGroupHolder.txtClassGroupTeacherCount = (TextView) convertView.findViewById(R.id.txtClassGroupTeacherCount);
            taskClassGroupHolder.txtClassGroupUserCount = (TextView) convertView.findViewById(R.id.txtClassGroupUserCount);
            taskClassGroupHolder.imgClassPushStatus = (ImageView) convertView.findViewById(R.id.imgClassPushStatus);
            taskClassGroupHolder.imgClassDreamTree = (ImageView) convertView.findViewById(R.id.imgClassDreamTree);

            convertView.setTag(taskClassGroupHolder);
        } else {
            taskClassGroupHolder = (TaskClassGroupHolder) convertView.getTag();
        }
        taskClassGroupHolder.txtClassGroupName.setText(myClassList.get(position).getName());
        taskClassGroupHolder.txtClassGroupTeacherCount.setText("教师" + myClassList.get(position).getTaskteachercount() + "人");
        taskClassGroupHolder.txtClassGroupUserCount.setText("成员" + myClassList.get(position).getTaskgroupercount() + "人");

        // The member count shows only when istaskmember is 1, while the teacher count is always
        // shown.
        if (myClassList.get(position).getIstaskmember() == 1) {
            taskClassGroupHolder.txtClassGroupUserCount.setVisibility(View.VISIBLE);
        } else {
            taskClassGroupHolder.txtClassGroupUserCount.setVisibility(View.GONE);
        }

        if (myClassList.get(position).getIssendPush() == 1) {
            taskClassGroupHolder.imgClassPushStatus.setVisibility(View.VISIBLE);
        } else {
            taskClassGroupHolder.imgClassPushStatus.setVisibility(View.GONE);
        }
        // The dream-tree icon shows once the active count reaches the activated count: 5 of 5 or 6
        // of 5 shows it, 4 of 5 hides it, and 0 of 0 also shows it.
        if (myClassList.get(position).getUserActiveCount() >= myClassList.get(position).getActivatedCount()) {
            taskClassGroupHolder.imgClassDreamTree.setVisibility(View.VISIBLE);
        } else {
            taskClassGroupHolder.imgClassDreamTree.setVisibility(View.GONE);
        }
        return convertView;
    }

    class TaskClassGroupHolder {
        private TextView txtClassGroupName;
        private TextView txtClassGroupTeacherCount;
        private TextView txtClassGroupUserCount;
        private ImageView imgClassPushStatus;
        private ImageView imgClassDreamTree;
    }
}
