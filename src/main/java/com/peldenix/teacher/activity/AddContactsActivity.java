/*
 * Lets a teacher pick notice recipients from one school through a chain of requests. The school
 * list loads first, then the chosen school's groups: teacher groups for noticeType 1, classes
 * otherwise. Each group's contacts are then fetched one group at a time and stored under the group
 * id. When the last group's reply arrives, the expandable list is built. On confirm, the checked
 * contacts from all groups are returned with the school's index and id. Choosing another school
 * cancels the pending requests and restarts the chain.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.adapter.NoticeUserAdapter;
import com.peldenix.teacher.bean.ContactsMapBean;
import com.peldenix.teacher.bean.NoticeGroupBean;
import com.peldenix.teacher.bean.NoticeGroupResponseBean;
import com.peldenix.teacher.bean.UserSchoolResponseBean;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.contacts.ContactsResponseBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ContactsComparator;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.SchoolListPopupwindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择通知接收人: the teachers (noticeType 1), parents (2) or students (3) of the teacher's groups
 * or classes at one school. 确认 returns the checked contacts with the school.
 */
public class AddContactsActivity extends STUBaseActivity implements Response.ErrorListener,
		SchoolListPopupwindow.SchoolItemClick {
	private TextView txtSelectSchool;
	private ExpandableListView exlsvContacts;
	private SchoolListPopupwindow schoolListPopupwindow;
	private int noticeType;
	private int schoolIndex;
	private List<SchoolBean> schools;
	private List<NoticeGroupBean> mGroup = new ArrayList<NoticeGroupBean>();
	private Map<String, ArrayList<ContactsBean>> mContacts = new HashMap<String, ArrayList<ContactsBean>>();
	private int groupIndex;

	@Override
	protected void init() {
		setContentView(R.layout.activity_notice_contacts);
		// noticeType defaults to teachers (1) and schoolIndex to the first school; schoolIndex is
		// clamped once the schools arrive.
		noticeType = getIntent().getIntExtra("noticeType", 1);
		schoolIndex = getIntent().getIntExtra("schoolIndex", 0);
		txtSelectSchool = (TextView) finder.find(R.id.txt_select_school);
		exlsvContacts = (ExpandableListView) finder.find(R.id.exlsv_contacts);
		// Hidden because this screen offers no search.
		finder.find(R.id.lay_seach_view).setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		finder.find(R.id.img_back_contacts).setOnClickListener(this);
		finder.find(R.id.txt_confirm).setOnClickListener(this);
		txtSelectSchool.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appuserId", AccountUtils.getId(mContext));
		params.put("orgType", "1");
		queue.add(new FastJsonRequest<UserSchoolResponseBean>(Request.Method.POST, ServiceUrlUtil.getFindSchool(),
				UserSchoolResponseBean.class, params, schoolListener, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_contacts:
			finish();
			break;
		case R.id.txt_confirm:
			// Before the schools have loaded there is nothing to return, so the screen closes
			// without setting a result.
			if (schools == null) {
				finish();
				break;
			}
			// Keyed by contact id, so a contact checked under two groups is returned once. Groups
			// are visited in HashMap order, so the result need not follow the on-screen order.
			Map<String, ContactsBean> checked = new LinkedHashMap<String, ContactsBean>();
			for (ArrayList<ContactsBean> list : mContacts.values()) {
				for (ContactsBean contacts : list) {
					if (contacts.isChecked()) {
						checked.put(contacts.getId(), contacts);
					}
				}
			}
			setPicked(checked);
			break;
		case R.id.txt_select_school:
			if (schools == null) {
				break;
			}
			if (schoolListPopupwindow == null) {
				schoolListPopupwindow = new SchoolListPopupwindow(this, this);
			}
			ArrayList<String> names = new ArrayList<String>();
			// The current school is left out of the popup, so with a single school the list is
			// empty.
			for (int i = 0; i < schools.size(); i++) {
				if (i != schoolIndex) {
					names.add(schools.get(i).getShcoolName());
				}
			}
			schoolListPopupwindow.setData(names);
			schoolListPopupwindow.showAsDropDown(txtSelectSchool);
			break;
		default:
			break;
		}
	}

	/** Returns the checked contacts with the school, keyed by contact id. */
	protected void setPicked(Map<String, ContactsBean> checked) {
		ContactsMapBean mapBean = new ContactsMapBean();
		mapBean.setContacts(checked);
		Intent intent = new Intent();
		intent.putExtra("schoolIndex", schoolIndex);
		intent.putExtra("schoolId", String.valueOf(schools.get(schoolIndex).getId()));
		intent.putExtra("contactsMap", mapBean);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(String strName) {
		schoolListPopupwindow.dismiss();
		// Matched by name with no early exit, so if two schools share a name the last one wins.
		for (int i = 0; i < schools.size(); i++) {
			if (schools.get(i).getShcoolName().equals(strName)) {
				schoolIndex = i;
			}
		}
		loadGroups();
	}

	/** 教师组 (noticeType 1) or 班级 of the chosen school */
	private void loadGroups() {
		txtSelectSchool.setText(schools.get(schoolIndex).getShcoolName());
		// Cancels the tagged group and contact requests of the previous school before its state is
		// cleared, so a late reply cannot fill the new school's lists.
		queue.cancelAll(this);
		mGroup.clear();
		mContacts.clear();
		// The list stays empty until all of the new school's contacts have arrived.
		exlsvContacts.setAdapter((NoticeUserAdapter) null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teacherAppuserId", AccountUtils.getId(mContext));
		String schoolId = String.valueOf(schools.get(schoolIndex).getId());
		String url;
		if (noticeType == 1) {
			// The teacher-group service takes the school as "schoolid", the class service as
			// "schoolId".
			params.put("schoolid", schoolId);
			url = ServiceUrlUtil.getFindTeacherGroup();
		} else {
			params.put("schoolId", schoolId);
			url = ServiceUrlUtil.getFindClassGroup();
		}
		FastJsonRequest<NoticeGroupResponseBean> request = new FastJsonRequest<NoticeGroupResponseBean>(Request.Method.POST, url,
				NoticeGroupResponseBean.class, params, groupListener, this);
		request.setTag(this);
		queue.add(request);
	}

	/** Loads the contacts of mGroup[groupIndex]; the next group follows when they arrive. */
	private void loadContacts() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolId", String.valueOf(schools.get(schoolIndex).getId()));
		String url;
		if (noticeType == 1) {
			params.put("schoolGroupId", mGroup.get(groupIndex).getId());
			params.put("teacherAppuserId", AccountUtils.getId(mContext));
			url = ServiceUrlUtil.getFindTeacherContacts();
		} else {
			params.put("classId", mGroup.get(groupIndex).getId());
			// noticeType 2 loads parents; any value other than 1 or 2 loads students.
			url = noticeType == 2 ? ServiceUrlUtil.getFindClassParent() : ServiceUrlUtil.getFindClassStudent();
		}
		FastJsonRequest<ContactsResponseBean> request = new FastJsonRequest<ContactsResponseBean>(Request.Method.POST, url,
				ContactsResponseBean.class, params, contactsListener, this);
		request.setTag(this);
		queue.add(request);
	}

	private Response.Listener<UserSchoolResponseBean> schoolListener = new Response.Listener<UserSchoolResponseBean>() {
		@Override
		public void onResponse(UserSchoolResponseBean response) {
			if ("200".equals(response.getCode()) && response.getData() != null && response.getData().size() > 0) {
				schools = response.getData();
				// A caller's schoolIndex past the end falls back to the first school; for example,
				// index 3 with two schools becomes 0.
				if (schoolIndex >= schools.size()) {
					schoolIndex = 0;
				}
				loadGroups();
			}
		}
	};

	private Response.Listener<NoticeGroupResponseBean> groupListener = new Response.Listener<NoticeGroupResponseBean>() {
		@Override
		public void onResponse(NoticeGroupResponseBean response) {
			// With no groups the chain stops here and the list stays empty.
			if ("200".equals(response.getCode()) && response.getData() != null && response.getData().size() > 0) {
				mGroup.addAll(response.getData());
				groupIndex = 0;
				loadContacts();
			}
		}
	};

	private Response.Listener<ContactsResponseBean> contactsListener = new Response.Listener<ContactsResponseBean>() {
		@Override
		public void onResponse(ContactsResponseBean response) {
			// A reply with no data still stores an empty list, so the group keeps its place and
			// the chain moves on.
			ArrayList<ContactsBean> list = response.getData() == null ? new ArrayList<ContactsBean>() : response.getData();
			Collections.sort(list, new ContactsComparator());
			mContacts.put(mGroup.get(groupIndex).getId(), list);
			groupIndex++;
			// For example, with three groups the third reply makes groupIndex 3, which ends the
			// chain and builds the adapter.
			if (groupIndex < mGroup.size()) {
				loadContacts();
			} else {
				exlsvContacts.setAdapter(new NoticeUserAdapter(AddContactsActivity.this, mGroup, mContacts, false));
				// Only the first group starts expanded. At least one group exists here, since
				// groupListener starts no chain without groups.
				exlsvContacts.expandGroup(0);
			}
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failure at any step only shows a toast; the chain stops there and nothing retries it.
		Toast.makeText(mContext, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
	}
}
