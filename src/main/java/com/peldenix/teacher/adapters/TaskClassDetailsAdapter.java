/*
 * Splits a flat list of TaskSendUserBean into the two sections of an expandable list: beans whose
 * type is 1 go to the first group and all others to the second, each in input order. Each child
 * row shows an avatar, names and a phone number, plus an edit icon, a phone icon and a selection
 * checkbox depending on two flags. Selection state lives in each bean's checked field, which
 * setShowCheckBox clears and getIsChecked reads. Taps on the edit and phone icons are passed to
 * the OnClickEditTaskClassUserName callback as group and child positions, which index into the
 * same two lists that getChild uses.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.TaskSendUserBean;
import com.peldenix.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TaskClassDetailsAdapter extends BaseExpandableListAdapter {
    /**
     * Group header labels; the array length fixes the group count at two, and index 0 always pairs
     * with mClassTeacher while index 1 pairs with mClassOther.
     */
    private String[] groups = {"班级的老师", "班级的成员"};
    private List<TaskSendUserBean> mClassTeacher;
    private List<TaskSendUserBean> mClassOther;
    private Context mContext;
    /**
     * When true, child rows show a checkbox and checked rows are tinted; change it only through
     * setShowCheckBox so the checked flags are reset and the list redraws.
     */
    private boolean mShowCheckBox = false;
    private boolean mShowEditView = true;
    /**
     * Background colour for checked rows while selection mode is on, parsed once here instead of
     * on every bind.
     */
    private int checkColor;
    private OnClickEditTaskClassUserName mOnClickEditTaskClassUserName;

    /**
     * The beans are stored by reference in the two group lists, so checked flags set on them are
     * visible to whoever holds arrList; a null list leaves both groups empty.
     */
    public TaskClassDetailsAdapter(Context mContext, List<TaskSendUserBean> arrList,
                                   OnClickEditTaskClassUserName onClickEditTaskClassUserName) {
        this.mContext = mContext;
        this.mOnClickEditTaskClassUserName = onClickEditTaskClassUserName;
        mClassTeacher = new ArrayList<>();
        mClassOther = new ArrayList<>();
        checkColor = Color.parseColor("#fbf0ea");
        if (arrList != null) {
            for (int i = 0; i < arrList.size(); i++) {
                // Type 1 places a bean in the first group, and any other value, including 0, goes
                // to the second; for example types [1, 2, 1] give two teachers and one member.
                if (arrList.get(i).getType() == 1) {
                    mClassTeacher.add(arrList.get(i));
                } else {
                    mClassOther.add(arrList.get(i));
                }
            }
        }
    }

    /**
     * 设置是否显示编辑框
     *
     * @param showEditView
     */
    public void setShowEditView(boolean showEditView) {
        // No notifyDataSetChanged here, so visible rows keep their old edit icon until the list
        // next redraws.
        this.mShowEditView = showEditView;
    }

    /**
     * Turning selection mode on clears the checked flag of every bean in both groups so a new
     * selection starts empty; turning it off keeps the flags. Either way the list is redrawn.
     */
    public void setShowCheckBox(boolean onCheckBox) {
        this.mShowCheckBox = onCheckBox;
        if (mShowCheckBox) {
            for (int i = 0; i < mClassTeacher.size(); i++) {
                mClassTeacher.get(i).setChecked(false);
            }
            for (int i = 0; i < mClassOther.size(); i++) {
                mClassOther.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean getShowCheckBox() {
        return mShowCheckBox;
    }

    /**
     * Rebuilds both groups from arrList with the same type rule as the constructor, and a null
     * list empties them; the current mShowCheckBox and mShowEditView settings are kept.
     */
    public void changeData(List<TaskSendUserBean> arrList) {
        mClassTeacher.clear();
        mClassOther.clear();
        if (arrList != null) {
            for (int i = 0; i < arrList.size(); i++) {
                if (arrList.get(i).getType() == 1) {
                    mClassTeacher.add(arrList.get(i));
                } else {
                    mClassOther.add(arrList.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first checked bean, teachers first; false when nothing is checked or both
     * groups are empty.
     */
    public boolean getIsChecked() {
        for (int i = 0; i < mClassTeacher.size(); i++) {
            if (mClassTeacher.get(i).isChecked()) {
                return true;
            }
        }

        for (int i = 0; i < mClassOther.size(); i++) {
            if (mClassOther.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 maps to the second list.
        return groupPosition == 0 ? mClassTeacher.size() : mClassOther.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? mClassTeacher.get(childPosition) : mClassOther.get(childPosition);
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
        TitleHolder titleHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_class_title, null, false);
            titleHolder = new TitleHolder();
            titleHolder.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            convertView.setTag(titleHolder);
        } else {
            titleHolder = (TitleHolder) convertView.getTag();
        }
        titleHolder.txtGroupName.setText(groups[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UserHolder userHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_user_item, null, false);

            userHolder = new UserHolder();
            userHolder.cimgClassUser = (CircleImageView) convertView
                    .findViewById(R.id.cimgClassUser);
            userHolder.txtClassUserName = (TextView) convertView
                    .findViewById(R.id.txtClassUserName);
            userHolder.txtClassUserNickname = (TextView) convertView
                    .findViewById(R.id.txtClassUserNickname);
            userHolder.txtClassUserPhone = (TextView) convertView
                    .findViewById(R.id.txtClassUserPhone);
            userHolder.imgClassUserEditor = (ImageView) convertView
                    .findViewById(R.id.imgClassUserEditor);
            userHolder.cboxClassUser = (CheckBox) convertView.findViewById(R.id.cboxClassUser);
            // The checkbox only mirrors the bean's checked field, so a tap on the box itself does
            // not change it.
            userHolder.cboxClassUser.setClickable(false);
            userHolder.imgClassUserPhone = (ImageView) convertView.findViewById(R.id.imgClassUserPhone);
            convertView.setTag(userHolder);
        } else {
            userHolder = (UserHolder) convertView.getTag();
        }

        TaskSendUserBean classUserBean;
        // Same group-to-list rule as getChild, so callback positions resolve to this bean.
        if (groupPosition == 0) {
            classUserBean = mClassTeacher.get(childPosition);
        } else {
            classUserBean = mClassOther.get(childPosition);
        }

        ImageLoader.getInstance().displayImage(classUserBean.getHeadUrl(), userHolder.cimgClassUser);
        userHolder.txtClassUserNickname.setText(classUserBean.getNickName());
        userHolder.txtClassUserName.setText(classUserBean.getName());
        userHolder.txtClassUserPhone.setText(classUserBean.getTel());

        // The listener is set again on every bind because a recycled row would otherwise report an
        // earlier row's positions; when hidden, the icon is GONE and cannot be tapped.
        if (mShowEditView) {
            userHolder.imgClassUserEditor.setVisibility(View.VISIBLE);
            userHolder.imgClassUserEditor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnClickEditTaskClassUserName.clickPos(groupPosition, childPosition);
                }
            });
        } else {
            userHolder.imgClassUserEditor.setVisibility(View.GONE);
        }
        // The id is compared as text against the logged-in user's id, so appuserid 42 matches an
        // id of "42"; the phone listener below is bound whether or not the icon is shown.
        int userId = classUserBean.getAppuserid();
        if (String.valueOf(userId).equals(MyApplication.getApplication().getUserInfo().getId())) {
            //如果是自己的就将电话图片隐藏
            userHolder.imgClassUserPhone.setVisibility(View.GONE);
        } else {
            userHolder.imgClassUserPhone.setVisibility(View.VISIBLE);
        }
        userHolder.imgClassUserPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickEditTaskClassUserName.clickPhone(groupPosition, childPosition);
            }
        });

        // Set before the visibility branch so a recycled row never shows another bean's check
        // state.
        userHolder.cboxClassUser.setChecked(classUserBean.isChecked());
        // Every branch sets both the checkbox visibility and the background, because a recycled
        // row may arrive tinted or with a visible box from an earlier bind.
        if (mShowCheckBox) {
            //如果是老师，并且是自己，则不显示，只占位置
            if (groupPosition == 0 && String.valueOf(mClassTeacher.get(childPosition).getAppuserid()).equals(MyApplication.getApplication().getUserInfo().getId())) {
                userHolder.cboxClassUser.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                userHolder.cboxClassUser.setVisibility(View.VISIBLE);
                // Only in this branch is the tint applied; a checked row outside selection mode
                // stays white.
                convertView.setBackgroundColor(classUserBean.isChecked() ? checkColor : Color.WHITE);
            }
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            userHolder.cboxClassUser.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, including the logged-in teacher's own row with the hidden checkbox, reports
        // clicks to the list.
        return true;
    }

    class TitleHolder {
        private TextView txtGroupName;
    }

    /**
     * Kept in the row's tag so a recycled row reuses its looked-up views instead of calling
     * findViewById again.
     */
    class UserHolder {
        private CircleImageView cimgClassUser;
        private TextView txtClassUserName;
        private TextView txtClassUserNickname;
        private TextView txtClassUserPhone;
        private ImageView imgClassUserEditor;
        private CheckBox cboxClassUser;
        private ImageView imgClassUserPhone;
    }

    /**
     * Both methods receive the group index (0 or 1) and the child index within that group, which
     * getChild turns back into the bean.
     */
    public interface OnClickEditTaskClassUserName {
        void clickPos(int groupPos, int childPos);

        void clickPhone(int groupPos, int childPos);
    }
}
