/*
 * Feeds a list view with received tasks, each row showing the sender's head image, a name, a class
 * name, an add time, a short content preview and an unread dot. A null or empty list yields a
 * single placeholder row with an icon above a fixed message. The add time is shown as hour and
 * minute when it falls on the same day as the moment the adapter was built, and as a full date
 * otherwise.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.TaskBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.List;

public class ReceiverTaskAdapter extends BaseAdapter {
    private Context mContext;
    private List<TaskBean> mTasks;
    /**
     * Set once in the constructor, so the same-day test compares against construction time, not
     * the time each row is drawn.
     */
    private long toDay = 0L;

    public ReceiverTaskAdapter(Context context, List<TaskBean> mTasks) {
        this.mContext = context;
        this.mTasks = mTasks;
        toDay = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        // One row for a null or empty list, so the placeholder is drawn.
        return mTasks == null || mTasks.size() == 0 ? 1 : mTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiverTaskHolder taskHolder;
        if (mTasks == null || mTasks.size() == 0) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_blank_item, null, false);
            TextView txtBlank = (TextView) convertView.findViewById(R.id.txt_blank_title);
            txtBlank.setText("没有收到任何内容哦!");
            Drawable dr = mContext.getResources().getDrawable(R.mipmap.blank_task_icon);
            // Compound drawables need bounds before they show; using the minimum size keeps the
            // icon at its natural size above the text.
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            txtBlank.setCompoundDrawables(null, dr, null, null);
            txtBlank.setCompoundDrawablePadding(0);
        } else {
            // The placeholder carries no tag, so a recycled placeholder is never cast to a holder
            // when data arrives, and a task row is inflated instead.
            if (convertView != null && convertView.getTag() != null) {
                taskHolder = (ReceiverTaskHolder) convertView.getTag();
            } else {
                taskHolder = new ReceiverTaskHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_send_task_item, null, false);
                taskHolder.cimgReceivedHead = (CircleImageView) convertView.findViewById(R.id.cimgReceivedHead);
                taskHolder.txtReceivedTaskItemPoint = (TextView) convertView.findViewById(R.id.txtReceivedTaskItemPoint);
                taskHolder.txtReceivedName = (TextView) convertView.findViewById(R.id.txtReceivedName);
                taskHolder.txtReceivedTaskTime = (TextView) convertView.findViewById(R.id.txtReceivedTaskTime);
                taskHolder.txtReceivedTaskContex = (TextView) convertView.findViewById(R.id.txtReceivedTaskContext);
                taskHolder.txtReceivedClassName = (TextView) convertView.findViewById(R.id.txtReceivedClassName);
                convertView.setTag(taskHolder);
            }
            //加载图片
            ImageLoader.getInstance().displayImage(mTasks.get(position).getHeadurl(), taskHolder.cimgReceivedHead,
                    ImageLoaderUtils.getOptions(R.mipmap.user_default_icon), null);

            taskHolder.txtReceivedName.setText(mTasks.get(position).getBackupname());
            // For example, a task added this morning shows as 09:15, and one added yesterday shows
            // as its yyyy-MM-dd date.
            if (TimeUtils.isSameDayOfMillis(toDay, mTasks.get(position).getAddtime())) {
                taskHolder.txtReceivedTaskTime.setText(TimeUtils.convertDataForTimeMillis("HH:mm", mTasks.get(position).getAddtime()));
            } else {
                taskHolder.txtReceivedTaskTime.setText(TimeUtils.convertDataForTimeMillis("yyyy-MM-dd", mTasks.get(position).getAddtime()));
            }
            taskHolder.txtReceivedClassName.setText(mTasks.get(position).getClassname());

            // The preview depends on sound and pictures. With sound 1 and no pictures it shows the
            // voice label, and with sound 1 and pictures it shows the voice and picture labels.
            // Without sound, pictures give the picture label, and only text-only tasks show their
            // content.
            if (mTasks.get(position).getSound() == 1) {
                if (mTasks.get(position).getPics() == null || mTasks.get(position).getPics().size() == 0) {
                    taskHolder.txtReceivedTaskContex.setText("[ 语音 ] …");
                } else {
                    taskHolder.txtReceivedTaskContex.setText("[ 语音 ] [ 图片 ]…");
                }
            } else {
                if (mTasks.get(position).getPics() == null || mTasks.get(position).getPics().size() == 0) {
                    taskHolder.txtReceivedTaskContex.setText(mTasks.get(position).getContent());
                } else {
                    taskHolder.txtReceivedTaskContex.setText("[ 图片 ]…");
                }
            }
            // A read status of 0 shows the unread dot. INVISIBLE rather than GONE keeps the row
            // layout from shifting.
            if (mTasks.get(position).getReadstatus() == 0) {
                taskHolder.txtReceivedTaskItemPoint.setVisibility(View.VISIBLE);
            } else {
                taskHolder.txtReceivedTaskItemPoint.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private class ReceiverTaskHolder {
        private CircleImageView cimgReceivedHead;
        private TextView txtReceivedTaskItemPoint;
        private TextView txtReceivedName;
        private TextView txtReceivedTaskTime;
        private TextView txtReceivedTaskContex;
        private TextView txtReceivedClassName;
    }
}
