/*
 * Two-level list for picking notice recipients. Group rows come from the group list, and each
 * group's child rows are looked up in the contacts map by the group's id. Check state lives on the
 * beans themselves through setChecked and isChecked, so every bind redraws from the beans and the
 * picks can be read back from the same objects. In single mode the group boxes are hidden and
 * checkContactsBean tracks the one checked contact. Otherwise a group box copies its state onto
 * every child. changeDataSet swaps both collections and redraws.
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.bean.NoticeGroupBean;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Groups (teacher groups or classes) with their contacts, keyed by the group id. In single mode
 * checking a contact unchecks the one checked before; otherwise a group's box checks all its
 * contacts.
 */
public class NoticeUserAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<NoticeGroupBean> mGroups;
	private Map<String, ArrayList<ContactsBean>> mContacts;
	private boolean mSingle;
	/**
	 * In single mode this is the only contact left checked, or null after it is unchecked. In
	 * multi mode it is the last contact whose box was tapped, whether checked or not.
	 */
	private ContactsBean checkContactsBean;

	public NoticeUserAdapter(Context context, List<NoticeGroupBean> groups,
			Map<String, ArrayList<ContactsBean>> contacts, boolean single) {
		mContext = context;
		mGroups = groups;
		mContacts = contacts;
		mSingle = single;
	}

	public void changeDataSet(List<NoticeGroupBean> groups, Map<String, ArrayList<ContactsBean>> contacts) {
		mGroups = groups;
		mContacts = contacts;
		notifyDataSetChanged();
	}

	/** The contact checked last in single mode. */
	public ContactsBean getCheckContactsBean() {
		return checkContactsBean;
	}

	private List<ContactsBean> children(int groupPosition) {
		List<ContactsBean> list = mContacts.get(mGroups.get(groupPosition).getId());
		// A group with no entry in the map gets a fresh empty list, so its child count is 0 and
		// its group box has no children to change.
		return list == null ? new ArrayList<ContactsBean>() : list;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_notice_group, null);
		}
		final NoticeGroupBean group = mGroups.get(groupPosition);
		final List<ContactsBean> list = children(groupPosition);
		((TextView) convertView.findViewById(R.id.txt_group_name)).setText(
				StringUtils.isEmpty(group.getGroupName()) ? group.getName() : group.getGroupName());
		CheckBox cbGroup = (CheckBox) convertView.findViewById(R.id.cb_group);
		cbGroup.setVisibility(mSingle ? View.GONE : View.VISIBLE);
		cbGroup.setChecked(group.isChecked());
		// The box uses a click listener rather than a checked-change listener, so the setChecked
		// call during binding does not fire it.
		cbGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap has already toggled the box, so its new state is copied to the group and
				// to every contact under it.
				group.setChecked(((CheckBox) v).isChecked());
				for (ContactsBean contacts : list) {
					contacts.setChecked(group.isChecked());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_notice_user, null);
		}
		final ContactsBean contacts = children(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.txt_user_name)).setText(contacts.getName());
		ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user_icon);
		if (StringUtils.isEmpty(contacts.getHeadUrl())) {
			imgUser.setImageResource(R.mipmap.user_default_icon);
		} else {
			ImageLoaderUtil.loadImage(contacts.getHeadUrl(), imgUser);
		}
		CheckBox cbUser = (CheckBox) convertView.findViewById(R.id.cb_user);
		cbUser.setChecked(contacts.isChecked());
		cbUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				// Trace: with A checked, tapping B unchecks A, checks B and records B. Tapping B
				// again unchecks B and clears the record to null.
				if (mSingle && checked && checkContactsBean != null && checkContactsBean != contacts) {
					checkContactsBean.setChecked(false);
				}
				contacts.setChecked(checked);
				if (checked || !mSingle) {
					checkContactsBean = contacts;
				} else if (checkContactsBean == contacts) {
					checkContactsBean = null;
				}
				// Redraws the whole list so the box of a contact unchecked here is cleared on
				// screen too.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
