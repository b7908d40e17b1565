/*
 * Shows a paged list of comments awaiting review and lets the user approve or reject one comment,
 * or approve every comment loaded so far. Pull-to-refresh reloads page 1 and load-more asks for
 * the next page. Each request goes through OkHttpUtils with this fragment as the callback, and
 * onResponse routes each reply by its request URL. List replies are parsed with Gson and sent to
 * mHandler, which merges them into mData and builds or refreshes the adapter. mPageNo,
 * onRefreshing and hasMoreData are shared between the pull handlers and the reply path, and
 * onRefreshing blocks a new pull until the pending list request ends.
 */
package com.peldenix.teacher.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.peldenix.teacher.adapters.CommentExamineAdapter;
import com.peldenix.teacher.beans.ExamineCommentBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 评论审核
 */
public class CommentExamineFragment extends Fragment implements CommentExamineAdapter.CommentExamineListener, Callback {

    /**
     * Set in onCreate and read for the logged-in user id sent with every request.
     */
    MyApplication myApplication;
    private SwipeMenuListView xlsvInfomation;
    private CommentExamineAdapter mAdapter;
    private PtrClassicFrameLayout prtSideListFragment;
    private List<ExamineCommentBean> mData;
    private View view;
    /**
     * The 1-based page to request. A refresh resets it to 1, load-more raises it, and a failed
     * list request lowers it again.
     */
    private int mPageNo = 1;
    /**
     * Starts true, so both pull checks refuse a manual gesture until the first list reply or
     * failure clears it.
     */
    private boolean onRefreshing = true;
    /**
     * Stays false until a list reply brings a full page, so load-more starts disabled.
     */
    private boolean hasMoreData = false;
    private final int GetCommentMsg = 1;
    /**
     * Runs list updates on the thread that created the fragment, not on the network callback
     * thread that calls onResponse.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GetCommentMsg:
                    RequestListBean<ExamineCommentBean> data = (RequestListBean<ExamineCommentBean>) msg.obj;
                    // A reply that is not "200", or that has null data, leaves the list as it was.
                    if (data.getCode().equals("200")) {
                        if (data.getData() != null) {
                            // The first reply's list object becomes mData itself, and the adapter
                            // built below gets the same object, so later clear, addAll and remove
                            // calls show after notifyDataSetChanged.
                            if (mData == null) {
                                mData = data.getData();
                            } else {
                                // Page 1 means a refresh, so the old rows are dropped. Later pages
                                // are appended.
                                if (mPageNo == 1) {
                                    mData.clear();
                                }
                                mData.addAll(data.getData());
                            }
                            // Counts the rows of the last page, not every row held. For example,
                            // a page of 15 rows enables load-more and 14 does not.
                            hasMoreData = data.getData().size() > 14;
                            if (mAdapter == null) {
                                mAdapter = new CommentExamineAdapter(getContext(), mData, CommentExamineFragment.this);
                                xlsvInfomation.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            // A result with no rows disables the list view.
                            xlsvInfomation.setEnabled(mData != null && mData.size() > 0);
                        }
                    }
                    // Every list reply clears the flag, so both pull checks work again.
                    onRefreshing = false;
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = MyApplication.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so the list and the pull handler are set up only on the
        // first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sideslip_list, null, false);
            xlsvInfomation = (SwipeMenuListView) view.findViewById(R.id.lsvSideslip);
            xlsvInfomation.setBackgroundColor(getResources().getColor(R.color.white));
            //设置侧滑刷新控件
            prtSideListFragment = (PtrClassicFrameLayout) view.findViewById(R.id.prtSideListFragment);
            // Keeps a horizontal swipe, as used by the swipe menu, from starting a pull.
            prtSideListFragment.disableWhenHorizontalMove(true);
            prtSideListFragment.setPtrHandler(new PtrDefaultHandler2() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // The flag is set before the request, so no second pull can start while this
                    // one is pending.
                    onRefreshing = true;
                    mPageNo = 1;
                    getData();
                }

                @Override
                public void onLoadMoreBegin(PtrFrameLayout frame) {
                    onRefreshing = true;
                    // The page is raised before sending. If the list request fails, endRefresh
                    // lowers it again.
                    mPageNo++;
                    getData();
                }

                @Override
                public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                    // The list view is checked in place of the content view, so the library tests
                    // the list's own scroll position.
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
            // On a later call the cached view is detached from its old parent, because Android
            // refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Posts the user id and the current page to the list URL. When the id is empty no request is
     * sent, so no reply or failure arrives to clear onRefreshing.
     */
    protected void getData() {
        if (!StringUtils.isEmpty(myApplication.getUserInfo().getId())) {
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("appuserid", myApplication.getUserInfo().getId())
                    .add("pageno", String.valueOf(mPageNo))
                    .build();
            OkHttpUtils.simplePost(ServiceHostUtils.getFindExamCommentList(), requestBody, CommentExamineFragment.this);
        }
    }

    /**
     * The index is the row's position in mData. The row is removed locally right after the request
     * is made, whether or not the request is sent or succeeds.
     */
    @Override
    public void agreeComment(int index) {
        // Status 1 approves the comment, as documented on examineComment.
        examineComment(mData.get(index).getCommentId(), 1);
        mData.remove(index);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void refusalComment(int index) {
        // Status 2 rejects the comment.
        examineComment(mData.get(index).getCommentId(), 2);
        mData.remove(index);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 全部通过
     */
    public void examineAllComment() {
        if (mData!=null&&mData.size()>0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            for (int i = 0; i < mData.size(); i++) {
                stringBuilder.append(mData.get(i).getCommentId());
                // A comma goes only between ids, never after the last one.
                if (i != mData.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append("]");
            // The list is emptied locally before the request is sent, without waiting for the
            // reply.
            mData.clear();
            mAdapter.notifyDataSetChanged();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("appuserid", myApplication.getUserInfo().getId())
                    .add("commentids", stringBuilder.toString())
                    .add("status", "1")
                    .build();
            OkHttpUtils.simplePost(ServiceHostUtils.getExamAllComment(), requestBody, CommentExamineFragment.this);
        }
    }

    /**
     * 审核评论
     *
     * @param commentId 评论ID
     * @param statu     1通过2不通过
     */
    private void examineComment(int commentId, int statu) {
        // No request is sent when the user id is empty.
        if (!StringUtils.isEmpty(myApplication.getUserInfo().getId())) {
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("appuserid", myApplication.getUserInfo().getId())
                    .add("commentid", "" + commentId)
                    .add("status", "" + statu)
                    .build();
            OkHttpUtils.simplePost(ServiceHostUtils.getExamComment(), requestBody, CommentExamineFragment.this);
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A network failure of any request is passed to endRefresh, which acts only on list
        // requests.
        endRefresh(request);
    }

    /**
     * Compares the full request URL string with the list URL. Review requests get no handling
     * here. The state changes are posted to mHandler because this runs on the callback thread.
     */
    private void endRefresh(Request request) {
        if (request.httpUrl().toString().equals(ServiceHostUtils.getFindExamCommentList())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Undoes the load-more increment, and page 1 is never lowered. For example, a
                    // failed load of page 3 sets the page back to 2, so the next load-more asks
                    // for page 3 again.
                    if (mPageNo > 1) {
                        mPageNo--;
                    }
                    onRefreshing = false;
                    prtSideListFragment.refreshComplete();
                }
            });
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Routes each reply by the URL of the request that produced it.
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String strUrl = response.request().httpUrl().toString();
            // The body is read once, on the callback thread, before the URL is checked.
            String strData = response.body().string();

            if (strUrl.equals(ServiceHostUtils.getFindExamCommentList())) {
                Type type = new TypeToken<RequestListBean<ExamineCommentBean>>() {
                }.getType();
                // Parsing happens here, off the main thread. Only the parsed bean is handed to
                // mHandler.
                RequestListBean<ExamineCommentBean> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = GetCommentMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (strUrl.equals(ServiceHostUtils.getExamComment()) || strUrl.equals(ServiceHostUtils.getExamAllComment())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.TextToast(getContext(), "审核成功",Toast.LENGTH_LONG);
                    }
                });
            }
            // Every successful reply, including a review reply, ends the refresh indicator.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    prtSideListFragment.refreshComplete();
                }
            });

        } else {
            // The unread body is closed, then the reply is handled like a network failure.
            response.body().close();
            endRefresh(response.request());
        }
    }

}
