/*
 * Lists join requests by school name with a status label, or shows a single placeholder row when
 * the list is null or empty. In that case getCount returns 1, and getView inflates a blank-data
 * layout carrying the str_blank_join text. Each status label comes from the join_status_array
 * resource, indexed by the bean's examStatus string parsed as an int. Data rows reuse the
 * news-examine item layout, hiding its time and button and showing only the title and status.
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
import com.peldenix.teacher.beans.JoinBean;

import java.util.List;

public class JoinAdapter extends BaseAdapter {
    private List<JoinBean> mData;
    private Context mContext;
    /**
     * Status labels are loaded once in the constructor and indexed by the parsed examStatus, so
     * that value must lie within the array's length.
     */
    private String[] strJoinArray;
    private String strBlankTitle;

    public JoinAdapter(Context context, List<JoinBean> data) {
        mData = data;
        mContext = context;
        strBlankTitle = context.getResources().getString(R.string.str_blank_join);
        strJoinArray =  context.getResources().getStringArray(R.array.join_status_array);
    }

    @Override
    public int getCount() {
        // Returns 1 when there is no data so that the placeholder row is drawn; for example, 3
        // beans give 3 rows and an empty list gives 1.
        return mData != null && mData.size() != 0 ? mData.size() : 1;
    }

    public void setData(List<JoinBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, placeholder and data rows alike.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mData != null &&  mData.size() != 0) {
            Holder holderView = null;
            // The null-tag check matters because the placeholder view never gets a tag; if one is
            // recycled into a data row, a fresh item layout is inflated instead of a null holder
            // being used.
            if (convertView == null || convertView.getTag() == null) {
                holderView = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_examine, null, false);
                holderView.cboxListNewsExamine = (CheckBox) convertView.findViewById(R.id.cbox_list_news_examine);
                holderView.txtNewsExamineTitle = (TextView) convertView.findViewById(R.id.txt_list_news_examine_title);
                holderView.txtNewsExamineTime = (TextView) convertView.findViewById(R.id.txt_list_news_examine_time);
                holderView.btnNewsExamine = (Button) convertView.findViewById(R.id.btn_list_news_examine);
                holderView.txtListNewsExamineStatus = (TextView) convertView.findViewById(R.id.txt_list_news_examine_status);
                holderView.txtDeleteExamine = (TextView) convertView.findViewById(R.id.txt_delete_examine);
                convertView.setTag(holderView);
            } else {
                holderView = (Holder) convertView.getTag();
            }
            // These visibility settings are reapplied on every bind, so each data row shows the
            // same subset of views whatever the recycled view held.
            holderView.txtNewsExamineTime.setVisibility(View.GONE);
            holderView.btnNewsExamine.setVisibility(View.GONE);
            holderView.txtListNewsExamineStatus.setVisibility(View.VISIBLE);
            holderView.txtNewsExamineTitle.setText(mData.get(position).getSchoolName());
            // examStatus must be a decimal string; a null or non-numeric value makes parseInt
            // throw.
            int index = Integer.parseInt(mData.get(position).getExamStatus());
            holderView.txtListNewsExamineStatus.setText(strJoinArray[index]);
            // Status 0 is drawn in gray_5; every other status is drawn in gray_4.
            if (index == 0){
                holderView.txtListNewsExamineStatus.setTextColor(mContext.getResources().getColor(R.color.gray_5));
            }else{
                holderView.txtListNewsExamineStatus.setTextColor(mContext.getResources().getColor(R.color.gray_4));
            }
        } else {
            // The placeholder is inflated anew on each call rather than reusing convertView, and
            // it is left without a tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_blank_data, null, false);
            TextView txtBlank = (TextView)convertView.findViewById(R.id.txt_blank_title);
            txtBlank.setText(strBlankTitle);
        }
        return convertView;
    }

    /**
     * Caches the views found in item_news_examine so that recycled data rows skip the lookups.
     */
    class Holder {
        public CheckBox cboxListNewsExamine;
        public TextView txtNewsExamineTitle;
        public TextView txtNewsExamineTime;
        public Button btnNewsExamine;
        public TextView txtListNewsExamineStatus;
        public TextView txtDeleteExamine;
    }
}
