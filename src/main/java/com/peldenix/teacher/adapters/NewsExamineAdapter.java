/*
 * Feeds a list view with news items awaiting review, one row per ExamineNewsBean showing its
 * title, formatted add time and a review button. When the list is null or empty, a single
 * placeholder row with a fixed message is shown instead, so getCount and getView both branch on
 * the same emptiness test. Taps on a row's button go to the ExamineNewsListener with the row
 * position. If the listener is null, taps are ignored.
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
import com.peldenix.teacher.beans.ExamineNewsBean;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;

import java.util.List;

/**
 * 校审布告适配器
 */
public class NewsExamineAdapter extends BaseAdapter {

    private List<ExamineNewsBean> mData;
    private Context mContext;
    private String strBlankTitle;
    private ExamineNewsListener mExamineNewsListener;

    public NewsExamineAdapter(Context context, List<ExamineNewsBean> data, ExamineNewsListener examineNewsListener) {
        this.mData = data;
        this.mContext = context;
        this.mExamineNewsListener = examineNewsListener;
    }

    @Override
    public int getCount() {
        // Reports one row for a null or empty list so the placeholder can be drawn. For example,
        // an empty list gives 1 and three items give 3.
        return mData == null || mData.size() == 0 ? 1 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (mData == null || mData.size() == 0) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_blank_data, null, false);

            TextView txtBlank = (TextView) convertView.findViewById(R.id.txt_blank_title);
            txtBlank.setText("没有新内容需要审核哟~休息一下吧~");
            // Twenty lines make the lone placeholder row tall enough to fill much of the list.
            txtBlank.setLines(20);

        } else {
            // The placeholder view is inflated without a tag, so this check keeps it from being
            // cast to a Holder once items arrive; a fresh data row is inflated instead.
            if (convertView != null && convertView.getTag() != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_examine, null, false);
                holder.txtNewsExamineTitle = (TextView) convertView.findViewById(R.id.txt_list_news_examine_title);
                holder.txtNewsExamineTime = (TextView) convertView.findViewById(R.id.txt_list_news_examine_time);
                holder.btnNewsExamine = (Button) convertView.findViewById(R.id.btn_list_news_examine);
                convertView.setTag(holder);
            }

            holder.txtNewsExamineTitle.setText(StringUtils.isEmpty(mData.get(position).getName()) ? "" : mData.get(position).getName());
            holder.txtNewsExamineTime.setText(TimeUtils.convertDataForTimeMillis(mData.get(position).getAddtime()));

            // A new listener is set on each bind because recycled rows move between positions, and
            // the final position captured here is the one the row now shows.
            holder.btnNewsExamine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExamineNewsListener != null) {
                        mExamineNewsListener.onClickExamine(position);
                    }
                }
            });
        }
        return convertView;
    }

    class Holder {
        public TextView txtNewsExamineTitle;
        public TextView txtNewsExamineTime;
        public Button btnNewsExamine;
    }

    public interface ExamineNewsListener {
        public void onClickExamine(int position);
    }
}
