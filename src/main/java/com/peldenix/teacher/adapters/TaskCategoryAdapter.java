/*
 * Backs a two-page pager with fixed titles: position 0 holds a ReceiverTaskFragment and position 1
 * a SendTaskFragment. Callers mark either page as needing a reload through the two setters. The
 * reload happens in setPrimaryItem when that page next becomes the visible one. getTabView builds
 * a custom tab label from the same title array, with its message-count view hidden.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.fragments.ReceiverTaskFragment;
import com.peldenix.teacher.fragments.SendTaskFragment;

/**
 * 作业接收/发送分类的适配器
 */
public class TaskCategoryAdapter extends FragmentPagerAdapter{
	private boolean isUnionFragment;
	private String[] mTaskCategorys;
	private Context mContext;

	/**
	 * Pending reload flags; each stays set until the matching fragment's refreshData returns
	 * false.
	 */
	private boolean refreshReceiverTaskFragment;
	private boolean refreshSendTaskFragment;
	public TaskCategoryAdapter(FragmentManager fm,Context context) {
		super(fm);
		mContext=context;
		mTaskCategorys=new String[]{"接收","发送"};
	}

	@Override
	public Fragment getItem(int position) {
		return position==0? ReceiverTaskFragment.newInstance():SendTaskFragment.newInstance();
	}

	@Override
	public int getCount() {
		return mTaskCategorys.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTaskCategorys[position];
	}
	public View getTabView(int position){
		// The constructor's context is used only to inflate this view, and position must be 0 or 1
		// to index the title array.
		View view =LayoutInflater.from(mContext).inflate(R.layout.layout_task_tab, null);
		TextView txtName=(TextView)view.findViewById(R.id.txtTaskTabName);
		txtName.setText(mTaskCategorys[position]);
		View txtMsgCount=view.findViewById(R.id.txtTaskTabMsgCount);
		txtMsgCount.setVisibility(View.GONE);
		return view;
	}
	@Override
	public Object instantiateItem(ViewGroup container,int position){
		//获取adapter的fragment
		return super.instantiateItem(container, position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container,int position, Object object) {
		if(0==position && refreshReceiverTaskFragment){
			// Because refreshData's result is stored back into the flag, a page whose refresh
			// returns true is refreshed again each time it becomes primary.
			refreshReceiverTaskFragment=((ReceiverTaskFragment)object).refreshData();
		}else if(1==position && refreshSendTaskFragment){
			refreshSendTaskFragment=((SendTaskFragment)object).refreshData();
		}
		
		super.setPrimaryItem(container, position, object);
	}

	//刷新接收的作业
	public void setRefreshReceiverTaskFragment(boolean isRefresh){
		refreshReceiverTaskFragment=isRefresh;
	}
	//刷新发送的作业
	public void setRefreshSendTaskFragment(boolean isRefresh){
		refreshSendTaskFragment=isRefresh;
	}
	

}
