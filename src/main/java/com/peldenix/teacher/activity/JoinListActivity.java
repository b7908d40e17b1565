/*
 * Shows the logged-in user's JoinBean entries in a pull-to-refresh list and lets them open one or
 * add a new application. A refresh, fired once at creation by autoRefresh and again on each pull,
 * calls getData, which posts the user id with this activity as the OkHttp callback. onResponse
 * stops the refresh indicator and, for a "200" reply from the matching URL, sends the list to
 * mHandler, which binds it to the adapter. An empty or null list closes this screen and opens
 * ApplyPageActivity instead. Returning RESULT_OK from the add screen reloads the list through the
 * same getData path.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.peldenix.teacher.adapters.JoinAdapter;
import com.peldenix.teacher.beans.JoinBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 入驻申请
 */
public class JoinListActivity extends BaseActivity implements Callback {

    /**
     * Pull-to-refresh container: starting a refresh calls getData, and refreshComplete ends it
     * once a response or failure arrives.
     */
    private PtrClassicFrameLayout prtSideListFragment;

    private TextView txtSideslipEdit;
    private ImageView imgBack;
    private TextView txtTitle;
    private SwipeMenuListView xlsvData;
    private JoinAdapter mAdapter;
    private int mPageNo = 1;
    /**
     * Latest list delivered by mHandler. Item clicks read it and onActivityResult clears it, so
     * all three must run on the main thread.
     */
    private List<JoinBean> mData;
    private MyApplication myApp;
    private boolean onRefreshing = true;
    private boolean hasMoreData = false;
    private int checkedCount = 0;

    /**
     * Back closes the screen. "添加申请" opens ApplyPageActivity with request code
     * ApplyRequestCode, so onActivityResult can reload the list when it returns RESULT_OK.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgSideslipBack:
                    finish();
                    break;
                case R.id.txtSideslipEdit:
                    startActivityForResult(new Intent(JoinListActivity.this, ApplyPageActivity.class), ApplyRequestCode);
                    break;
            }

        }
    };

    /**
     * Message.what value that mHandler uses to tell a delivered list apart from other messages.
     */
    private final int JoinListMsg = 4;
    /**
     * Request code for ApplyPageActivity, matched in onActivityResult.
     */
    private final int ApplyRequestCode = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sideslip_list);
        prtSideListFragment = (PtrClassicFrameLayout) findViewById(R.id.prtSideListFragment);
        // 利用标志位disableWhenHorizontalMove解决滑动冲突
        prtSideListFragment.disableWhenHorizontalMove(true);
        prtSideListFragment.setBackgroundResource(R.color.white);
        myApp = MyApplication.getApplication();

        // 侧滑栏标题
        txtTitle = (TextView) findViewById(R.id.txtSideslipTitle);
        txtTitle.setText("入驻申请");
        imgBack = (ImageView) findViewById(R.id.imgSideslipBack);
        txtSideslipEdit = (TextView) findViewById(R.id.txtSideslipEdit);
        txtSideslipEdit.setText("添加申请");
        xlsvData = (SwipeMenuListView) findViewById(R.id.lsvSideslip);
        myApp = MyApplication.getApplication();
        setListener();
        // autoRefresh shows the header and fires onRefreshBegin, so the first load takes the same
        // getData path as a manual pull.
        prtSideListFragment.autoRefresh();
    }


    protected void setListener() {
        imgBack.setOnClickListener(onclick);
        txtSideslipEdit.setOnClickListener(onclick);
        prtSideListFragment.setLastUpdateTimeRelateObject(this);
        prtSideListFragment.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getData();
            }
        });
        xlsvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions that index into mData open details. For example, with 3 entries,
                // position 3 or above is ignored.
                if (position >= 0 && position < mData.size()) {
                    Intent intent = new Intent(JoinListActivity.this, JoinDetailsActivity.class);
                    // The clicked JoinBean travels as an intent extra, so it must be Serializable
                    // or Parcelable for this overload to compile.
                    intent.putExtra("joinDetails", mData.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends only the stored user's id as "appuserid", so getUserInfo() must be non-null here. The
     * answer arrives in onResponse or onFailure.
     */
    protected void getData() {

        RequestBody formBody;
        formBody = new FormEncodingBuilder()// 创建FormBody.Builder
                .add("appuserid", myApp.getUserInfo().getId())// 传递参数
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getExamSchool(), formBody, this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A failed request only stops the refresh spinner, and the list keeps whatever it last
        // showed.
        mHandler.post(refreshComplete);
    }

    private Runnable refreshComplete = new Runnable() {
        @Override
        public void run() {
            prtSideListFragment.refreshComplete();
        }
    };

    @Override
    public void onResponse(Response response) throws IOException {
        // The spinner is stopped before parsing, so it also stops when the URL does not match or
        // the code is not "200".
        mHandler.post(refreshComplete);

        if (response.isSuccessful()) {

            Gson gson = new Gson();
            Type type;
            // 获得返回的jSON串
            String url = response.request().httpUrl().toString();
            RequestListBean<JoinBean> mObjectData;
            // string() reads the whole body and closes it. The else branch closes the body without
            // reading it.
            String strData = response.body().string();
            if (url.equals(ServiceHostUtils.getExamSchool())) {
                type = new TypeToken<RequestListBean<JoinBean>>() {
                }.getType();
                mObjectData = gson.fromJson(strData, type);
                List<JoinBean> list = mObjectData.getData();
                Log.d("JoinListActivity", String.valueOf(list));
                // Only code "200" forwards the list. Any other code leaves the screen as it was.
                if (mObjectData.getCode().equals("200")) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = JoinListMsg;
                    // The list is handed to mHandler so the adapter is touched on the thread that
                    // created the handler, the main thread.
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }
        } else {
            response.body().close();
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case JoinListMsg:
                    // mData is replaced even by a null or empty list. Item clicks then use the new
                    // value.
                    mData = (List<JoinBean>) msg.obj;
                    if (mData != null && mData.size() != 0) {
                        if (mAdapter == null) {
                            // The first non-empty list creates the adapter. Later lists are handed
                            // to the same adapter through setData.
                            mAdapter = new JoinAdapter(JoinListActivity.this, (ArrayList<JoinBean>) mData);
                            xlsvData.setAdapter(mAdapter);
                        } else {
                            mAdapter.setData(mData);
                        }
                    } else {
                        // With no entries the user is sent straight to the apply form. It is
                        // started without a request code, so its result never returns to this
                        // activity.
                        finish();
                        startActivity(new Intent(JoinListActivity.this, ApplyPageActivity.class));
                    }
                    break;


                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the ApplyRequestCode request reloads the list. The old entries are
        // cleared first.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == ApplyRequestCode) {
                    // mData may still be null if no list has arrived yet.
                    if (mData != null)
                        mData.clear();
                    getData();
                }
                break;

            default:
                break;
        }

    }
}
