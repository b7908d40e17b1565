package com.peldenix.teacher.adapter;

import android.content.Context;

/**
 * The school switcher's list in the contacts: one row with the name of each school.
 */
public class SchoolListViewAdapter extends SchoolSearchListViewAdapter {

	public SchoolListViewAdapter(Context context) {
		super(context);
	}
}
