/*
 * Shows a list of school clubs and activities under a titled top bar, using a
 * SchoolInterestAdapter that is created without any data from this screen.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.ListView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.SchoolInterestAdapter;
import com.peldenix.teacher.view.TopBar;

/**
 * 学校社团活动
 */
public class SchoolInterestActivity extends STUBaseActivity {
	private TopBar topBar;
	private ListView interestLV;
	private SchoolInterestAdapter adapter;
	@Override
	protected void init() {
		setContentView(R.layout.activity_school_interest);
		topBar = (TopBar) finder.find(R.id.titleBar);
		topBar.setTitle(getResources().getString(R.string.str_interest_title));
		topBar.setMoreVisibility(View.INVISIBLE);
		topBar.setCommentVisibility(View.GONE);
		
		interestLV = (ListView) finder.find(R.id.interestLV);
		adapter = new SchoolInterestAdapter();
	}

	@Override
	protected void setListener() {
		topBar.setBackOnClickListener(new TopBar.BackClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void getData() {
		// No request is made here; the list shows only what the adapter supplies itself.
		interestLV.setAdapter(adapter);
	}
}
