/*
 * Shows a grid of text labels that the user toggles on and off, keeping per-position checked flags
 * in isSelected and the checked label strings, in the order they were checked, in chosenLabels.
 * Each click on a cell toggles its CheckedTextView, records the new state, restyles the cell, and
 * adds or removes its label. getView rereads isSelected on every bind, so recycled cells show the
 * stored state. getSchoolLevels then turns chosenLabels into numeric codes for the caller.
 */
package com.peldenix.teacher.adapters;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.ApplyPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutPublishGridAdapter extends BaseAdapter {
	private ApplyPageActivity mContext;
	/**
	 * Position-to-checked map, rebuilt with every position false by resetSelection and updated by
	 * each click.
	 */
	public Map<Integer,Boolean> isSelected;
	/**
	 * Checked labels in click order; a label is appended when its cell is checked and its first
	 * equal string is removed when unchecked.
	 */
	public List<String> chosenLabels= new ArrayList<String>();
	public List<String> labels;
	public List<Integer> intSchoolData = new ArrayList<Integer>(); 
	/**
	 * Has to stay equal to chosenLabels.size(), because the click handler inserts at this index
	 * and List.add(index, ...) throws IndexOutOfBoundsException for an index past the end.
	 */
	int chosenCount;
	boolean flag = true;
	

	/**
	 * Stores the list before building the selection map, because resetSelection sizes the map from
	 * labels.
	 */
	public AboutPublishGridAdapter(ApplyPageActivity activity,
			List<String> labels) {
		mContext = activity;
		this.labels = labels;
	    resetSelection();
	}
	/**
	 * Replaces the map instead of clearing it and marks positions 0 to labels.size()-1 unchecked;
	 * chosenLabels and chosenCount are left as they are.
	 */
	public void resetSelection(){
		isSelected = new HashMap<Integer, Boolean>();  
		for(int i=0;i<labels.size();i++){
			isSelected.put(i, false);
		}
	}
	/**
	 * Clears and refills the shared intSchoolData list and returns that same instance, so a list
	 * returned earlier changes on the next call. Each of six fixed label strings maps to a code
	 * from 1 to 6 and other strings add nothing; for example chosenLabels ["初中", "小学"] yields [3,
	 * 2].
	 */
	public List<Integer> getSchoolLevels(){
		intSchoolData.clear();
		for (int i = 0; i < chosenLabels.size(); i++) {
			if (chosenLabels.get(i).equals("幼儿园")) {
				intSchoolData.add(1);
			} 
			if (chosenLabels.get(i).equals("小学")) {
				intSchoolData.add(2);
			} 
			if (chosenLabels.get(i).equals("初中")) {
				intSchoolData.add(3);
			} 
			if (chosenLabels.get(i).equals("高中")) {
				intSchoolData.add(4);
			} 
			if (chosenLabels.get(i).equals("大学")) {
				intSchoolData.add(5);
			} 
			if (chosenLabels.get(i).equals("职高")) {
				intSchoolData.add(6);
			} 
		}
		return intSchoolData;
		
	}
	@Override
	public int getCount() {
		return labels == null ? 0 : labels.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A convertView is reused only when it carries a Holder tag; otherwise a fresh cell is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_task_publishclass_gditem, null, false);
			holder.tv_publish_class_gditem = (CheckedTextView) convertView
					.findViewById(R.id.tv_publish_class_gditem);
			holder.tv_publish_class_gditem.setGravity(Gravity.CENTER);
			convertView.setTag(holder);

		}
		
		// The listener is set again on every bind so that the captured position matches the row
		// this view now shows.
		holder.tv_publish_class_gditem.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Reaches the Holder through the clicked view's parent, which works because the
				// CheckedTextView is found directly in the inflated root that holds the tag.
				Holder clickedHolder = (Holder) ((View) v.getParent()).getTag();
				clickedHolder.tv_publish_class_gditem.toggle();// 切换CheckBox的选中状态  
				isSelected.put(position,clickedHolder.tv_publish_class_gditem.isChecked());
				if(clickedHolder.tv_publish_class_gditem.isChecked()){
					TextView tv=(TextView) v;
					v.setBackgroundResource(R.drawable.apply_school_yes);
					tv.setTextColor(mContext.getResources().getColor(R.color.white));
					// chosenCount counts the labels currently added and is used as the insertion
					// index.
					chosenLabels.add(chosenCount, String.valueOf(labels.get(position)));
					Log.d("AboutPublishGridAdapter", chosenLabels.toString());
					chosenCount++;
				}else{
					TextView tv=(TextView) v;
					v.setBackgroundResource(R.drawable.apply_school_no);
					tv.setTextColor(mContext.getResources().getColor(R.color.publish_grid));
					// An empty list is skipped, so chosenCount cannot drop below zero when nothing
					// has been recorded.
					if (chosenLabels == null||chosenLabels.size()==0) {
						
					}else {
						chosenCount--;
						chosenLabels.remove(String.valueOf(labels.get(position)));
					}
					
				}
			}
		});
		if (labels != null) {
			holder.tv_publish_class_gditem.setText(labels.get(position));
		}
		// A position with no entry in the map gives null, which counts as unchecked here instead
		// of failing on unboxing.
		boolean checked = Boolean.TRUE.equals(isSelected.get(position));
		holder.tv_publish_class_gditem.setChecked(checked);
		// Background and text colour are set on every bind because a recycled cell still carries
		// the styling of the row it showed before.
		holder.tv_publish_class_gditem.setBackgroundResource(checked ? R.drawable.apply_school_yes : R.drawable.apply_school_no);
		holder.tv_publish_class_gditem.setTextColor(mContext.getResources().getColor(checked ? R.color.white : R.color.publish_grid));
		return convertView;
	}

	class Holder {
		public CheckedTextView tv_publish_class_gditem;
	}
	


}
