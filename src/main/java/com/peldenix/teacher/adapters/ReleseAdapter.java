/*
 * Feeds a list view with published notices and their review status, and supports an edit mode with
 * per-row checkboxes. Each row shows the title, add time and a status label taken from a string
 * array indexed by the bean's state. It also has a delete control whose taps go to the
 * IListItemStatuChanger with the row position. A null or empty list shows a single placeholder row
 * with a string-resource message. setEditor toggles checkbox mode and refreshes only when the mode
 * changes, and isEditor reports the mode.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ExamineNewsBean;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;

import java.util.List;

/**
 * 布告适配器
 */
public class ReleseAdapter extends BaseAdapter {

    private List<ExamineNewsBean> mData;
    private Context mContext;
    private String strBlankTitle;
    private IListItemStatuChanger mListItemStatuChanger;
    private boolean showCheckBox = false;
    /**
     * Loaded once from resources. Row state N reads entry N-1, so states must start at 1 and not
     * exceed the array length.
     */
    private String[] strExamineStatusArray;

    /**
     * @param context              : context
     * @param data                 : data
     * @param examineNewsListener: listener
     */
    public ReleseAdapter(Context context, List<ExamineNewsBean> data, IListItemStatuChanger examineNewsListener) {
        this.mContext = context;
        this.mData = data;
        strExamineStatusArray = context.getResources().getStringArray(R.array.examine_status_array);
        this.mListItemStatuChanger = examineNewsListener;
        this.strBlankTitle = context.getResources().getString(R.string.str_blank_resele);
    }

    /**
     * 设置ListView是否展示编辑模式CheckBox
     *
     * @param editor : true--展示  false--隐藏
     */
    public void setEditor(boolean editor) {
        // Skips the refresh when the mode is unchanged, avoiding a redundant redraw of every row.
        if (showCheckBox != editor) {
            showCheckBox = editor;
            notifyDataSetChanged();
        }
    }

    /**
     * 当前ListView是否是编辑状态
     *
     * @return : true-- 编辑状态  false--正常状态
     */
    public boolean isEditor() {
        return showCheckBox;
    }

    @Override
    public int getCount() {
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
            txtBlank.setText(strBlankTitle);

        } else {
            // Placeholder views are untagged, so this check stops them from being cast to a Holder
            // and reused as data rows.
            if (convertView != null && convertView.getTag() != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_examine, null, false);
                holder.cboxListNewsExamine = (CheckBox) convertView.findViewById(R.id.cbox_list_news_examine);
                holder.txtNewsExamineTitle = (TextView) convertView.findViewById(R.id.txt_list_news_examine_title);
                holder.txtNewsExamineTime = (TextView) convertView.findViewById(R.id.txt_list_news_examine_time);
                holder.btnNewsExamine = (Button) convertView.findViewById(R.id.btn_list_news_examine);
                holder.txtListNewsExamineStatus = (TextView) convertView.findViewById(R.id.txt_list_news_examine_status);
                holder.txtDeleteExamine = (TextView) convertView.findViewById(R.id.txt_delete_examine);
                convertView.setTag(holder);
            }

            // In edit mode, rows with state 1 hide the checkbox but keep its space with INVISIBLE,
            // while other rows show it with the bean's checked flag. Outside edit mode, GONE
            // removes the checkbox so the row closes up.
            if (showCheckBox) {
                if (mData.get(position).getState() == 1) {
                    holder.cboxListNewsExamine.setVisibility(View.INVISIBLE);
                } else {
                    holder.cboxListNewsExamine.setVisibility(View.VISIBLE);
                }
                holder.cboxListNewsExamine.setChecked(mData.get(position).isChecked());
            } else {
                holder.cboxListNewsExamine.setVisibility(View.GONE);
            }

            holder.txtNewsExamineTitle.setText(StringUtils.isEmpty(mData.get(position).getName()) ? "" : mData.get(position).getName());
            holder.txtNewsExamineTime.setText(TimeUtils.convertDataForTimeMillis(mData.get(position).getAddtime()));
            // The shared row layout also has a review button, which this adapter always hides and
            // replaces with the status label.
            holder.btnNewsExamine.setVisibility(View.GONE);
            holder.txtListNewsExamineStatus.setVisibility(View.VISIBLE);
            // For example, state 2 reads entry 1 of the array and is drawn in gray_6, while any
            // other state uses gray_4.
            holder.txtListNewsExamineStatus.setText(strExamineStatusArray[mData.get(position).getState() - 1]);
            if (mData.get(position).getState() == 2) {
                holder.txtListNewsExamineStatus.setTextColor(mContext.getResources().getColor(R.color.gray_6));
            } else {
                holder.txtListNewsExamineStatus.setTextColor(mContext.getResources().getColor(R.color.gray_4));
            }

            // Rebound on every call so that a recycled row reports its current position when
            // delete is tapped.
            holder.txtDeleteExamine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListItemStatuChanger != null) {
                        mListItemStatuChanger.deleteItem(position);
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
        public CheckBox cboxListNewsExamine;
        public TextView txtListNewsExamineStatus;
        public TextView txtDeleteExamine;
    }

    public interface IListItemStatuChanger {
        public void itemCheckedChanger(int position);

        public void deleteItem(int position);
    }
}
