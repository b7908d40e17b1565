/*
 * Shows which members of each class have read a task, as an expandable list with one group per
 * ConfirmDataBean (class name plus member count) and one child row per ConfirmPersonsBean under
 * it. The list widget asks for counts and objects through the getter overrides, then calls
 * getGroupView and getChildView to bind recycled rows from the same shared list. Group and child
 * ids are just their positions. Tapping a row's phone icon opens the dialer with that person's
 * number. The list passed in is held, not copied, so callers that change it must let the adapter
 * know.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ConfirmDataBean;
import com.peldenix.teacher.beans.ConfirmPersonsBean;
import com.peldenix.teacher.view.CircleImageView;

import java.util.List;

public class ConfirmTaskAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference; every count, getter and view bind reads this list directly, so each group
     * must have a non-null getPeoples() list.
     */
    private List<ConfirmDataBean> mConfirmData;
    private Context mContext;

    /**
     * Text colors for the read-status label, parsed once in the constructor so that binding rows
     * does not parse them again.
     */
    private int notConfirmColor;
    private int confirmColor;

    public ConfirmTaskAdapter(Context context, List<ConfirmDataBean> mConfirmData) {
        this.mContext = context;
        this.mConfirmData = mConfirmData;
        // readstatus 0 takes the color in confirmColor (#666666); any other value takes the one in
        // notConfirmColor (#999999).
        confirmColor = Color.parseColor("#666666");
        notConfirmColor = Color.parseColor("#999999");
    }

    /**
     * One listener shared by every phone icon: it reads the number from the clicked view's tag,
     * which getChildView sets on each bind. ACTION_DIAL with a tel: URI opens the dialer with the
     * number filled in; the user still has to place the call. A tag of "123" gives the URI
     * tel:123.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strTel = (String) v.getTag();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + strTel);
            intent.setData(data);
            mContext.startActivity(intent);
        }
    };

    @Override
    public int getGroupCount() {
        return mConfirmData.size();
    }

    /**
     * Group positions come from the list widget and are assumed to be in range; there is no null
     * or bounds check here.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mConfirmData.get(groupPosition).getPeoples().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mConfirmData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mConfirmData.get(groupPosition).getPeoples().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are positions alone, so two children in different groups can share an id; hasStableIds
     * returns false to tell the widget that ids are not tied to the data.
     */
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
        // New rows are inflated and their views looked up once, then kept in a holder on the
        // view's tag; recycled rows reuse the holder.
        GroupHolder groupHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_user_group_item, null);
            groupHolder = new GroupHolder();
            groupHolder.chTaskChooseGroup = (CheckBox) convertView.findViewById(R.id.chTaskChooseGroup);
            groupHolder.txtTaskChooseGroupName = (TextView) convertView.findViewById(R.id.txtTaskChooseGroupName);
            groupHolder.txtTaskChooseGroupCount = (TextView) convertView.findViewById(R.id.txtTaskChooseGroupCount);
            groupHolder.imgTaskChooseGroupMore = (ImageView) convertView.findViewById(R.id.imgTaskChooseGroupMore);
            groupHolder.imgChooseGroupLine = (ImageView) convertView.findViewById(R.id.imgChooseGroupLine);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // This layout's checkbox and divider are hidden on every bind, so a recycled row always
        // looks the same whatever state it had before.
        groupHolder.chTaskChooseGroup.setVisibility(View.GONE);
        groupHolder.imgChooseGroupLine.setVisibility(View.GONE);
        if (isExpanded) {
            groupHolder.imgTaskChooseGroupMore.setImageResource(R.mipmap.taskchoose_send_up);
        } else {
            groupHolder.imgTaskChooseGroupMore.setImageResource(R.mipmap.taskchoose_send_down);
        }
        // Shows the number of people in the group, e.g. a class of 12 gives "( 12人 )".
        groupHolder.txtTaskChooseGroupCount.setText("( " + mConfirmData.get(groupPosition).getPeoples().size() + "人 )");
        groupHolder.txtTaskChooseGroupName.setText(mConfirmData.get(groupPosition).getClassName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows follow the same inflate-once, holder-in-tag pattern as the group rows.
        UserHolder userHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_user_item, null, false);
            userHolder = new UserHolder();
            userHolder.cimgClassUser = (CircleImageView) convertView.findViewById(R.id.cimgClassUser);
            userHolder.txtClassUserName = (TextView) convertView.findViewById(R.id.txtClassUserName);
            userHolder.txtClassUserNickname = (TextView) convertView.findViewById(R.id.txtClassUserNickname);
            userHolder.txtClassUserPhone = (TextView) convertView.findViewById(R.id.txtClassUserPhone);
            userHolder.imgClassUserEditor = (ImageView) convertView.findViewById(R.id.imgClassUserEditor);
            userHolder.cboxClassUser = (CheckBox) convertView.findViewById(R.id.cboxClassUser);
            // Setting the checkbox hidden and the status label visible only at inflate time is
            // enough, because no bind below changes either of them.
            userHolder.cboxClassUser.setVisibility(View.GONE);
            userHolder.imgClassUserPhone = (ImageView) convertView.findViewById(R.id.imgClassUserPhone);
            userHolder.txtConfirmTaskStatus = (TextView) convertView.findViewById(R.id.txtConfirmTaskStatus);
            userHolder.txtConfirmTaskStatus.setVisibility(View.VISIBLE);
            convertView.setTag(userHolder);
        } else {
            userHolder = (UserHolder) convertView.getTag();
        }
        ConfirmPersonsBean user = mConfirmData.get(groupPosition).getPeoples().get(childPosition);
        // The avatar loads asynchronously through the image loader singleton, so that loader must
        // be set up before any row is shown.
        ImageLoader.getInstance().displayImage(user.getHeadUrl(), userHolder.cimgClassUser);
        userHolder.txtClassUserName.setText(user.getBackname());
        userHolder.txtClassUserPhone.setText(user.getTel());
        // Recycled rows are reset on each bind: the edit icon is hidden again and the phone tag
        // and listener are replaced.
        userHolder.imgClassUserEditor.setVisibility(View.GONE);
        userHolder.txtClassUserNickname.setText(user.getNickName());
        // The tag carries this row's phone number so the shared onClick can dial it; it is reset
        // on each bind because rows are reused.
        userHolder.imgClassUserPhone.setTag(mConfirmData.get(groupPosition).getPeoples().get(childPosition).getTel());
        userHolder.imgClassUserPhone.setOnClickListener(onClick);
        // readstatus 0 shows the unread label 未读; any other value shows the read label 已读, with
        // the matching color picked on the next line.
        userHolder.txtConfirmTaskStatus.setText(user.getReadstatus() == 0 ? "未读" : "已读");
        userHolder.txtConfirmTaskStatus.setTextColor(user.getReadstatus() == 0 ? confirmColor : notConfirmColor);
        return convertView;
    }

    /**
     * Rows can't be selected as a whole; only the phone icon responds to taps.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class GroupHolder {
        private CheckBox chTaskChooseGroup;
        private TextView txtTaskChooseGroupName;
        private TextView txtTaskChooseGroupCount;
        private ImageView imgTaskChooseGroupMore;
        private ImageView imgChooseGroupLine;
    }

    class UserHolder {
        private CircleImageView cimgClassUser;
        private TextView txtClassUserName;
        private TextView txtClassUserPhone;
        private TextView txtClassUserNickname;
        private ImageView imgClassUserEditor;
        private CheckBox cboxClassUser;
        private ImageView imgClassUserPhone;
        private TextView txtConfirmTaskStatus;
    }
}
