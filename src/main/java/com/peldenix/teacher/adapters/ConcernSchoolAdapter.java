/*
 * Lists followed schools, each with a logo loaded through Universal Image Loader, the school name
 * and a follower count. An edit mode, switched by setEditMode, shows a checkbox on each row that
 * reflects the bean's isChecked flag and redraws the list. The list is held by reference, so the
 * caller's changes show on the next notifyDataSetChanged.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.ArrayList;

/**
 * Desc：我关心的中的学校适配器
 */
public class ConcernSchoolAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SchoolBean>mConcernSchools;
	private boolean editMode=false;
	public ConcernSchoolAdapter(Context context,ArrayList<SchoolBean>concernSchools){
		mContext=context;
		mConcernSchools=concernSchools;
	}
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows so their checkboxes appear or disappear right
	 * away.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mConcernSchools==null?0:mConcernSchools.size();
	}

	@Override
	public Object getItem(int position) {
		return mConcernSchools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConcernSchoolHolder concernSchoolHolder=null;
		if(convertView==null){
			concernSchoolHolder=new ConcernSchoolHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_concern_school_item, null, false);
			concernSchoolHolder.cboxConcernSchool=(CheckBox)convertView.findViewById(R.id.cboxConcernSchool);
		    concernSchoolHolder.imgConcernSchoolIcon=(CircleImageView)convertView.findViewById(R.id.imgConcernSchoolIcon);
		    concernSchoolHolder.txtConcernSchoolName=(TextView)convertView.findViewById(R.id.txtConcernSchoolName);
		    concernSchoolHolder.txtConcernSchoolNameCount=(TextView)convertView.findViewById(R.id.txtConcernSchoolNameCount);
		    convertView.setTag(concernSchoolHolder);
		}else{
			concernSchoolHolder=(ConcernSchoolHolder)convertView.getTag();
		}
		concernSchoolHolder.cboxConcernSchool.setVisibility(editMode?View.VISIBLE:View.GONE);
		// The checked state is read from the bean on every bind, so a recycled row never keeps
		// another school's check.
		concernSchoolHolder.cboxConcernSchool.setChecked(mConcernSchools.get(position).isChecked());
		// The display options come from ImageLoaderUtils.getOptions with the union_logo_icon
		// resource, set on every bind so the recycled view's image is replaced.
		ImageLoader.getInstance().displayImage(
				mConcernSchools.get(position).getLogoUrl(), concernSchoolHolder.imgConcernSchoolIcon,
						ImageLoaderUtils.getOptions(R.mipmap.union_logo_icon));
		concernSchoolHolder.txtConcernSchoolName.setText(mConcernSchools.get(position).getShcoolName());
		// The count is joined with a fixed suffix, so a count of 25 shows as "25人关注".
		concernSchoolHolder.txtConcernSchoolNameCount.setText(mConcernSchools.get(position).getCountNo()+"人关注");
		return convertView;
	}

	class ConcernSchoolHolder {
		private CheckBox cboxConcernSchool;
		private CircleImageView imgConcernSchoolIcon;
		private TextView txtConcernSchoolName;
		private TextView txtConcernSchoolNameCount;
	}

}
