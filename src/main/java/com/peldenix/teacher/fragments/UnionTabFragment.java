/*
 * Shows one union news category as a pull-to-refresh list with banner items on top and paged news
 * items below. Pulling down resets to page 1 and requests banners and news together. Pulling up
 * requests the next news page. Both requests share one OkHttp callback that tells them apart by
 * request URL and passes parsed lists to mHandler. initAdapter waits until both flags show that
 * data arrived before ending the refresh and binding or updating HomeUnionAdapter. refreshData
 * switches category and triggers an automatic refresh.
 */
package com.peldenix.teacher.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.SPhotoDetailsActivity;
import com.peldenix.teacher.activity.UNewsDetailsActivity;
import com.peldenix.teacher.adapters.HomeUnionAdapter;
import com.peldenix.teacher.beans.BannerBean;
import com.peldenix.teacher.beans.NewsBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 社联Tab栏显示界面
 */
public class UnionTabFragment extends Fragment implements Callback {

    private Context mContext;

    private ListView lsvNews;
    private PtrClassicFrameLayout mPtrFrame;

    private View mView;

    //当前新闻的分类ID
    private int mCategoryId = -1;

    //当前学校ID
    private int mSchoolId = -1;

    /**
     * 1-based page sent with news requests. A refresh resets it to 1, and a load-more increments
     * it before the request.
     */
    private int mPageNo = 1;

    /**
     * bannerObtained and newsObtained are cleared when their request is sent and set when its data
     * is handled. initAdapter acts only when both are true.
     */
    private boolean bannerObtained = false;

    private boolean newsObtained = false;

    private HomeUnionAdapter mNewsAdapter;

    private List<BannerBean> mBanners;
    private List<NewsBean> mNews;


    public UnionTabFragment() {
    }

    public static UnionTabFragment newInstance() {
        return new UnionTabFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the detail-activity intents and the adapter.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An argument bundle without the key yields 0. If there is no bundle at all, the
            // category stays -1.
            mCategoryId = bundle.getInt("categoryId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once and reused on later onCreateView calls, after being
        // detached from any previous parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_news_tab, container, false);
            mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.prtTabFragment);

            mPtrFrame.setLastUpdateTimeRelateObject(this);
            mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull-down reloads both parts from page 1, so initAdapter waits for both
                    // responses.
                    mPageNo = 1;
                    getBannerData();
                    getNewsData();
                }

                @Override
                public void onLoadMoreBegin(PtrFrameLayout frame) {
                    // Load-more clears only newsObtained. bannerObtained is still true from the
                    // last refresh, so the news response alone completes the refresh.
                    mPageNo++;
                    getNewsData();
                }

                @Override
                public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                    // Load-more is allowed only when the last news page had more than 14 items
                    // (loadEnd true) and the list itself permits pulling up.
                    return loadEnd && super.checkCanDoLoadMore(frame, lsvNews, footer);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // The ListView, not the frame's content view, decides whether the list is
                    // scrolled to its top.
                    return super.checkCanDoRefresh(frame, lsvNews, header);
                }
            });

            lsvNews = (ListView) mView.findViewById(R.id.lsvNews);
            lsvNews.setOnItemClickListener(onItemClickListener);
        } else {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    /**
     * The school ID is always stored. A category switch happens only once the view exists and the
     * category differs: the old items are cleared from the adapter's lists at once, then an
     * automatic refresh is queued.
     */
    public void refreshData(int categoryId, int schoolId) {
        mSchoolId = schoolId;
        if(mPtrFrame!=null && categoryId!=mCategoryId){
            mCategoryId = categoryId;
            if(mNewsAdapter!=null){
                if(mNews!=null)
                    mNews.clear();
                if(mBanners!=null)
                    mBanners.clear();
                mNewsAdapter.notifyDataSetChanged();
            }

            if(mCategoryId!=-1){
                //刚开始加载的时候添加进队列中
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 100);
            }
        }
    }


    //获取banner数据
    private void getBannerData() {
        // Banners are requested by catalogId only, with no page number.
        bannerObtained = false;
        RequestBody requestBody = new FormEncodingBuilder()
                .add("catalogId", "" + mCategoryId)
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getBannerListUrl(), requestBody, this);
    }

    //获取新闻列表数据
    private void getNewsData() {
        newsObtained = false;
        RequestBody requestBody = new FormEncodingBuilder()
                .add("catalogId", "" + mCategoryId)
                .add("pageNo", "" + mPageNo)
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getNewsListUrl(), requestBody, this);
    }


    @Override
    public void onFailure(final Request request, IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a failed news load-more steps the page back. For example, if a request for
                // page 3 fails, mPageNo returns to 2, so the next load-more asks for page 3 again.
                // Page 1 is never decremented.
                if (mPageNo > 1 && request.httpUrl().toString().equals(ServiceHostUtils.getNewsListUrl()))
                    mPageNo--;
                MyToast.makeText(getContext(), "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                mPtrFrame.refreshComplete();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            // The banner and news requests share this callback, so the request URL chooses how the
            // body is parsed. A response from any other URL is closed unread.
            if (response.request().httpUrl().toString().equals(ServiceHostUtils.getBannerListUrl())) {
                Message msg = new Message();
                Type type = new TypeToken<RequestListBean<BannerBean>>() {
                }.getType();
                RequestListBean<BannerBean> data = gson.fromJson(response.body().string(), type);
                msg.what = MSG_BANNER;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (response.request().httpUrl().toString().equals(ServiceHostUtils.getNewsListUrl())) {
                Message msg = new Message();
                Type type = new TypeToken<RequestListBean<NewsBean>>() {
                }.getType();
                RequestListBean<NewsBean> data = gson.fromJson(response.body().string(), type);
                // Decides whether load-more stays enabled. A page of 15 items sets loadEnd to
                // true, while 14 items, an empty list or null data set it to false.
                if (data.getData() != null && data.getData().size() > 14)
                    loadEnd = true;
                else
                    loadEnd = false;

                msg.what = MSG_NEWS;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else {
                response.body().close();
            }
        } else {
            // Non-success responses are logged, a failed news load-more steps the page back, and
            // the refresh is ended with a message.
            Log.d("UnionTabFragment", "not isSuccessful:");
            response.body().close();
            // Computed here, while the response is still at hand, so the posted runnable does not
            // read the response itself.
            final boolean newsPage = response.request().httpUrl().toString().equals(ServiceHostUtils.getNewsListUrl());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPageNo > 1 && newsPage)
                        mPageNo--;
                    MyToast.makeText(getContext(), "服务器异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    mPtrFrame.refreshComplete();
                }
            });
        }
    }

    private final int MSG_BANNER = 1;
    private final int MSG_NEWS = 2;

    //是否还可以继续加载更多
    private boolean loadEnd = true;

    /**
     * Merges parsed results on the handler's thread, then calls initAdapter, which binds only
     * after both the banner and news parts have arrived.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BANNER:
                    RequestListBean<BannerBean> banner = (RequestListBean) msg.obj;
                    // The first response adopts the returned list, or an empty one if null. Later
                    // responses refill the existing list, so the lists passed to HomeUnionAdapter
                    // stay the same objects.
                    if (mBanners == null) {
                        mBanners = banner.getData() != null ? banner.getData() : new ArrayList<BannerBean>();
                    } else {
                        mBanners.clear();
                        if (banner.getData() != null)
                            mBanners.addAll(banner.getData());
                    }
                    bannerObtained = true;
                    initAdapter();
                    break;
                case MSG_NEWS:
                    RequestListBean<NewsBean> news = (RequestListBean) msg.obj;
                    // The first news response adopts the returned list, or an empty one if null.
                    // Later ones append to the same list, clearing it first only on page 1, so
                    // load-more pages accumulate.
                    if (mNews == null) {
                        mNews = news.getData() != null ? news.getData() : new ArrayList<NewsBean>();
                    } else {
                        if (mPageNo == 1)
                            mNews.clear();
                        if (news.getData() != null)
                            mNews.addAll(news.getData());
                    }
                    newsObtained = true;
                    initAdapter();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //设置ListListener事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions cover banners first, then news.
            if (mBanners != null && position < mBanners.size()) {
                mBanners.get(position).setReadNum(mBanners.get(position).getReadNum() + 1);
                //type==1为图文链接
                if (mBanners.get(position).getType() == 1) {
                    Intent intent = new Intent(mContext, SPhotoDetailsActivity.class);
                    intent.putExtra("articleId", mBanners.get(position).getId());
                    intent.putExtra("schoolId", mSchoolId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UNewsDetailsActivity.class);
                    intent.putExtra("articleId", mBanners.get(position).getId());
                    intent.putExtra("schoolId", mSchoolId);
                    startActivity(intent);
                }
            } else {
                // Converts the list position to a news index by subtracting the banner count. For
                // example, with 3 banners, position 5 is news item 2.
                int index = position - (mBanners == null ? 0 : mBanners.size());
                mNews.get(index).setReadNum(mNews.get(index).getReadNum() + 1);
                //type==1为图文链接
                if (mNews.get(index).getType() == 1) {
                    Intent intent = new Intent(mContext, SPhotoDetailsActivity.class);
                    intent.putExtra("articleId", mNews.get(index).getId());
                    intent.putExtra("schoolId", mSchoolId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UNewsDetailsActivity.class);
                    intent.putExtra("articleId", mNews.get(index).getId());
                    intent.putExtra("schoolId", mSchoolId);
                    startActivity(intent);
                }
            }
        }
    };


    //初始化新闻列表数据
    private void initAdapter() {
        // Both flags must be true, so a single response during a pull-down leaves the refresh
        // indicator running. The first complete pass creates the adapter around mBanners and
        // mNews, and later passes only notify it.
        if (bannerObtained && newsObtained) {
            mPtrFrame.refreshComplete();
            if (mNewsAdapter == null) {
                mNewsAdapter = new HomeUnionAdapter(mContext, mBanners, mNews);
                lsvNews.setAdapter(mNewsAdapter);
            } else {
                mNewsAdapter.notifyDataSetChanged();
            }
        }
    }
}
