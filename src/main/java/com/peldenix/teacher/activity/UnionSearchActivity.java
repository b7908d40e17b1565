/*
 * Lets the user pick a school and returns its id in a "schoolId" extra. On start it loads grouped
 * lists of the user's schools, schools from local history and hot schools, and shows them all
 * expanded. A keyboard search with non-empty text queries schools by name and swaps the grouped
 * list for a flat list of matches. Clearing the text swaps back. A school picked from search
 * results is also written to local history before its id is returned.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.adapter.SchoolSearchAdapter;
import com.peldenix.teacher.adapter.SchoolSearchListViewAdapter;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.bean.SearchBean;
import com.peldenix.teacher.bean.SearchResponseBean;
import com.peldenix.teacher.bean.SearchSchoolListResponseBean;
import com.peldenix.teacher.bean.SearchTypeBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class UnionSearchActivity extends STUBaseActivity implements Response.Listener<SearchResponseBean>,
        Response.ErrorListener {

    private TextView cancelTV;

    private ExpandableListView searchLV;

    private EditText searchET;

    private ListView schoolLV;

    private SchoolSearchAdapter adapter;

    private SearchBean searchBean;

    private ArrayList<SchoolBean> searchList;

    private SchoolSearchListViewAdapter searchAdapter;

    private SchoolSearchAdapter.OnChildItemClickListener itemClick = new SchoolSearchAdapter.OnChildItemClickListener() {

        // The school id string is parsed to an int, with null giving 0. Unlike a search-result
        // pick, this path does not add to history.
        @Override
        public void childClick(String school) {
            Intent intent = new Intent();
            intent.putExtra("schoolId", school == null ? 0 : Integer.parseInt(school));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void init() {
        setContentView(R.layout.activity_school_search);
        cancelTV = (TextView) finder.find(R.id.cancelTV);
        searchLV = (ExpandableListView) finder.find(R.id.searchLV);
        searchET = (EditText) finder.find(R.id.searchET);
        schoolLV = (ListView) finder.find(R.id.schoolLV);
        adapter = new SchoolSearchAdapter(mContext, this, findViewById(R.id.mainLL), itemClick);
        searchLV.setCacheColorHint(Color.TRANSPARENT);
        // The grouped list is requested here in init, which is why getData is empty.
        getSchoolList();
    }

    @Override
    protected void setListener() {
        cancelTV.setOnClickListener(this);

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or an Enter key event and ignores blank input
                // after trimming. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!StringUtils.isEmpty(searchET.getText().toString().trim())) {
                        searchSchoolList();
                    }

                }
                return false;
            }
        });

        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only blank text has an effect. Non-empty edits do not search, and old results
                // stay until the next search action.
                if (StringUtils.isEmpty(searchET.getText().toString().trim())) {
                    schoolLV.setVisibility(View.GONE);
                    searchLV.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    @Override
    protected void getData() {
    }

    /**
     * Results go to this activity's onResponse and onErrorResponse. It is called from init and
     * again from onActivityResult.
     */
    public void getSchoolList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appuserid", AccountUtils.getId(mContext));

        FastJsonRequest<SearchResponseBean> request = new FastJsonRequest<SearchResponseBean>(Request.Method.POST,
                "https://api.union.example/server/school/getSearchSchoolList", SearchResponseBean.class, params, this, this);
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.cancelTV://取消
            setResult(RESULT_CANCELED, null);
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
    }

    @Override
    public void onResponse(SearchResponseBean response) {
        // The three groups are always added in the order my schools, history, hot. Each starts
        // with the same empty list instance, which is replaced wherever data is available.
        searchBean = new SearchBean();
        ArrayList<SearchTypeBean> searchTypeBeans = new ArrayList<SearchTypeBean>();
        ArrayList<SchoolBean> SchoolBeans = new ArrayList<SchoolBean>();
        SearchTypeBean mySchoolsType = new SearchTypeBean();
        mySchoolsType.setName("我的学校");
        mySchoolsType.setData(SchoolBeans);
        SearchTypeBean historyType = new SearchTypeBean();
        historyType.setName("历史学校");
        historyType.setData(SchoolBeans);
        SearchTypeBean hotType = new SearchTypeBean();
        hotType.setName("热门搜索");
        hotType.setData(SchoolBeans);
        // Without response data, only local history can be filled, and the other two groups show
        // the shared empty list.
        if (response == null || response.getData() == null) {
            ArrayList<SchoolBean> historyList = (ArrayList<SchoolBean>) dbUtil.getUnionSearchHistory();
            if (null != historyList) {
                historyType.setData(historyList);
            }
            searchTypeBeans.add(mySchoolsType);
            searchTypeBeans.add(historyType);
            searchTypeBeans.add(hotType);
            searchBean.setData(searchTypeBeans);
            adapter.setData(searchBean);
            searchLV.setAdapter(adapter);
            // Every group is expanded so all three sections are visible at once.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                searchLV.expandGroup(i);
            }
            return;
        }
        ArrayList<SchoolBean> historyList = (ArrayList<SchoolBean>) dbUtil.getUnionSearchHistory();
        if (null != historyList) {
            historyType.setData(historyList);
        }
        if (null != response.getData().getHotschool()) {
            hotType.setData(response.getData().getHotschool());
        }
        if (null != response.getData().getMyschool()) {
            mySchoolsType.setData(response.getData().getMyschool());
        }
        searchTypeBeans.add(mySchoolsType);
        searchTypeBeans.add(historyType);
        searchTypeBeans.add(hotType);
        searchBean.setData(searchTypeBeans);
        adapter.setData(searchBean);
        searchLV.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            searchLV.expandGroup(i);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with a "success" result extra reloads the grouped list; any other reply
        // is ignored.
        switch (requestCode) {
        case 1:
            if (data!=null&&"success".equals(data.getStringExtra("result")))
                getSchoolList();
            break;    
        default:
            break;
        }
    };

    /**
     * 根据关键字搜索学校
     */
    private void searchSchoolList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("schoolName", searchET.getText().toString().trim());

        FastJsonRequest<SearchSchoolListResponseBean> request = new FastJsonRequest<SearchSchoolListResponseBean>(Request.Method.POST,
                "https://api.union.example/server/school/getPySchoolList", SearchSchoolListResponseBean.class, params, new Response.Listener<SearchSchoolListResponseBean>() {

            @Override
            public void onResponse(SearchSchoolListResponseBean response) {
                // A null response or null data changes nothing on screen. An empty result list
                // shows the grouped list again.
                if (response != null && response.getData() != null) {
                    // The results are kept in a field so the item click listener can look up the
                    // clicked school by position.
                    searchList = response.getData();
                    if (searchList.size() > 0) {
                        searchAdapter = new SchoolSearchListViewAdapter(mContext);
                        searchAdapter.setDatas(response.getData());
                        searchLV.setVisibility(View.GONE);
                        schoolLV.setVisibility(View.VISIBLE);
                        schoolLV.setAdapter(searchAdapter);
                        schoolLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The chosen school is saved to local history first, so it appears
                                // under the history group next time.
                                dbUtil.addUnionSearchHistory(searchList.get(position));
                                Intent intent = new Intent();
                                intent.putExtra("schoolId",searchList.get(position).getSchoolId());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    } else {
                        schoolLV.setVisibility(View.GONE);
                        searchLV.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
            }
        });
        queue.add(request);

    }

}
