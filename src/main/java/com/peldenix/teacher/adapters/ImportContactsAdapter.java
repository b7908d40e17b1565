/*
 * Feeds a list of ContactBean rows into a ListView for choosing contacts to import, each row
 * showing a checkbox, a name, a phone number and a sort-key label. The list is held as passed, so
 * changes callers make to the beans show up on the next redraw. A sort-key label shows only on the
 * first row of each run of equal keys, so the grouping only looks right when the list is ordered
 * by sort key.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ContactBean;

import java.util.List;

/**
 * 说明：从通讯录导入联系人
 */
public class ImportContactsAdapter extends BaseAdapter{

    private Context mContext;
    private List<ContactBean> mContactsData;

    public ImportContactsAdapter(Context context, List<ContactBean> data){
        this.mContext = context;
        this.mContactsData = data;
    }

    public void setContactsData(List<ContactBean> data){
        mContactsData = data;
        notifyDataSetChanged();
    }

    public List<ContactBean> getContactsData(){
        return mContactsData;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so passing null to setContactsData leaves an empty list
        // on screen.
        return mContactsData == null ? 0 : mContactsData.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactHolder holderView = null;
        if(convertView == null){
            holderView = new ContactHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contacts_item,null,false);
            holderView.cboxContactStatus = (CheckBox)convertView.findViewById(R.id.cboxContactStatus);
            holderView.txtContactName = (TextView)convertView.findViewById(R.id.txtContactName);
            holderView.txtContactPhone = (TextView)convertView.findViewById(R.id.txtContactPhone);
            holderView.txtSortKey = (TextView)convertView.findViewById(R.id.txtSortKey);
            // The holder is stored as the row's tag so that recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holderView);
        }else{
            holderView = (ContactHolder)convertView.getTag();
        }
        // The bean itself becomes the checkbox's tag, so a handler given only the checkbox can
        // reach the row's contact.
        holderView.cboxContactStatus.setTag(mContactsData.get(position));
        holderView.cboxContactStatus.setChecked(mContactsData.get(position).isChecked());
        holderView.txtContactName.setText(mContactsData.get(position).getName());
        holderView.txtContactPhone.setText(mContactsData.get(position).getPhone());
        holderView.txtSortKey.setText(mContactsData.get(position).getSortKey());
        // Hides the label when the key equals the previous row's key; for example, keys A, A, B
        // show A on rows 0 and 2 only. The else branch is needed because a recycled view may
        // arrive with the label hidden.
        if ((position>0) && (mContactsData.get(position).getSortKey().equals(mContactsData.get(position-1).getSortKey()))){
            holderView.txtSortKey.setVisibility(View.GONE);
        }else{
            holderView.txtSortKey.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ContactHolder{
        /** 联系人A-Z首字母 */
        private TextView txtSortKey;
        /** 选中联系人 */
        private CheckBox cboxContactStatus;
        /** 联系人姓名 */
        private TextView txtContactName;
        /** 联系人电话号码 */
        private TextView txtContactPhone;
    }
}
