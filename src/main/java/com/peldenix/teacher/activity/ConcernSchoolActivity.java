/*
 * Shows the schools the user follows in a pull-to-refresh list that loads pages from the server
 * and lets the user unfollow them. Pulling down reloads page 1 and pulling up asks for the next
 * page; OkHttp answers on a background thread and hands the parsed page to mHandler, which fills
 * mSchools on the main thread. Tapping a row outside edit mode returns that school's id to the
 * caller and closes. A swipe menu deletes one row, and edit mode deletes every checked row. Each
 * delete posts a request and drops the row at once, without waiting for the reply. The activity is
 * the callback for both list and delete requests, and onResponse tells them apart by URL.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.peldenix.teacher.adapters.ConcernSchoolAdapter;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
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

public class ConcernSchoolActivity extends BaseActivity implements
        View.OnClickListener, Callback {

    private ArrayList<SchoolBean> mSchools;
    private SwipeMenuListView lsvSideslip;
    private ConcernSchoolAdapter mConcernSchoolAdapter;
    private TextView txtSideslipCancel, txtSideslipTitle, txtSideslipEdit,
            txtSideslipDel;
    private ImageView imgSideslipBack;
    private PtrClassicFrameLayout prtSideListFragment;
    private MyApplication myApp;
    private int mPageNo = 1;
    /**
     * What value handleMessage switches on for a parsed list page.
     */
    private final int MSG_NEWS = 2;

    /**
     * onRefreshing starts true and blocks both pull gestures while a list request is in flight or
     * edit mode is on. handleMessage, onFailure outside edit mode, an unsuccessful list reply and
     * Cancel clear it.
     */
    private boolean onRefreshing = true, hasMoreData = false;
    /**
     * Number of rows currently checked in edit mode; it is raised or lowered on each tap and reset
     * to 0 after a bulk delete.
     */
    private int checkedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sideslip_list);

        prtSideListFragment = (PtrClassicFrameLayout) findViewById(R.id.prtSideListFragment);
        // Stops a sideways swipe, which opens a row's delete menu, from also starting a pull.
        prtSideListFragment.disableWhenHorizontalMove(true);

        txtSideslipCancel = (TextView) findViewById(R.id.txtSideslipCancel);
        txtSideslipTitle = (TextView) findViewById(R.id.txtSideslipTitle);
        txtSideslipTitle.setText("我的关注");
        txtSideslipEdit = (TextView) findViewById(R.id.txtSideslipEdit);
        txtSideslipDel = (TextView) findViewById(R.id.txtSideslipDel);
        // Edit stays off until a reply brings at least one school, because the adapter that
        // onClick uses is only created in handleMessage.
        txtSideslipEdit.setEnabled(false);
        imgSideslipBack = (ImageView) findViewById(R.id.imgSideslipBack);
        lsvSideslip = (SwipeMenuListView) findViewById(R.id.lsvSideslip);
        lsvSideslip.setMenuCreator(creator);

        myApp = MyApplication.getApplication();

        initListener();

        // Starts the first load through onRefreshBegin, which asks for page 1.
        prtSideListFragment.autoRefresh();
    }

    private void initListener() {
        prtSideListFragment.setLastUpdateTimeRelateObject(this);

        imgSideslipBack.setOnClickListener(this);
        txtSideslipEdit.setOnClickListener(this);
        txtSideslipCancel.setOnClickListener(this);
        txtSideslipDel.setOnClickListener(this);

        prtSideListFragment.setPtrHandler(new PtrDefaultHandler2() {

            // 下拉
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefreshing = true;
                // Going back to page 1 makes handleMessage replace the list instead of appending
                // to it.
                mPageNo = 1;
                getMyAttentionData();
            }

            // 上拉
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                onRefreshing = true;
                // The page is raised before the request is sent; a failed or unsuccessful reply
                // lowers it again.
                mPageNo++;
                getMyAttentionData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame,
                    View content, View footer) {
                // Passing lsvSideslip instead of content means the list's own scroll position
                // decides whether the pull is at its end.
                return hasMoreData
                        && !onRefreshing
                        && super.checkCanDoLoadMore(frame, lsvSideslip, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                return !onRefreshing
                        && super.checkCanDoRefresh(frame, lsvSideslip, header);
            }
        });

        lsvSideslip
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                            int index) {
                        switch (index) {
                            case 0:
                                // Index 0 is the only item the creator adds. deleteListItem does
                                // not refresh the view itself, so the next line must.
                                deleteListItem(position);
                                mConcernSchoolAdapter.notifyDataSetChanged();
                                break;
                        }
                        return false;
                    }
                });

        lsvSideslip.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // In edit mode a tap flips the row's check mark, and Delete stays enabled while at
                // least one row is checked.
                if (mConcernSchoolAdapter.isEditMode()) {
                    mSchools.get(position).setChecked(
                            !mSchools.get(position).isChecked());
                    if (mSchools.get(position).isChecked()) {
                        checkedCount++;
                        txtSideslipDel.setEnabled(true);
                    } else {
                        checkedCount--;
                        txtSideslipDel.setEnabled(checkedCount > 0);
                    }
                    mConcernSchoolAdapter.notifyDataSetChanged();
                } else {

                    // Outside edit mode, the tapped school's id goes back to the caller with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("schoolId", mSchools.get(position)
                            .getSchoolId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

    private void getMyAttentionData() {
        // mPageNo is read when the request is built, so a page handler must set it before calling
        // this method.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserId", myApp.getUserInfo().getId())
                .add("pageNo", String.valueOf(mPageNo)).build();
        // OkHttp calls onFailure or onResponse on a worker thread, which is why those methods send
        // all view work through mHandler.
        OkHttpUtils.simplePost(ServiceHostUtils.getMyAttentionSchool(),
                requestBody, this);
    }

    @Override
    public void onFailure(Request request, final IOException e) {
        // Runs on the main thread because it touches views. Clearing onRefreshing lets the user
        // pull again; in edit mode it stays set.
        final boolean isList = request.httpUrl().toString()
                .equals(ServiceHostUtils.getMyAttentionSchool());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This undoes the increment from onLoadMoreBegin, so the next pull-up asks for the
                // same page again. For example, if page 3 fails, the page goes back to 2 and the
                // next pull asks for 3.
                if (isList && mPageNo > 1) {
                    mPageNo--;
                }
                MyToast.makeText(ConcernSchoolActivity.this,
                        "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT)
                        .show();
                prtSideListFragment.refreshComplete();
                onRefreshing = mConcernSchoolAdapter != null && mConcernSchoolAdapter.isEditMode();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The request's URL shows whether this reply belongs to a list load or a delete.
        String strUrl = response.request().httpUrl().toString();
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String strData = response
                    .body().string();
            if (strUrl.equals(ServiceHostUtils.getMyAttentionSchool())) {
                Message msg = new Message();
                // The TypeToken keeps the generic element type, so Gson builds SchoolBean objects
                // instead of maps.
                Type type = new TypeToken<RequestListBean<SchoolBean>>() {
                }.getType();
                RequestListBean data = gson.fromJson(strData, type);
                msg.what = MSG_NEWS;
                msg.obj = data;
                // The parsed page is handed to the main thread, where mSchools and the adapter may
                // be touched.
                mHandler.sendMessage(msg);
            }
        } else {
            // The body is never read on this path, so it is closed here.
            response.body().close();
            if (strUrl.equals(ServiceHostUtils.getMyAttentionSchool())) {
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
        // The pull indicator is stopped after every reply, list or delete, successful or not.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prtSideListFragment.refreshComplete();
            }
        });
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so its messages
     * and posted Runnables run there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            RequestListBean data;
            switch (msg.what) {
                case MSG_NEWS:
                    data = (RequestListBean) msg.obj;
                    // A page of 15 or more items counts as full and allows another pull-up; for
                    // example, 15 items enables it and 9 items disables it.
                    hasMoreData = data != null && data.getData() != null
                            && data.getData().size() > 14;
                    // The list and adapter are created on the first reply, so
                    // mConcernSchoolAdapter is null until then.
                    if (mSchools == null) {
                        mSchools = new ArrayList<SchoolBean>();
                        mConcernSchoolAdapter = new ConcernSchoolAdapter(ConcernSchoolActivity.this, mSchools);
                        lsvSideslip.setAdapter(mConcernSchoolAdapter);
                    }
                    // Page 1 replaces the contents; later pages are added after what is already
                    // loaded.
                    if (mPageNo == 1) {
                        mSchools.clear();
                    }
                    if (data != null && data.getData() != null) {
                        mSchools.addAll(data.getData());
                    }
                    // Edit is only offered when there is at least one school to select.
                    txtSideslipEdit.setEnabled(mSchools.size() > 0);
                    mConcernSchoolAdapter.notifyDataSetChanged();
                    onRefreshing = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSideslipCancel:
                // Leaving edit mode lets pull gestures start again.
                onRefreshing = false;
                mConcernSchoolAdapter.setEditMode(false);
                txtSideslipCancel.setVisibility(View.GONE);
                txtSideslipDel.setVisibility(View.GONE);
                imgSideslipBack.setVisibility(View.VISIBLE);
                txtSideslipEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.imgSideslipBack:
                finish();
                break;
            case R.id.txtSideslipEdit:
                // Pulls are blocked while rows are being selected, so a reload cannot replace the
                // items under the check marks.
                onRefreshing = true;
                mConcernSchoolAdapter.setEditMode(true);
                txtSideslipCancel.setVisibility(View.VISIBLE);
                txtSideslipDel.setVisibility(View.VISIBLE);
                imgSideslipBack.setVisibility(View.GONE);
                txtSideslipEdit.setVisibility(View.GONE);
                break;
            case R.id.txtSideslipDel:
                // Walking from the end keeps the indices of rows not yet visited valid after each
                // removal. For example, with rows 1 and 3 of 4 checked, row 3 is removed first and
                // then row 1.
                for (int i = mSchools.size() - 1; i >= 0; i--) {
                    if (mSchools.get(i).isChecked()) {
                        deleteListItem(i);
                    }
                }
                checkedCount = 0;
                txtSideslipDel.setEnabled(false);
                mConcernSchoolAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The schoolId is read before the row is removed. The row goes away locally whether or not the
     * server accepts the delete, and the caller must notify the adapter.
     */
    private void deleteListItem(int pos) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserId", myApp.getUserInfo().getId())
                .add("schoolId", String.valueOf(mSchools.get(pos).getSchoolId()))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getDelMyAttention(), requestBody,
                this);
        mSchools.remove(pos);
    }

    /**
     * Builds one red delete item, 90dp wide, for every row; as the first item it has index 0,
     * which onMenuItemClick handles.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            deleteItem.setWidth(MeasureUtil.dip2px(getBaseContext(), 90));
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

}
