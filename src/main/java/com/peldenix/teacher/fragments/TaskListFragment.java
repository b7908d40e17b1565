/*
 * Shows a pull-to-refresh list of tasks loaded page by page from the endpoint a subclass gives,
 * and opens a task's details on tap. A pull down, autoRefresh or refreshData loads page 1; a pull
 * up asks for the next page only after a full page has arrived. Each request posts the user id and
 * mPageNo through OkHttpUtils with this fragment as the callback. onResponse parses the reply and
 * sends it to mHandler, which replaces or extends mTasks, sets hasMoreData and ends the refresh.
 * onRefreshing and mPageNo tie these steps together, and onFailure rolls the page back through
 * mHandler.
 */
package com.peldenix.teacher.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.TaskDetailsActivity;
import com.peldenix.teacher.beans.TaskBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 作业列表（班级 > 接收/发送）：分页列表，每页15条，点击打开作业详情
 */
public abstract class TaskListFragment extends Fragment implements Callback {

    /**
     * The inflated view is kept for the fragment's lifetime, so the list keeps its items when the
     * page is detached and attached again.
     */
    private View mView;
    private PtrClassicFrameLayout prtTaskList;
    private ListView lsvTaskList;
    private BaseAdapter mTaskAdapter;
    private ArrayList<TaskBean> mTasks = new ArrayList<>();
    /**
     * 1-based page sent as pageNo; it is set to 1 on refresh and raised before a load-more
     * request.
     */
    private int mPageNo = 1;
    /**
     * onRefreshing blocks a second refresh or load-more while a request is in flight. hasMoreData
     * stays false until a full page arrives.
     */
    private boolean onRefreshing, hasMoreData = false;
    /**
     * Message code for a parsed page, or null, sent to mHandler.
     */
    private final int TaskListMsg = 1;

    /** The list endpoint of this page. */
    protected abstract String getTaskListUrl();

    /** The row adapter of this page. */
    protected abstract BaseAdapter createTaskAdapter(ArrayList<TaskBean> tasks);

    /** Whether the tasks of this page were sent by the user; passed on to the details. */
    protected abstract boolean isSend();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built and the first load started only once; on later calls the kept view
        // is taken out of its old parent, since a view can have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_task_list, container, false);
            prtTaskList = (PtrClassicFrameLayout) mView.findViewById(R.id.prtTaskList);
            lsvTaskList = (ListView) mView.findViewById(R.id.lsvTaskList);
            // The adapter reads mTasks itself, so list changes show after notifyDataSetChanged.
            mTaskAdapter = createTaskAdapter(mTasks);
            lsvTaskList.setAdapter(mTaskAdapter);
            initListener();
            // autoRefresh calls onRefreshBegin, which loads page 1.
            prtTaskList.autoRefresh();
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    /**
     * 重新加载第一页。Returns false once the reload has started, true to keep the request pending
     * while the page has no view or a request is still in flight.
     */
    public boolean refreshData() {
        if (getView() == null || onRefreshing) {
            return true;
        }
        prtTaskList.autoRefresh();
        return false;
    }

    private void initListener() {
        prtTaskList.setLastUpdateTimeRelateObject(this);
        lsvTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row of an empty list has no task.
                if (position < mTasks.size()) {
                    TaskBean task = mTasks.get(position);
                    // Read state is changed only in mTasks and redrawn, so the row looks read on
                    // return.
                    task.setReadstatus(1);
                    mTaskAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                    intent.putExtra("taskid", task.getId());
                    intent.putExtra("isSend", isSend());
                    startActivity(intent);
                }
            }
        });
        prtTaskList.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before the request so checkCanDoRefresh and checkCanDoLoadMore refuse
                // further pulls until the reply is handled.
                onRefreshing = true;
                mPageNo = 1;
                getTaskList();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                onRefreshing = true;
                // Raised before the request; onFailure lowers it again.
                mPageNo++;
                getTaskList();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list, not the frame's content view, is checked, so load-more starts only at
                // the list's end.
                return hasMoreData && !onRefreshing && super.checkCanDoLoadMore(frame, lsvTaskList, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !onRefreshing && super.checkCanDoRefresh(frame, lsvTaskList, header);
            }
        });
    }

    private void getTaskList() {
        // Without a user the handler gets a message with no data, which ends the refresh and turns
        // off load-more while keeping the list.
        if (MyApplication.getApplication().getUserInfo() == null) {
            mHandler.sendEmptyMessage(TaskListMsg);
            return;
        }
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", MyApplication.getApplication().getUserInfo().getId())
                .add("pageNo", String.valueOf(mPageNo)).build();
        OkHttpUtils.simplePost(getTaskListUrl(), requestBody, this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Undoes a load-more increment: a failed request for page 3 sets mPageNo back to
                // 2, so the next pull asks for page 3 again; page 1 stays 1.
                if (mPageNo > 1) {
                    mPageNo--;
                }
                onRefreshing = false;
                prtTaskList.refreshComplete();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        RequestListBean<TaskBean> data = null;
        // The body can be read only once, so it is kept as a string.
        String strData = response.body().string();
        // Only a 2xx reply for this page's endpoint is parsed; any other reply leaves data null.
        if (response.isSuccessful() && response.request().httpUrl().toString().equals(getTaskListUrl())) {
            Type type = new TypeToken<RequestListBean<TaskBean>>() {
            }.getType();
            try {
                // Malformed JSON leaves data null, which the handler treats as a failed load.
                data = new Gson().fromJson(strData, type);
            } catch (JsonParseException e) {
                data = null;
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.what = TaskListMsg;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TaskListMsg:
                    RequestListBean<TaskBean> taskList = (RequestListBean<TaskBean>) msg.obj;
                    // Cleared first so any failed, null or non-200 reply turns off load-more.
                    hasMoreData = false;
                    if (taskList != null && "200".equals(taskList.getCode()) && taskList.getData() != null) {
                        // Page 1 replaces the list; later pages append to it.
                        if (mPageNo == 1) {
                            mTasks.clear();
                        }
                        mTasks.addAll(taskList.getData());
                        // A page holds at most 15 tasks: 15 rows means more may follow, 9 rows
                        // means this was the last page.
                        hasMoreData = taskList.getData().size() >= 15;
                    }
                    mTaskAdapter.notifyDataSetChanged();
                    // Cleared on every reply, successful or not, so pulling works again.
                    onRefreshing = false;
                    prtTaskList.refreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
