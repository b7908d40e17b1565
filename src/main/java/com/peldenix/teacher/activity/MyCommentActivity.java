/*
 * Shows the signed-in user's comments in a pull-to-refresh list and lets the user delete them,
 * either by swiping one row or by checking several rows in edit mode. List pages and delete
 * requests go through OkHttp with this activity as the callback. onResponse and onFailure run off
 * the main thread and tell the two kinds of request apart by comparing the request URL with
 * getMyComment(). List results are parsed there and handed to mHandler, which builds or updates
 * the adapter on the main thread. The onRefreshing flag blocks new refresh and load-more gestures
 * while a list request is running or edit mode is on.
 */
package com.peldenix.teacher.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.MyCommentAdapter;
import com.peldenix.teacher.beans.CommentBean;
import com.peldenix.teacher.beans.MyCommentBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener, Callback {

    /**
     * 1-based page index sent as pageNo; reset to 1 on refresh, raised before a load-more, and
     * lowered again, never below 1, when that list request fails.
     */
    private int mPageNo = 1;
    private PtrClassicFrameLayout prtSideListFragment;
    private TextView txtSideslipCancel;
    private ImageView imgSideslipBack;
    private TextView txtSideslipTitle;
    private TextView txtSideslipEdit;
    private TextView txtSideslipDel;
    private SwipeMenuListView lsvSideslip;
    private MyCommentAdapter mConcernSchoolAdapter;
    private ArrayList<CommentBean> mComments;
    private MyApplication myApp;
    private final int MSG_NEWS = 2;
    /**
     * Starts true, so manual pull and load-more gestures are refused until the first page arrives
     * and mHandler clears it.
     */
    private boolean onRefreshing = true;
    /**
     * Set by mHandler only when the last page held more than 14 results; while false, load-more is
     * refused.
     */
    private boolean hasMoreData = false;
    /**
     * Number of rows checked in edit mode; the Delete button is enabled only while it is above
     * zero.
     */
    private int checkedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sideslip_list);
        prtSideListFragment = (PtrClassicFrameLayout) findViewById(R.id.prtSideListFragment);
        // Stops a horizontal drag, used to open a row's swipe menu, from also starting a
        // pull-to-refresh.
        prtSideListFragment.disableWhenHorizontalMove(true);
        txtSideslipCancel = (TextView) findViewById(R.id.txtSideslipCancel);
        txtSideslipTitle = (TextView) findViewById(R.id.txtSideslipTitle);
        txtSideslipTitle.setText("我的评论");
        txtSideslipEdit = (TextView) findViewById(R.id.txtSideslipEdit);
        txtSideslipDel = (TextView) findViewById(R.id.txtSideslipDel);
        // Edit stays disabled until mHandler sees a non-empty list.
        txtSideslipEdit.setEnabled(false);
        imgSideslipBack = (ImageView) findViewById(R.id.imgSideslipBack);
        lsvSideslip = (SwipeMenuListView) findViewById(R.id.lsvSideslip);
        lsvSideslip.setMenuCreator(creator);
        this.myApp = MyApplication.getApplication();
        initListener();
        // autoRefresh runs onRefreshBegin, so page 1 is requested as soon as the screen opens.
        prtSideListFragment.autoRefresh();
    }

    private void initListener() {
        prtSideListFragment.setLastUpdateTimeRelateObject(this);
        imgSideslipBack.setOnClickListener(this);
        txtSideslipEdit.setOnClickListener(this);
        txtSideslipCancel.setOnClickListener(this);
        txtSideslipDel.setOnClickListener(this);

        prtSideListFragment.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefreshing = true;
                mPageNo = 1;
                getCollectNewsData();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                onRefreshing = true;
                // The page number is raised before the request; the failure paths in onFailure and
                // onResponse undo it, so a failed load-more can be retried on the same page.
                mPageNo++;
                getCollectNewsData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list view is passed instead of content, so the "reached bottom" check looks
                // at the list's own scroll position.
                return hasMoreData && !onRefreshing && super.checkCanDoLoadMore(frame, lsvSideslip, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is refused while a list request is in flight or edit mode is on.
                return !onRefreshing && super.checkCanDoRefresh(frame, lsvSideslip, header);
            }
        });

        lsvSideslip.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Index 0 is the single "delete" item added by creator; the row is removed
                        // locally and a delete request is sent.
                        deleteListItem(position);
                        mConcernSchoolAdapter.notifyDataSetChanged();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        lsvSideslip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mConcernSchoolAdapter.isEditMode()) {
                    // Flips the row's checked flag and keeps checkedCount in step: checking two
                    // rows gives 2, unchecking one gives 1, and Delete stays enabled until the
                    // count reaches 0.
                    mComments.get(position).setChecked(!mComments.get(position).isChecked());
                    if (mComments.get(position).isChecked()) {
                        checkedCount++;
                        txtSideslipDel.setEnabled(true);
                    } else {
                        checkedCount--;
                        txtSideslipDel.setEnabled(!(checkedCount <= 0));
                    }
                    mConcernSchoolAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getCollectNewsData() {
        // 获取我的评论列表
        RequestBody requestBody = new FormEncodingBuilder().add("appuserid", myApp.getUserInfo().getId()).add("pageNo", String.valueOf(mPageNo)).build();
        OkHttpUtils.simplePost(ServiceHostUtils.getMyComment(), requestBody, this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // Worked out on the network thread before posting, so the Runnable only needs the boolean.
        final boolean isListRequest = request.httpUrl().toString().equals(ServiceHostUtils.getMyComment());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyToast.makeText(MyCommentActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                prtSideListFragment.refreshComplete();
                if (isListRequest) {
                    // Undoes the increment from onLoadMoreBegin; page 1 is left as it is.
                    if (mPageNo > 1) {
                        mPageNo--;
                    }
                    onRefreshing = false;
                }
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String strUrl = response.request().httpUrl().toString();
            // Reads the whole body as a string. A delete response reaches this branch too, but
            // only list URLs are parsed.
            String strData = response.body().string();
            if (strUrl.equals(ServiceHostUtils.getMyComment())) {
                Message msg = new Message();
                // An anonymous TypeToken subclass keeps the generic type
                // RequestBean<MyCommentBean> so Gson can build the nested beans.
                Type type = new TypeToken<RequestBean<MyCommentBean>>() {
                }.getType();
                RequestBean<MyCommentBean> data = gson.fromJson(strData, type);
                msg.what = MSG_NEWS;
                msg.obj = data;
                // JSON is parsed on the network thread; only the result is passed to the main
                // thread.
                mHandler.sendMessage(msg);
            }
        } else {
            // For a non-2xx status the body is closed unread. For a list request the page number
            // is rolled back and gestures are re-enabled, as in onFailure.
            response.body().close();
            if (response.request().httpUrl().toString().equals(ServiceHostUtils.getMyComment())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPageNo > 1) {
                            mPageNo--;
                        }
                        onRefreshing = false;
                    }
                });
            }
        }
        // Posted for every response, success or not and list or delete, so the pull header or
        // footer always stops spinning.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prtSideListFragment.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtSideslipCancel://取消
                // Leaving edit mode re-enables pull gestures; entering edit mode below sets the
                // flag to block them while rows are selected.
                onRefreshing = false;
                mConcernSchoolAdapter.setEditMode(false);
                txtSideslipCancel.setVisibility(View.GONE);
                txtSideslipDel.setVisibility(View.GONE);
                imgSideslipBack.setVisibility(View.VISIBLE);
                txtSideslipEdit.setVisibility(View.VISIBLE);
                break;

            case R.id.imgSideslipBack://返回
                finish();
                break;

            case R.id.txtSideslipEdit://编辑
                onRefreshing = true;
                mConcernSchoolAdapter.setEditMode(true);
                txtSideslipCancel.setVisibility(View.VISIBLE);
                txtSideslipDel.setVisibility(View.VISIBLE);
                imgSideslipBack.setVisibility(View.GONE);
                txtSideslipEdit.setVisibility(View.GONE);
                break;

            case R.id.txtSideslipDel://删除
                // Walks backwards so removing index i does not shift rows not yet visited.
                // Example: with rows 1 and 3 checked out of 5, removing 3 first leaves row 1 still
                // at index 1.
                for (int i = mComments.size() - 1; i >= 0; i--) {
                    if (mComments.get(i).isChecked()) {
                        deleteListItem(i);
                    }
                }
                mConcernSchoolAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void deleteListItem(int i) {
        // Only a checked row lowers the count, so swipe-deleting an unchecked row leaves the count
        // unchanged.
        if (mComments.get(i).isChecked()) {
            checkedCount--;
        }
        RequestBody requestBody = new FormEncodingBuilder().
                add("appuserid", myApp.getUserInfo().getId()).add("commentId", String.valueOf(mComments.get(i).getCommentid())).build();
        OkHttpUtils.simplePost(ServiceHostUtils.getDeleteComment(), requestBody, this);
        // The row is dropped from the list at once, without waiting for the server's reply.
        mComments.remove(i);
        txtSideslipDel.setEnabled(checkedCount > 0);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEWS:
                    RequestBean<MyCommentBean> data = (RequestBean<MyCommentBean>) msg.obj;
                    // More pages are assumed only when this page returned more than 14 items, for
                    // example 15; a page of 14 or fewer ends load-more.
                    hasMoreData = (data != null && data.getData().getResult() != null && data.getData().getResult().size() > 14);
                    // The first response creates the list and adapter. Later responses reuse them:
                    // page 1 replaces the contents, and higher pages are appended.
                    if (mComments == null) {
                        mComments = new ArrayList<CommentBean>();
                        if (data != null && data.getData().getResult() != null) {
                            mComments.addAll(data.getData().getResult());
                        }
                        mConcernSchoolAdapter = new MyCommentAdapter(MyCommentActivity.this, mComments);
                        lsvSideslip.setAdapter(mConcernSchoolAdapter);
                    } else {
                        if (mPageNo == 1) {
                            mComments.clear();
                        }
                        if (data != null && data.getData().getResult() != null) {
                            mComments.addAll(data.getData().getResult());
                        }
                        mConcernSchoolAdapter.notifyDataSetChanged();
                    }
                    // Edit is enabled only while at least one comment is shown.
                    txtSideslipEdit.setEnabled(!(mComments.size() <= 0));
                    // Clearing the flag lets the next refresh or load-more gesture start.
                    onRefreshing = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Every row gets the same swipe menu: one red "删除" item 90 dp wide, whose index 0 is handled
     * by the menu click listener in initListener.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            // set item width
            deleteItem.setWidth(MeasureUtil.dip2px(getBaseContext(), 90.0F));
            // set item title
            deleteItem.setTitle("删除");
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };
}
