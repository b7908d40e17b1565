/*
 * Shows a school's union news categories as tabs above a ViewPager, fetching the category list
 * from the server by school ID. onRefreshData records a new ID and raises needRefresh.
 * getCategoryData sends the request only while that flag is set, and it runs from onCreateView and
 * from the refresh text's click. Network callbacks hand their results to mHandler, which builds
 * the tab adapter on the first success and refills it afterwards. Failures reveal the refresh text
 * so the user can retry.
 */
package com.peldenix.teacher.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.TabFragmentAdapter;
import com.peldenix.teacher.beans.NewsCategoryBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 社联Fragment
 */
public class UnionFragment extends Fragment implements Callback,View.OnClickListener{

    private TabLayout tabUnionCategory;
    private ViewPager vpUnionCategory;
    private TextView txtRefurbishUnion;

    //当前的社联ID
    private int mUnionId = -1;

    private TabFragmentAdapter mTabFragmentAdapter;
    private List<NewsCategoryBean> mCategoryBean;
    private View mView;

    /**
     * Set when the school ID changes or the refresh text is clicked, and cleared as soon as a
     * request is sent, so each set causes at most one category request.
     */
    private boolean needRefresh = false;

    public UnionFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so widgets and listeners are bound
        // only once per fragment instance.
        if(mView==null){
            mView = inflater.inflate(R.layout.fragment_union, null, false);
            tabUnionCategory = (TabLayout)mView.findViewById(R.id.tabUnionCategory);
            vpUnionCategory = (ViewPager)mView.findViewById(R.id.vpUnionCategory);
            txtRefurbishUnion = (TextView)mView.findViewById(R.id.txtRefurbishUnion);

            txtRefurbishUnion.setOnClickListener(this);

        }else{
            // A reused view may still belong to its old container, and a view with a parent cannot
            // be returned for attachment again.
            if(mView.getParent()!=null)
                ((ViewGroup)mView.getParent()).removeView(mView);
        }
        // Sends a request only if needRefresh is set, so re-creating the view after an unchanged
        // ID does not refetch.
        getCategoryData();
        return mView;
    }

    /**
     * Changing the ID sends nothing by itself; the request goes out the next time getCategoryData
     * runs. Passing the current ID again is ignored.
     */
    public void onRefreshData(int schoolId){
        if(schoolId!=mUnionId){
            mUnionId = schoolId;
            needRefresh = true;
        }
    }

    //社联Id改变进行刷新操作
    private void getCategoryData(){
        if(needRefresh){
            needRefresh = false;
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("schoolId",""+mUnionId)
                    .build();
            // The response or failure comes back through this fragment's onResponse or onFailure.
            OkHttpUtils.simplePost(ServiceHostUtils.getCategoryUrl(),requestBody,this);
        }
    }

    private final int CATEGORY_SUCCESS = 0x10;
    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment.
     * Widget updates from the HTTP callbacks are routed through it for that reason.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            switch (msg.what){
                case CATEGORY_SUCCESS:
                    RequestListBean<NewsCategoryBean> data = (RequestListBean)msg.obj;
                    // The first success creates the adapter around mCategoryBean, using an empty
                    // list when the server sends null data, and links the tabs to the pager.
                    if(mTabFragmentAdapter==null){
                        mCategoryBean = data.getData();
                        if(mCategoryBean==null) mCategoryBean = new ArrayList<NewsCategoryBean>();
                        mTabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(),mCategoryBean,true);
                        mTabFragmentAdapter.setSchoolId(mUnionId);
                        tabUnionCategory.setTabsFromPagerAdapter(mTabFragmentAdapter);
                        vpUnionCategory.setAdapter(mTabFragmentAdapter);
                        tabUnionCategory.setupWithViewPager(vpUnionCategory);
                    }else{
                        // Later successes refill the same list object that was given to the
                        // adapter rather than replacing it, then notify the adapter and pass it
                        // the current school ID.
                        mCategoryBean.clear();
                        if(data.getData()!=null)
                            mCategoryBean.addAll(data.getData());
                        mTabFragmentAdapter.setSchoolId(mUnionId);
                        mTabFragmentAdapter.notifyDataSetChanged();
                    }

                    // With zero categories the tab strip is hidden. For example, an empty data
                    // array leaves mCategoryBean empty, so the tabs become GONE.
                    if(mCategoryBean==null || mCategoryBean.size()==0){
                        tabUnionCategory.setVisibility(View.GONE);
                    }else{
                        tabUnionCategory.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onFailure(Request request, IOException e) {
        e.printStackTrace();
        // The toast and visibility change are posted to mHandler's thread. The activity check
        // drops the update once the fragment has been detached.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                MyToast.makeText(getContext(), "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                txtRefurbishUnion.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Only successful HTTP responses are parsed. Other status codes show the refresh text.
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            Type type = new TypeToken<RequestListBean<NewsCategoryBean>>() {
            }.getType();
            // The body is read as text and parsed into the generic list wrapper; the TypeToken
            // keeps the NewsCategoryBean element type for Gson.
            RequestListBean<NewsCategoryBean> data = gson.fromJson(response.body().string(), type);
            Message message = Message.obtain();
            message.what = CATEGORY_SUCCESS;
            message.obj = data;
            mHandler.sendMessage(message);
        } else {
            // The unread body is closed so its connection resources are released.
            response.body().close();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtRefurbishUnion.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Hides the retry text and forces needRefresh, so the current mUnionId is requested
            // again even if it has not changed.
            case R.id.txtRefurbishUnion:
                txtRefurbishUnion.setVisibility(View.GONE);
                needRefresh = true;
                getCategoryData();
                break;
        }
    }
}
