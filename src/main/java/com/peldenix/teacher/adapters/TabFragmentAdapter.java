/*
 * Supplies one pager page per category bean, using a new UnionTabFragment or NewsTabFragment
 * depending on the flag given at construction. A page is not bound to data when it is created.
 * Instead, each time the pager makes a page primary, setPrimaryItem pushes that page's category id
 * and the school id into the fragment through refreshData. Returning POSITION_NONE from
 * getItemPosition makes notifyDataSetChanged rebuild every page after the list changes.
 */
package com.peldenix.teacher.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.peldenix.teacher.beans.NewsCategoryBean;
import com.peldenix.teacher.fragments.NewsTabFragment;
import com.peldenix.teacher.fragments.UnionTabFragment;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter{
	private List<NewsCategoryBean> mNewsCategoryBeens;
	private Fragment currentFragment;
	/**
	 * Passed unchanged to refreshData and stays -1 until setSchoolId is called; a new value
	 * reaches a fragment only the next time a page becomes primary.
	 */
	private int mSchoolId=-1;
	private boolean isUnionFragment;

	public TabFragmentAdapter(FragmentManager fm, List<NewsCategoryBean> mNewsCategoryBeens,boolean isUnionFragment) {
		super(fm);
		this.mNewsCategoryBeens=mNewsCategoryBeens;
		this.isUnionFragment=isUnionFragment;
	}
	
	public void setSchoolId(int schoolId){
		mSchoolId = schoolId;
	}
	
	

	@Override
	public Fragment getItem(int position) {
		return isUnionFragment? UnionTabFragment.newInstance():NewsTabFragment.newInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager shows nothing.
		return this.mNewsCategoryBeens==null? 0 : mNewsCategoryBeens.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mNewsCategoryBeens.get(position).getName();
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
		// currentFragment is replaced only while there are categories, because the empty branch
		// below needs the last real page.
		if(getCount()!=0){
			currentFragment=(Fragment)object;
			if(currentFragment instanceof NewsTabFragment){
				((NewsTabFragment)currentFragment).refreshData(mNewsCategoryBeens.get(position).getId(),mSchoolId);
			}else if(currentFragment instanceof UnionTabFragment){
				((UnionTabFragment)currentFragment).refreshData(mNewsCategoryBeens.get(position).getId(),mSchoolId);
			}
		}else{
			// With no categories, the fragment remembered from the last non-empty call is told to
			// load with category id -1.
			if(currentFragment!=null){
				if(currentFragment instanceof NewsTabFragment){
					((NewsTabFragment)currentFragment).refreshData(-1,mSchoolId);
				}else if(currentFragment instanceof UnionTabFragment){
					((UnionTabFragment)currentFragment).refreshData(-1,mSchoolId);
				}
			}
		}
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Null until setPrimaryItem has run with at least one category.
	 */
	public Fragment getCurrentFragment(){
		return currentFragment!=null? currentFragment:null;
	}
	

}
