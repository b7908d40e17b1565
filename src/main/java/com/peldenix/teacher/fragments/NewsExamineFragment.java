/*
 * Shows a paged list of news articles awaiting review, loaded by pull-to-refresh and load-more
 * through OkHttpUtils, with this fragment as the callback. onResponse parses list replies with
 * Gson and sends them to mHandler as message 1. The handler merges the rows into mData and builds
 * or refreshes the adapter. Tapping a row opens ExamineNewsActivity with that article, and when it
 * returns RESULT_OK with a "newsId", the matching row is removed locally. mPageNo, onRefreshing
 * and hasMoreData are shared by the pull handlers, the handler and onFailure.
 */
package com.peldenix.teacher.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.ExamineNewsActivity;
import com.peldenix.teacher.adapters.NewsExamineAdapter;
import com.peldenix.teacher.beans.ExamineNewsBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 新闻审核
 */
public class NewsExamineFragment extends Fragment implements Callback, NewsExamineAdapter.ExamineNewsListener {
    /**
     * Set in onCreate and read for the logged-in user id sent with each list request.
     */
    MyApplication myApplication;
    private SwipeMenuListView xlsvInfomation;
    private NewsExamineAdapter mAdapter;
    private PtrClassicFrameLayout prtSideListFragment;
    private List<ExamineNewsBean> mData;
    private View view;
    /**
     * The 1-based page to request. A refresh resets it to 1, load-more raises it, and a failure
     * lowers it.
     */
    private int mPageNo = 1;
    /**
     * Starts true, so a manual pull is refused until the first reply or failure clears it.
     */
    private boolean onRefreshing = true;
    private boolean hasMoreData = false;
    /**
     * Message code 1, sent only by onResponse for list replies, carries the parsed bean to this
     * handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RequestListBean<ExamineNewsBean> data = (RequestListBean<ExamineNewsBean>) msg.obj;
                    // A reply that is not "200", or that has null data, leaves the list unchanged.
                    if (data.getCode().equals("200")) {
                        if (data.getData() != null) {
                            // The first reply's list object becomes mData and is also given to the
                            // adapter, so later edits show after notifyDataSetChanged.
                            if (mData == null) {
                                mData = data.getData();
                            } else {
                                // Page 1 replaces the rows, and later pages are appended.
                                if (mPageNo == 1) {
                                    mData.clear();
                                }
                                mData.addAll(data.getData());
                            }
                            // Based on the rows of the last page. For example, 15 rows
                            // allows load-more and 14 does not.
                            hasMoreData = data.getData().size() > 14;
                            if (mAdapter == null) {
                                mAdapter = new NewsExamineAdapter(getContext(), mData, NewsExamineFragment.this);
                                xlsvInfomation.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            // An empty result disables the list view.
                            xlsvInfomation.setEnabled(mData.size() > 0);
                        }
                    }
                    // Cleared for every reply so both pull checks work again.
                    onRefreshing = false;
                    break;
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = MyApplication.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built and wired once, then cached for later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sideslip_list, null, false);
            xlsvInfomation = (SwipeMenuListView) view.findViewById(R.id.lsvSideslip);
            xlsvInfomation.setBackgroundColor(getResources().getColor(R.color.white));
            //设置侧滑刷新控件
            prtSideListFragment = (PtrClassicFrameLayout) view.findViewById(R.id.prtSideListFragment);
            // Keeps horizontal swipes from starting a pull.
            prtSideListFragment.disableWhenHorizontalMove(true);
            prtSideListFragment.setPtrHandler(new PtrDefaultHandler2() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // The flag blocks another pull until this request ends.
                    onRefreshing = true;
                    mPageNo = 1;
                    getData();
                }

                @Override
                public void onLoadMoreBegin(PtrFrameLayout frame) {
                    // The page is raised before sending, and onFailure undoes this if the request
                    // fails.
                    onRefreshing = true;
                    mPageNo++;
                    getData();
                }

                @Override
                public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                    // The list view stands in for the content view, so the library checks the
                    // list's own scroll position.
                    return hasMoreData && !onRefreshing && super.checkCanDoLoadMore(frame, xlsvInfomation, footer);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return !onRefreshing && super.checkCanDoRefresh(frame, xlsvInfomation, header);
                }
            });
            // Starts the first page load when the view is built.
            prtSideListFragment.autoRefresh();
        } else {
            // The cached view is detached from its old parent so that it can be returned and added
            // again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Posts the user id and the current page to the article list URL. When the id is empty nothing
     * is sent, so nothing clears onRefreshing.
     */
    protected void getData() {
        if (!StringUtils.isEmpty(myApplication.getUserInfo().getId())) {
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("appuserid", myApplication.getUserInfo().getId())
                    .add("pageno", String.valueOf(mPageNo))
                    .build();
            OkHttpUtils.simplePost(ServiceHostUtils.getFindExamArticleList(), requestBody, NewsExamineFragment.this);
        }
    }

    @Override
    public void onClickExamine(int index) {
        Intent intent = new Intent(getContext(), ExamineNewsActivity.class);
        intent.putExtra("data", mData.get(index));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child result of RESULT_OK lands here. A missing
        // "newsId" extra yields -1 as the id to search for.
        if (resultCode==Activity.RESULT_OK) {
            int id = data.getIntExtra("newsId", -1);
            // Removes the first row whose id matches, then stops. When nothing matches, the list
            // is unchanged.
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getId() == id) {
                    mData.remove(i);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Undoes the load-more increment but never goes below page 1. For example, a
                // failed page 2 sets the page back to 1.
                if (mPageNo > 1) {
                    mPageNo--;
                }
                onRefreshing = false;
                prtSideListFragment.refreshComplete();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // A successful reply from the list URL is parsed here, on the callback thread.
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String strUrl = response.request().httpUrl().toString();
            String strData = response.body().string();

            if (strUrl.equals(ServiceHostUtils.getFindExamArticleList())) {
                Type type = new TypeToken<RequestListBean<ExamineNewsBean>>() {
                }.getType();
                // The parsed bean is handed to mHandler, which applies it to the list.
                RequestListBean<ExamineNewsBean> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
            // Ends the refresh indicator for every successful reply.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    prtSideListFragment.refreshComplete();
                }
            });

        } else {
            // The unread body is closed, then onFailure receives a null exception, which it never
            // reads.
            response.body().close();
            onFailure(response.request(), null);
        }
    }

}
