/*
 * Shows search results as contact rows, each with a head image, nick name, name and phone number
 * from a SortModel. The list starts empty. setData swaps in a new list and redraws, and getData
 * hands back that same list object. Unlike the other list adapters here, an empty list yields no
 * rows and no placeholder.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.contacts.SortModel;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.ArrayList;

/**
 * Description :　搜索好友类
 */
public class SearchContactsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 before setData is called.
     */
    private ArrayList<SortModel> data = new ArrayList<>();

    public SearchContactsAdapter(Context context) {
        super();
        mContext = context;
    }

    public void setData(ArrayList<SortModel> list) {
        //将数据源传入
        data = list;
        notifyDataSetChanged();
    }

    //获取数据源
    public ArrayList<SortModel> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        //1.初始化ViewHolder
        ViewHolder holder;
        // Only one row layout is used, so any recycled view carries a ViewHolder tag and can be
        // cast directly without a tag check.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_contacts_child_item, null);
            holder.img_user_headimg = (CircleImageView) convertView.findViewById(R.id.img_user_headimg);
            holder.txt_nickName = (TextView) convertView.findViewById(R.id.txt_nickName);
            holder.txt_userName = (TextView) convertView.findViewById(R.id.txt_userName);
            holder.txt_userTelPhone = (TextView) convertView.findViewById(R.id.txt_userTelPhone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //2赋值
        ImageLoaderUtils.displayFromHttp(data.get(position).headUrl, holder.img_user_headimg);
        holder.txt_nickName.setText(data.get(position).nickName);
        holder.txt_userName.setText(data.get(position).name);
        holder.txt_userTelPhone.setText(data.get(position).number);
        return convertView;
    }

    class ViewHolder {

        CircleImageView img_user_headimg;
        TextView txt_nickName;
        TextView txt_userName;
        TextView txt_userTelPhone;

    }


}
