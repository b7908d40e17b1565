package com.peldenix.teacher.activity;

import android.view.View;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.view.TopBar;

/**
 * 群聊. The chat stand-in keeps no group list to show, so the screen has its title bar only.
 */
public class GroupsActivity extends STUBaseActivity {

	@Override
	protected void init() {
		setContentView(R.layout.activity_groups);
		TopBar barGroups = (TopBar) finder.find(R.id.bar_groups);
		barGroups.setTitle(getResources().getString(R.string.str_groupChat));
		barGroups.setMoreVisibility(View.GONE);
		barGroups.setCommentVisibility(View.GONE);
		barGroups.findViewById(R.id.img_bar_back).setOnClickListener(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
