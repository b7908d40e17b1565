/*
 * Lets a teacher pick one contact from the classes they teach in a chosen school and hands it back
 * to the caller as the activity result. Loading runs as a chain of requests. getData fetches the
 * user's schools, and the school listener asks for the chosen school's groups. The group listener
 * then fetches each group's contacts one request at a time, and only after the last group does the
 * adapter get built. mGroup and mContacts are shared by that chain, the search watcher and the
 * adapter. Choosing another school in the popup restarts the chain from the group request.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.adapter.NoticeUserAdapter;
import com.peldenix.teacher.bean.NoticeGroupBean;
import com.peldenix.teacher.bean.NoticeGroupResponseBean;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.bean.UserSchoolResponseBean;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.contacts.ContactsResponseBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ContactsComparator;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.IconCenterEditText;
import com.peldenix.teacher.view.SchoolListPopupwindow;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师联系人列表
 */
public class TeacherLeaveContactsActivity extends STUBaseActivity implements Response.ErrorListener,
        SchoolListPopupwindow.SchoolItemClick {

    /**
     * 联系人顶部栏
     */
    private View layContactsBar;

    /**
     * 学校列表弹窗的锚点
     */
    private ImageView selectSchoolLine;

    /**
     * 确认的TextView
     */
    private TextView txtConfirm;

    /**
     * 切换学校的TextView
     */
    private TextView txtSelectSchool;

    /**
     * 返回的ImageView
     */
    private ImageView imgBackContacts;

    /**
     * 选择学校的索引
     */
    private int schoolIndex = 0;

    /**
     * 学校对象列表
     */
    private List<SchoolBean> schools;

    /**
     * 分组的索引
     */
    private int groupIndex = 0;

    /**
     * 组列表
     */
    private List<NoticeGroupBean> mGroup;

    /**
     * 联系人的ExpandableListView
     */
    private ExpandableListView exlsvContacts;

    /**
     * 联系人对象集合
     */
    private Map<String, ArrayList<ContactsBean>> mContacts;

    /**
     * 输入框
     */
    private IconCenterEditText edtSeachContacts;

    /**
     * 删除图标
     */
    private ImageView imgDeleteContext;

    /**
     * 适配器
     */
    private NoticeUserAdapter mAdapter;

    /**
     * 搜索对象集合
     */
    private List<NoticeGroupBean> mSeach;

    /**
     * 搜索联系人对象集合
     */
    private Map<String, ArrayList<ContactsBean>> mSeachContacts;

    /**
     * 选择学校时使用
     */
    private SchoolListPopupwindow schoolListPopupwindow;

    /**
     * 学校名列表
     */
    private List<String> schoolNames;

    /**
     * 输入框TextWatcher监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // With text present, gathers every contact in any group whose name contains the text and
        // shows them under the single search group. With empty text, the full group lists come
        // back.
        @Override
        public void afterTextChanged(Editable s) {
            if (!StringUtils.isEmpty(s)) {
                // Keyed by contact id, so a person listed under several groups shows once in the
                // results; HashMap order means results are not sorted.
                Map<String, ContactsBean> seachMap = new HashMap<String, ContactsBean>();
                ArrayList<ContactsBean> seachList = new ArrayList<ContactsBean>();
                for (Map.Entry<String, ArrayList<ContactsBean>> entry : mContacts.entrySet()) {
                    ArrayList<ContactsBean> data = entry.getValue();
                    // 分组的联系人可能为空
                    if (data == null) {
                        continue;
                    }
                    for (int i = 0; i < data.size(); i++) {
                        // Case-sensitive substring match: typing "an" matches both "Anna" and
                        // "Jan" only if the letters appear in that case.
                        if (data.get(i).getName().contains(s)) {
                            seachMap.put(data.get(i).getId(), data.get(i));
                        }
                    }
                }
                for (Map.Entry<String, ContactsBean> entry : seachMap.entrySet()) {
                    seachList.add(entry.getValue());
                }
                // mAdapter stays null until every group's contacts have loaded, so typing earlier
                // only toggles the delete icon. The search group's checked flag is cleared before
                // it is shown.
                if (mAdapter != null) {
                    mSeach.get(0).setChecked(false);
                    // Results replace the previous list stored under the search group's id "1".
                    mSeachContacts.put(mSeach.get(0).getId(), seachList);
                    mAdapter.changeDataSet(mSeach, mSeachContacts);
                }
                imgDeleteContext.setVisibility(View.VISIBLE);
            } else {
                if (mAdapter != null) {
                    mAdapter.changeDataSet(mGroup, mContacts);
                }
                imgDeleteContext.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 布局单击监听
     */
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back_contacts:
                    setResult(RESULT_CANCELED, null);
                    finish();
                    break;
                case R.id.txt_confirm:
                    setResult();
                    break;
                case R.id.img_delete_context:
                    // Clearing the text triggers afterTextChanged with empty input, which restores
                    // the full list and hides this icon.
                    edtSeachContacts.setText("");
                    break;
                case R.id.txt_select_school:
                    // The popup is created once and reused. Its dismiss listener brings back the
                    // top bar and search bar, which are hidden while it is open.
                    if (schoolListPopupwindow == null) {
                        schoolListPopupwindow = new SchoolListPopupwindow(TeacherLeaveContactsActivity.this,
                                TeacherLeaveContactsActivity.this);
                        schoolListPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                layContactsBar.setVisibility(View.VISIBLE);
                                laySeachView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // Copies schoolNames so the shared list is untouched, then drops the name
                    // currently shown from the copy.
                    ArrayList<String> data = new ArrayList<String>();
                    data.addAll(schoolNames);
                    data.remove(txtSelectSchool.getText().toString());
                    schoolListPopupwindow.setData(data);
                    layContactsBar.setVisibility(View.GONE);
                    laySeachView.setVisibility(View.GONE);
                    schoolListPopupwindow.showAsDropDown(selectSchoolLine);
                default:
                    break;
            }
        }
    };

    /**
     * 搜索栏布局
     */
    private View laySeachView;

    @Override
    protected void init() {
        // finder lookups must come first because every listener set later uses these views. The
        // containers are created empty and filled by the response listeners.
        setContentView(R.layout.activity_notice_contacts);
        layContactsBar = finder.find(R.id.lay_contacts_bar);
        selectSchoolLine = (ImageView) finder.find(R.id.select_school_line);
        imgBackContacts = (ImageView) finder.find(R.id.img_back_contacts);
        txtConfirm = (TextView) finder.find(R.id.txt_confirm);
        txtSelectSchool = (TextView) finder.find(R.id.txt_select_school);
        exlsvContacts = (ExpandableListView) finder.find(R.id.exlsv_contacts);
        edtSeachContacts = (IconCenterEditText) finder.find(R.id.edt_seach_contacts);
        imgDeleteContext = (ImageView) finder.find(R.id.img_delete_context);
        laySeachView = finder.find(R.id.lay_seach_view);
        mGroup = new ArrayList<NoticeGroupBean>();
        mContacts = new HashMap<String, ArrayList<ContactsBean>>();

        mSeach = new ArrayList<NoticeGroupBean>();

        // The search view uses this one fixed group (id "1", class id 1, titled by the search
        // string) as the parent of all matches.
        NoticeGroupBean seachBean = new NoticeGroupBean();
        seachBean.setId("1");
        seachBean.setClassid(1);
        seachBean.setGroupName(getResources().getString(R.string.search));
        seachBean.setName(getResources().getString(R.string.search));
        mSeach.add(seachBean);
        mSeachContacts = new HashMap<String, ArrayList<ContactsBean>>();
    }

    @Override
    protected void setListener() {
        txtSelectSchool.setOnClickListener(onclick);
        imgBackContacts.setOnClickListener(onclick);
        txtConfirm.setOnClickListener(onclick);
        imgDeleteContext.setOnClickListener(onclick);
        edtSeachContacts.addTextChangedListener(textWatcher);
    }

    /**
     * 返回联系人对象
     */
    private void setResult() {
        // Only a checked contact gives RESULT_OK. No adapter, no checked bean or an unchecked bean
        // all cancel, and every path finishes the activity.
        if (mAdapter != null && mAdapter.getCheckContactsBean() != null) {
            ContactsBean contacts = mAdapter.getCheckContactsBean();
            if (contacts.isChecked()) {
                Intent intent = new Intent();
                intent.putExtra("contacts", contacts);
                // The school id comes from schoolIndex, the school whose groups are on screen.
                intent.putExtra("schoolId", String.valueOf(schools.get(schoolIndex).getId()));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    protected void getData() {
        // First step of the load chain: the schools response lands in listener. This request
        // carries no tag, so cancelAll(this) does not reach it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appuserId", AccountUtils.getId(mContext));
        params.put("orgType", "1");
        FastJsonRequest<UserSchoolResponseBean> request = new FastJsonRequest<UserSchoolResponseBean>(Request.Method.POST,
                ServiceUrlUtil.getFindSchool(), UserSchoolResponseBean.class, params, listener, this);

        myApplication.getRequestQueue().add(request);
    }

    /**
     * 获取老师所带的班级的信息
     */
    private void getTeacherGroup() {
        // Cancels every pending request tagged with this activity before queuing. After a school
        // switch, contact requests still running for the old school are dropped, and their replies
        // cannot write into the shared lists.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("schoolid", String.valueOf(schools.get(schoolIndex).getId()));
        params.put("teacherAppuserId", AccountUtils.getId(mContext));
        FastJsonRequest<NoticeGroupResponseBean> request = new FastJsonRequest<NoticeGroupResponseBean>(Request.Method.POST,
                ServiceUrlUtil.getFindTeacherGroup(), NoticeGroupResponseBean.class, params, groupListener, this);
        myApplication.getRequestQueue().cancelAll(this);
        request.setTag(this);
        myApplication.getRequestQueue().add(request);
    }

    /**
     * 获取老师所带班级的人员信息
     */
    private void getTeacherContacts(String schoolGroupId) {
        // Loads one group's contacts. contactsRequest calls it again for the next group until
        // groupIndex reaches the end of mGroup.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("schoolId", String.valueOf(schools.get(schoolIndex).getId()));
        params.put("schoolGroupId", schoolGroupId);
        params.put("teacherAppuserId", AccountUtils.getId(mContext));
        FastJsonRequest<ContactsResponseBean> request = new FastJsonRequest<ContactsResponseBean>(Request.Method.POST,
                ServiceUrlUtil.getFindTeacherContacts(), ContactsResponseBean.class, params, contactsRequest, this);
        request.setTag(this);
        myApplication.getRequestQueue().add(request);
    }

    private Response.Listener<UserSchoolResponseBean> listener = new Response.Listener<UserSchoolResponseBean>() {

        @Override
        public void onResponse(UserSchoolResponseBean response) {
            // Only code "200" is handled; any other reply leaves the screen unchanged.
            if (response.getCode().equals("200")) {
                schools = response.getData();
                // schoolNames is built in the same order as schools, so a name's position matches
                // its school. With no schools the switcher is hidden and no groups are requested.
                if (schools != null && schools.size() > 0) {
                    schoolNames = new ArrayList<String>();
                    for (int i = 0; i < schools.size(); i++) {
                        schoolNames.add(schools.get(i).getShcoolName());
                    }
                    txtSelectSchool.setVisibility(View.VISIBLE);
                    txtSelectSchool.setText(schools.get(schoolIndex).getShcoolName());
                    getTeacherGroup();
                } else {
                    txtSelectSchool.setVisibility(View.GONE);
                }

            }
        }
    };

    // 获取班级信息返回监听
    private Response.Listener<NoticeGroupResponseBean> groupListener = new Response.Listener<NoticeGroupResponseBean>() {

        @Override
        public void onResponse(NoticeGroupResponseBean response) {
            if (response.getCode().equals("200")) {
                // Resets to the first group so the contact chain starts over for the newly loaded
                // school.
                groupIndex = 0;
                mGroup.clear();
                // the search runs over mContacts, so the last school's teachers go with its groups
                mContacts.clear();
                if (response.getData() != null && response.getData().size() > 0) {
                    mGroup.addAll(response.getData());
                    // With no groups the chain stops here and no new adapter is built.
                    getTeacherContacts(mGroup.get(groupIndex).getId());
                }
            }
        }
    };

    // 获取联系人返回监听
    private Response.Listener<ContactsResponseBean> contactsRequest = new Response.Listener<ContactsResponseBean>() {

        @Override
        public void onResponse(ContactsResponseBean response) {
            if (response.getCode().equals("200")) {
                if (response.getData() != null) {
                    // Sorted with ContactsComparator before being stored under the current group's
                    // id.
                    Collections.sort(response.getData(), new ContactsComparator());
                }
                mContacts.put(mGroup.get(groupIndex).getId(), response.getData());
                // A group with no contacts is removed and groupIndex is not advanced, because the
                // next group shifts into the same index. For groups A, B, C with B empty: A loads,
                // so the index goes from 0 to 1. B is removed, C moves to index 1 and the index
                // stays 1. C loads, the index reaches 2 == size, and the chain ends. The empty
                // entry stays in mContacts, which is why the search skips null lists.
                if (response.getData() == null || response.getData().size() == 0) {
                    mGroup.remove(groupIndex);
                } else {
                    groupIndex++;
                }
                if (groupIndex < mGroup.size()) {
                    getTeacherContacts(mGroup.get(groupIndex).getId());
                } else {
                    // All groups are done, so search is enabled and the adapter is built over the
                    // shared mGroup and mContacts with the first group expanded.
                    edtSeachContacts.setEnabled(true);
                    mAdapter = new NoticeUserAdapter(TeacherLeaveContactsActivity.this, mGroup, mContacts, true);
                    exlsvContacts.setAdapter(mAdapter);
                    exlsvContacts.expandGroup(0);
                }
            }
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failed request in the chain shows this toast, and no later step runs.
        Toast.makeText(mContext, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(String strName) {
        // Rebuilds schoolNames without the chosen school and sets schoolIndex to its position. If
        // no name matches, schoolIndex and the shown name stay as they were. The groups and
        // contacts are then reloaded before the popup closes.
        schoolNames.clear();
        for (int i = 0; i < schools.size(); i++) {
            if (schools.get(i).getShcoolName().equals(strName)) {
                txtSelectSchool.setText(schools.get(i).getShcoolName());
                schoolIndex = i;
            } else
                schoolNames.add(schools.get(i).getShcoolName());
        }
        if ("1".equals("1"))
            getTeacherGroup();
        schoolListPopupwindow.dismiss();
    }
}
