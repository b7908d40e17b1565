/*
 * Binds notices to rows of the item_my_leave layout, showing the title, an optional status label,
 * the creation time and the sender's name. mIsSend selects a sent view, where the sender is
 * hidden, or a received view, where it shows. Status labels are loaded once from
 * notice_status_array. setData swaps the list and the mode together and rebinds.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.NoticeBean;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;

import java.util.List;

public class MyNoticeAdapter extends BaseAdapter
{

    private Context mContext;

    private List<NoticeBean> mData;

    private boolean mIsSend = false; // whether the list shows notices sent by the user

    /**
     * Loaded once in the constructor and indexed directly by a notice's status.
     */
    private String[] noticeStatusArray;

    public MyNoticeAdapter(Context context, List<NoticeBean> data, boolean isSend)
    {
        mContext = context;
        mData = data;
        noticeStatusArray = context.getResources().getStringArray(R.array.notice_status_array);
        this.mIsSend = isSend;
    }

    /**
     * Both values change in one call, so after the rebind the sender visibility always matches the
     * list shown.
     */
    public void setData(List<NoticeBean> data, boolean isSend)
    {
        mData = data;
        mIsSend = isSend;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mData.size(); }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder{
        public TextView txtTitle;
        public TextView txtDuration;
        public View layLeaveUser;
        public TextView txtStatus;
        public TextView txtCreateTime;
        public TextView txtSender;
        public ImageView imgVerticalLine;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_leave, null, false);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
            holder.layLeaveUser = convertView.findViewById(R.id.lay_leave_user);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.txtCreateTime = (TextView) convertView.findViewById(R.id.txt_create_time);
            holder.txtSender = (TextView) convertView.findViewById(R.id.txt_item_sender);
            holder.imgVerticalLine = (ImageView) convertView.findViewById(R.id.img_vertical_line);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        // The sender's text is still set below even when hidden, so a later switch of mode needs
        // only a rebind.
        if (mIsSend) {
            holder.txtSender.setVisibility(View.GONE);
        } else {
            holder.txtSender.setVisibility(View.VISIBLE);
        }

        holder.txtTitle.setText(mData.get(position).getTitle());
        // status and divider only for notices with a handled status
        if (mData.get(position).getNoticeConId() > 0 && mData.get(position).getStatus() > 0) {
            // The status itself is the index, so status 1 reads noticeStatusArray[1]; index 0 is
            // not read here because the condition requires a status above 0.
            holder.txtStatus.setText(noticeStatusArray[mData.get(position).getStatus()]);
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.imgVerticalLine.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not a status
            // shows.
            holder.txtStatus.setVisibility(View.INVISIBLE);
            holder.imgVerticalLine.setVisibility(View.INVISIBLE);
        }

        holder.txtCreateTime.setText(TimeUtils.convertDataForTimeMillis(mData.get(position).getCreateTime()));

        if (!StringUtils.isEmpty(mData.get(position).getName())) {
            holder.txtSender.setText(mData.get(position).getName());
        }else{
            // Clearing keeps a recycled row from showing the previous notice's sender.
            holder.txtSender.setText("");
        }

        return convertView;
    }
}
