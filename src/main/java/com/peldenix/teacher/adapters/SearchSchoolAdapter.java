/*
 * Lists school search results, one name per row. An entry whose id and schoolId are both zero or
 * below is drawn in gray as a label rather than a school. When the list holds only one such entry,
 * getCount adds a second row at position 1 that shows a face icon over a fixed no-result message.
 * Because that message row and school rows share one layout, getView resets drawables, gravity and
 * padding on every bind.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.utils.MeasureUtil;

import java.util.List;

/**
 * 搜索学校适配器
 */
public class SearchSchoolAdapter extends BaseAdapter {
    private List<SchoolBean> mSchoolData;
    private Context mContext;
    private int ITEM_BLANK = 0;
    private int ITEM_TITLE = 1;
    private int ITEM_DATA = 2;
    private String strBlankTitle;

    public SearchSchoolAdapter(Context context, List<SchoolBean> schoolData) {
        this.mContext = context;
        this.mSchoolData = schoolData;
        strBlankTitle = "小搜没有搜到这所学校哟~还是再核对一下信息吧~";
    }

    /**
     * 更改数据
     */
    public void changeData(List<SchoolBean> schoolData) {
        // Replaces the list only when a different object is passed. The redraw happens either way,
        // so changes made in place to the same list are shown too.
        if (mSchoolData != schoolData) {
            this.mSchoolData = schoolData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, one entry whose id and schoolId are both 0 gives 2 rows, one real school
        // gives 1, and a null list gives 0.
        return mSchoolData == null ? 0 : (mSchoolData.size() == 1 && mSchoolData.get(0).getId() <= 0 && mSchoolData.get(0).getSchoolId() <= 0 ? mSchoolData.size() + 1 : mSchoolData.size());
    }

    @Override
    public Object getItem(int position) {
        // Position 1 in the single-label case lies past the list, so it maps to null rather than
        // throwing.
        return position >= mSchoolData.size() ? null : mSchoolData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchSchoolHolder holder;
        if (convertView == null) {
            holder = new SearchSchoolHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_school_item, null, false);
            holder.imgSchoolLine = (ImageView) convertView.findViewById(R.id.imgSchoolLine);
            holder.txtSchoolName = (TextView) convertView.findViewById(R.id.txtSchoolName);
            convertView.setTag(holder);
        } else {
            holder = (SearchSchoolHolder) convertView.getTag();
        }
        // Matches exactly the extra row that getCount adds after a lone label entry.
        if (mSchoolData.size() == 1 && mSchoolData.get(0).getId() <= 0 && mSchoolData.get(0).getSchoolId() <= 0 && position == 1) {
            holder.imgSchoolLine.setVisibility(View.GONE);
            holder.txtSchoolName.setText(strBlankTitle);
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_face);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.txtSchoolName.setCompoundDrawables(null, drawable, null, null);
            holder.txtSchoolName.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.txtSchoolName.setCompoundDrawablePadding(MeasureUtil.dip2px(mContext, 40));
            holder.txtSchoolName.setPadding(0, MeasureUtil.dip2px(mContext, 80), 0, 0);
        } else {
            // Undoes the icon, centring and padding that a recycled message row may still carry.
            holder.txtSchoolName.setCompoundDrawables(null, null, null, null);
            holder.txtSchoolName.setGravity(Gravity.LEFT);
            holder.txtSchoolName.setCompoundDrawablePadding(0);
            holder.txtSchoolName.setPadding(MeasureUtil.dip2px(mContext, 15), MeasureUtil.dip2px(mContext, 10), 0, MeasureUtil.dip2px(mContext, 10));
            holder.txtSchoolName.setText(mSchoolData.get(position).getShcoolName());
            holder.imgSchoolLine.setVisibility(View.GONE);
            // A label entry gets gray text and shows the line image unless it is the first row.
            // Real schools get the darker text color and keep the line hidden.
            if (mSchoolData.get(position).getId() <= 0 && mSchoolData.get(position).getSchoolId() <= 0) {
                holder.txtSchoolName.setTextColor(Color.parseColor("#999999"));

                if (position == 0) {
                    holder.imgSchoolLine.setVisibility(View.GONE);
                } else {
                    holder.imgSchoolLine.setVisibility(View.VISIBLE);
                }
            } else {
                holder.txtSchoolName.setTextColor(Color.parseColor("#333333"));
            }
        }
        return convertView;
    }

    class SearchSchoolHolder {
        public TextView txtSchoolName;
        public ImageView imgSchoolLine;
    }


}
