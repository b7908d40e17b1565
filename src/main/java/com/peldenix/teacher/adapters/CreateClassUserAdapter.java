/*
 * Backs the member editor for a class: a fixed two-group expandable list, teachers first and other
 * members second, each filled from its own ContactBean list. Every add, import, edit and delete
 * control sends clicks to one listener from the caller. Group controls carry their group position
 * as tag, child controls carry their ContactBean, so that listener can tell what was tapped. Both
 * lists are held by reference, so the caller edits them and then refreshes the adapter.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ContactBean;

import java.util.List;

public class CreateClassUserAdapter extends BaseExpandableListAdapter {
    private List<ContactBean> mClassTeacher;
    private List<ContactBean> mClassOther;
    private Context mContext;
    /**
     * There are exactly two groups; position 0 maps to mClassTeacher and every other position to
     * mClassOther throughout the adapter.
     */
    private String[] groups = {"班级的老师", "班级的成员"};
    /**
     * Supplied by the caller and attached to the two group buttons and the two child icons. The
     * listener has to tell them apart by view and by the type of tag each carries.
     */
    private View.OnClickListener mOnClick;

    public CreateClassUserAdapter(Context context, List<ContactBean> mClassTeacher, List<ContactBean> mClassOther, View.OnClickListener onClick) {
        this.mContext = context;
        this.mClassTeacher = mClassTeacher;
        this.mClassOther = mClassOther;
        this.mOnClick = onClick;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    /**
     * Both lists must be non-null, because their sizes are read with no check.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return mClassTeacher.size();
        } else {
            return mClassOther.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return mClassTeacher.get(childPosition);
        } else {
            return mClassOther.get(childPosition);
        }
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_create_class_group, null, false);
            groupHolder.txtGroupHint = (TextView) convertView.findViewById(R.id.txtGroupHint);
            groupHolder.txtImportUser = (TextView) convertView.findViewById(R.id.txtImportUser);
            groupHolder.txtHandAddUser = (TextView) convertView.findViewById(R.id.txtHandAddUser);
            groupHolder.imgClassGroupLine = (ImageView) convertView.findViewById(R.id.imgClassGroupLine);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Header text with the live count, e.g. three teachers gives "班级老师 ( 3人 )"; it is rebuilt
        // on each bind, so the caller must refresh the adapter after the lists change.
        String strHint = "";
        if (groupPosition == 0) {
            strHint = "班级老师 ( " + mClassTeacher.size() + "人 )";
        } else {
            strHint = "班级成员 ( " + mClassOther.size() + "人 )";
        }
        groupHolder.txtGroupHint.setText(strHint);
        // The group position is boxed into an Integer tag so the shared listener knows which list
        // an import or manual add belongs to.
        groupHolder.txtImportUser.setTag(groupPosition);
        groupHolder.txtHandAddUser.setTag(groupPosition);
        groupHolder.txtImportUser.setOnClickListener(mOnClick);
        groupHolder.txtHandAddUser.setOnClickListener(mOnClick);
        // The divider under the header shows only when the teacher group is empty (e.g. 0 teachers
        // gives VISIBLE, 2 gives GONE); the member group never shows it.
        if (groupPosition == 0) {
            if (mClassTeacher.size() == 0) {
                groupHolder.imgClassGroupLine.setVisibility(View.VISIBLE);
            } else {
                groupHolder.imgClassGroupLine.setVisibility(View.GONE);
            }
        } else {
            groupHolder.imgClassGroupLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_add_member_item, null, false);
            childHolder.imgDelClassUser = (ImageView) convertView.findViewById(R.id.imgDelClassUser);
            childHolder.imgEditClassUser = (ImageView) convertView.findViewById(R.id.imgEditClassUser);
            childHolder.txtClassUserName = (TextView) convertView.findViewById(R.id.txtClassUserName);
            // Fake bold is set on each TextView's own paint once at inflate time, and it persists
            // when the row is recycled.
            TextPaint tp = childHolder.txtClassUserName.getPaint();
            tp.setFakeBoldText(true);
            childHolder.txtClassUserPhone = (TextView) convertView.findViewById(R.id.txtClassUserPhone);
            TextPaint tp1 = childHolder.txtClassUserPhone.getPaint();
            tp1.setFakeBoldText(true);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // The bean comes from the list that matches the group, using the same position-0 rule as
        // getChildrenCount.
        ContactBean bean = null;
        if (groupPosition == 0) {
            bean = mClassTeacher.get(childPosition);
        } else {
            bean = mClassOther.get(childPosition);
        }
        childHolder.txtClassUserName.setText(bean.getName());
        childHolder.txtClassUserPhone.setText(bean.getPhone());
        // Edit and delete icons carry the bean itself, not its position, so the listener can act
        // on the object the row showed.
        childHolder.imgEditClassUser.setTag(bean);
        childHolder.imgDelClassUser.setTag(bean);
        childHolder.imgEditClassUser.setOnClickListener(mOnClick);
        childHolder.imgDelClassUser.setOnClickListener(mOnClick);
        return convertView;
    }

    /**
     * Returning true lets the expandable list send child-click events for member rows, on top of
     * the icon listeners.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        private TextView txtGroupHint;
        private TextView txtHandAddUser;
        private TextView txtImportUser;
        private ImageView imgClassGroupLine;
    }

    private class ChildHolder {
        private TextView txtClassUserName;
        private TextView txtClassUserPhone;
        private ImageView imgDelClassUser;
        private ImageView imgEditClassUser;
    }
}
