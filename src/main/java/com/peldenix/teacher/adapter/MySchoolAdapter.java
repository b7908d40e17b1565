/*
 * Lists the user's schools with logo, name, a default-school label and, in selection mode, a
 * checkbox. Display data comes from the STUBaseAdapter base through getItem, while selection state
 * is read and written on the constructor's list at the same position. Checking a row reports its
 * position and school id through OnCheckBoxSelected. It also clears the bean selected before it,
 * hides the label view last recorded as default, and then rebinds the whole list.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseAdapter;
import com.peldenix.teacher.bean.MySchoolBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.ArrayList;

public class MySchoolAdapter extends STUBaseAdapter<MySchoolBean>{
	
	private Context mContext;
	private ArrayList<MySchoolBean> list;
	private OnCheckBoxSelected onCheckBoxSelected;
	/**
	 * Tracks only selections made by taps in this adapter; a bean that starts out selected is not
	 * recorded here, so it is not cleared when another row is checked.
	 */
	private MySchoolBean checkedSchoolBean;
	/**
	 * Holds a view reference rather than a position, and recycling may later reuse that view for a
	 * different school.
	 */
	private TextView defalutSchool;
	private boolean showCheckBox = false;
	
	public MySchoolAdapter(Context context, ArrayList<MySchoolBean> list,OnCheckBoxSelected onCheckBoxSelected) {
		this.onCheckBoxSelected = onCheckBoxSelected;
		this.mContext = context;
		this.list = list;
	}
	
	public void setShowCheckBox(boolean showFlag){
		if (showCheckBox != showFlag)
		{
			showCheckBox = showFlag;
			notifyDataSetChanged();
		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_myschool_list, null);
			holder.cb_mySchool = (CheckBox) convertView.findViewById(R.id.cb_mySchool);
			holder.tv_myschoolname = (TextView) convertView.findViewById(R.id.tv_myschoolname);
			holder.iv_schoollogo = (ImageView) convertView.findViewById(R.id.iv_schoollogo);
			holder.tv_default_school = (TextView) convertView.findViewById(R.id.tv_default_school);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty logo URL falls back to the default user icon, so recycled rows never keep
		// another school's logo.
		if (!StringUtils.isEmpty(getItem(position).getLogoUrl())){
			ImageLoaderUtil.loadImage(getItem(position).getLogoUrl(),holder.iv_schoollogo);

		} else {
			holder.iv_schoollogo.setImageResource(R.drawable.user_default_icon);
		}
		// Captured as final so the listener below can record this row's label view.
		final TextView currentTextView = holder.tv_default_school;
		if (getItem(position).getDefaultSchool() > 0) {
			defalutSchool = currentTextView;
			holder.tv_default_school.setVisibility(View.VISIBLE);
		} else {
			holder.tv_default_school.setVisibility(View.GONE);
		}
		holder.tv_myschoolname.setText(getItem(position).getShcoolName());
		// Clearing first also keeps setChecked from running a listener left by the row this
		// recycled view showed before.
		holder.cb_mySchool.setOnCheckedChangeListener(null);
		holder.cb_mySchool.setChecked(list.get(position).isSelected());
		// Set after restoring state, so restoring state does not run this row's listener and
		// selected() is called only on a tap.
		holder.cb_mySchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked)
				{
					// only one school stays selected at a time
					if (defalutSchool != null) {
						defalutSchool.setVisibility(View.GONE);
					}
					defalutSchool = currentTextView;
					onCheckBoxSelected.selected(position,list.get(position).getSchoolId());
					if (checkedSchoolBean != null) {
						checkedSchoolBean.setSelected(false);
					}
					checkedSchoolBean = list.get(position);
				}
				
				// Runs for both states; unchecking only clears this bean's flag and calls no
				// callback.
				list.get(position).setSelected(isChecked);
				// The rebind redraws every row, so label visibility again follows
				// getDefaultSchool() and each checkbox follows isSelected().
				MySchoolAdapter.this.notifyDataSetChanged();
			}
		});
		
		// Hiding the checkbox leaves the beans' selected flags untouched.
		if (showCheckBox)
		{
			holder.cb_mySchool.setVisibility(View.VISIBLE);
		}else{
			holder.cb_mySchool.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_myschoolname;
		ImageView iv_schoollogo;
		TextView tv_default_school;
		CheckBox cb_mySchool;
	}

	/**
	 * Implemented by the host and called only when a row becomes checked, with its position and
	 * the school's id.
	 */
	public interface OnCheckBoxSelected{
		void selected(int position,int schoolId);
	}
}
