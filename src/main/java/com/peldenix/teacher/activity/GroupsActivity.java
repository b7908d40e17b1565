/*
 * Lists the groups held by the chat SDK's group manager in a two-line list. init inflates the
 * layout and finds the list, which must happen before getData sets the list's adapter. getData
 * builds one row map per group and binds the maps with a SimpleAdapter. The only click this screen
 * registers is the back arrow, which finishes the activity.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊: the chat groups of the logged-in user, each with its name, member count and description.
 */
public class GroupsActivity extends STUBaseActivity {

	private ListView lsvGroups;

	@Override
	protected void init() {
		setContentView(R.layout.activity_groups);
		TopBar barGroups = (TopBar) finder.find(R.id.bar_groups);
		barGroups.setTitle(getResources().getString(R.string.str_groupChat));
		barGroups.setMoreVisibility(View.GONE);
		barGroups.setCommentVisibility(View.GONE);
		// The back arrow routes to this activity's onClick, which finishes for any view it
		// receives.
		barGroups.findViewById(R.id.img_bar_back).setOnClickListener(this);
		lsvGroups = (ListView) finder.find(R.id.lsv_groups);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			Map<String, String> row = new HashMap<String, String>();
			// Name plus member count, e.g. a group "Math" with 12 members shows as "Math (12人)".
			row.put("name", group.getGroupName() + " (" + group.getMembers().size() + "人)");
			row.put("desc", group.getDescription());
			rows.add(row);
		}
		// The keys "name" and "desc" feed text1 and text2 of the platform two-line layout, in that
		// order.
		lsvGroups.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
