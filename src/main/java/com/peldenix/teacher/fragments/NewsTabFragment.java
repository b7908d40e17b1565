/*
 * Shows a pull-to-refresh list of news articles for one category, with an optional image banner as
 * the list's first row. A pull-down refresh resets to page 1 and posts two form requests, one for
 * banners and one for the news page, while a pull-up load-more only advances the page and posts
 * the news request. Both answers arrive in this fragment's OkHttp callbacks, are parsed with Gson
 * and passed to mHandler, which merges them into mBanners and mNews and sets bannerObtained or
 * newsObtained. initAdapter ends the refresh and builds or updates the list only once both flags
 * are true. refreshData must run after onCreateView, because it only sets the category and starts
 * the first refresh when mPtrFrame exists.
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

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.SNewsDetailsActivity;
import com.peldenix.teacher.activity.SPhotoDetailsActivity;
import com.peldenix.teacher.adapters.HomeNewsAdapter;
import com.peldenix.teacher.banner.SimpleImageBanner;
import com.peldenix.teacher.beans.BannerBean;
import com.peldenix.teacher.beans.NewsBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻板块
 */
public class NewsTabFragment extends Fragment implements Callback {

    /**
     * Root view is inflated once and kept, so the list, adapter and banner header survive when the
     * fragment's view is created again.
     */
    private View mView;
    private Context mContext;

    private PtrClassicFrameLayout mPtrFrame;
    private ListView lsvNews;
    private SimpleImageBanner mBannerView;
    private List<BannerBean> mBanners;
    private List<NewsBean> mNews;
    private HomeNewsAdapter mNewsAdapter;
    /**
     * A value of -1 means no category has been chosen yet, and refreshData starts no refresh for
     * it.
     */
    private int mCategoryId = -1;
    private int mSchoolId = -1;
    /**
     * One-based page number sent as pageNo; refresh sets it to 1, load-more raises it, and a
     * failed news request lowers it again.
     */
    private int mPageNo = 1;
    private View mBannerParentView;

    /**
     * These two flags gate initAdapter: each request clears its flag before sending and the
     * handler sets it on arrival.
     */
    private boolean bannerObtained = false;
    private boolean newsObtained = false;

    private final int MSG_BANNER = 1;
    private final int MSG_NEWS = 2;


    public static NewsTabFragment newInstance() {
        return new NewsTabFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // On a later call the kept view is reused instead of inflating a new one.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_news_tab, container, false);
            mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.prtTabFragment);
            mPtrFrame.setLastUpdateTimeRelateObject(this);
            lsvNews = (ListView) mView.findViewById(R.id.lsvNews);
            initListener();
        } else {
            // A view can only have one parent, so the kept view is detached from its old container
            // before the framework attaches it again.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        return mView;
    }

    /**
     * Set from the size of each news page in onResponse; when false, the pull-up load-more gesture
     * is refused.
     */
    private boolean loadEnd = true;

    private void initListener() {
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Going back to page 1 makes the MSG_NEWS branch of the handler replace mNews
                // instead of appending to it.
                mPageNo = 1;
                getBannerData();
                getNewsData();
            }

            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // The page is raised before the request is sent, and onFailure lowers it if the
                // request fails.
                mPageNo++;
                getNewsData();
            }

            @Override
            public boolean checkCanDoLoadMore(final PtrFrameLayout frame, final View content, final View footer) {
                // The list is passed instead of the given content view, so the check asks whether
                // lsvNews itself is scrolled to its end.
                return loadEnd && super.checkCanDoLoadMore(frame, lsvNews, footer);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return super.checkCanDoRefresh(frame, lsvNews, header);
            }

        });
        lsvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the banner header takes the first list position
                if (mBanners != null && mBanners.size() != 0) {
                    i--;
                }
                // The list index must stay below the number of news items held in mNews.
                if (mNews != null && i < mNews.size()) {
                    NewsBean clickNewsBean = mNews.get(i);
                    // The read count is raised on the bean held in mNews, so the list sees the new
                    // count the next time it draws the row.
                    clickNewsBean.setReadNum(clickNewsBean.getReadNum() + 1);
                    // Type 1 opens the photo details screen and any other type opens the news
                    // details screen; both get the article id and the current school id.
                    if (clickNewsBean.getType() == 1) {
                        Intent intent = new Intent(getContext(), SPhotoDetailsActivity.class);
                        intent.putExtra("articleId", clickNewsBean.getId());
                        intent.putExtra("schoolId", mSchoolId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), SNewsDetailsActivity.class);
                        intent.putExtra("articleId", clickNewsBean.getId());
                        intent.putExtra("schoolId", mSchoolId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A header count above zero means addListHeader has already created mBannerView and added
        // it, so the banner is not null here.
        if (isVisibleToUser) {
            if (lsvNews != null && lsvNews.getHeaderViewsCount() > 0) {
                mBannerView.startScroll();
            }
        } else {
            if (lsvNews != null && lsvNews.getHeaderViewsCount() > 0) {
                mBannerView.pauseScroll();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The school id is stored on every call, but a reload only starts when the view exists and the
     * category differs from the current one. Calling it again with the same category does nothing
     * more. Before onCreateView the category is not stored, so a later call with that id still
     * reloads.
     */
    public void refreshData(final int categoryId, final int schoolId) {
        mSchoolId = schoolId;
        if (mPtrFrame != null) {
            if (categoryId != mCategoryId) {
                mCategoryId = categoryId;

                if (mCategoryId != -1) {
                    // autoRefresh is posted with a 100 ms delay and triggers onRefreshBegin, which
                    // sends both requests.
                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.autoRefresh();
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * 获取轮播图
     */
    private void getBannerData() {
        // Scrolling stops while banners reload, because the handler replaces the banner list.
        if (mBannerView != null) {
            mBannerView.pauseScroll();
        }
        bannerObtained = false;
        // Form body carries the category as text, for example 3 becomes "3".
        RequestBody reqBod = new FormEncodingBuilder()
                .add("catalogId", mCategoryId + "")
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getBannerListUrl(), reqBod, this);
    }

    /**
     * 获取新闻数据
     */
    private void getNewsData() {
        newsObtained = false;
        RequestBody reqBod = new FormEncodingBuilder()
                .add("catalogId", mCategoryId + "")
                .add("pageNo", mPageNo + "")
                .build();
        // Same callback object as the banner request; the reply is told apart by its URL.
        OkHttpUtils.simplePost(ServiceHostUtils.getNewsListUrl(), reqBod, this);
    }

    @Override
    public void onFailure(final Request request, final IOException e) {
        Log.d("NewsTabFragment", "onFailure");
        // This one callback serves both requests, so the request URL is compared with each service
        // URL to tell which one failed.
        if (request.httpUrl().toString().equals(ServiceHostUtils.getBannerListUrl())) {

        } else if (request.httpUrl().toString().equals(ServiceHostUtils.getNewsListUrl())) {
            // The page rollback is posted to mHandler so mPageNo is changed on the same thread
            // that reads it in the MSG_NEWS branch.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // the page that could not be loaded is requested again by the next load-more
                    if (mPageNo > 1) {
                        // Example: a load-more from page 2 to 3 fails, so mPageNo goes back to 2
                        // and the next load-more asks for 3 again. Page 1 never goes lower.
                        mPageNo--;
                    }
                }
            });
        }
        // Every failure ends the header or footer animation.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.refreshComplete();
            }
        });
    }

    @Override
    public void onResponse(final Response response) throws IOException {
        Message msg;
        RequestListBean data;
        if (response.isSuccessful()) {
            final Gson gson = new Gson();
            Type type;
            if (response.request().httpUrl().toString().equals(ServiceHostUtils.getBannerListUrl())) {
                msg = new Message();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BannerBean objects for the data list.
                type = new TypeToken<RequestListBean<BannerBean>>() {
                }.getType();
                // The body can be read only once, so it is parsed right here.
                data = gson.fromJson(response.body().string(), type);
                msg.what = MSG_BANNER;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (response.request().httpUrl().toString().equals(ServiceHostUtils.getNewsListUrl())) {
                msg = new Message();
                type = new TypeToken<RequestListBean<NewsBean>>() {
                }.getType();
                data = gson.fromJson(response.body().string(), type);
                // a full page (more than 14 items) means more may follow
                if (data.getData() != null && data.getData().size() > 14) {
                    loadEnd = true;
                } else {
                    loadEnd = false;
                }
                msg.what = MSG_NEWS;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            Log.d("NewsTabFragment", "not isSuccessful:");
            // An unsuccessful body is never read, so it is closed to release the connection.
            response.body().close();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.refreshComplete();
                }
            });
        }
    }

    private void initAdapter() {
        // Runs after every handler message, but only does work once both responses of the current
        // round have arrived.
        if (bannerObtained && newsObtained) {
            mPtrFrame.refreshComplete();
            // List dividers are shown only when there is a banner or a news item to display.
            if ((mBanners != null && mBanners.size() != 0)
                    || (mNews != null && mNews.size() != 0)) {
                lsvNews.setDividerHeight(1);
            } else {
                lsvNews.setDividerHeight(0);
            }
            addListHeader();
            if (mNewsAdapter == null) {
                // The adapter is created once around the mNews object itself, so later pages
                // change that same list and only need notifyDataSetChanged.
                mNewsAdapter = new HomeNewsAdapter(mContext, null, mNews, mBannerItemClick);
                lsvNews.setAdapter(mNewsAdapter);
            } else {
                mNewsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void addListHeader() {
        if (mBannerView == null) {
            // Banner layout is inflated lazily, on the first complete load.
            mBannerParentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_banner_view, null, false);
            mBannerView = (SimpleImageBanner) mBannerParentView.findViewById(R.id.sibBanner);
            mBannerView.setOnItemClickL(mBannerItemClick);
        }
        if (mBanners != null && mBanners.size() > 0) {
            mBannerView.setSelectAnimClass(ZoomInEnter.class).setSource(mBanners);
            // With one banner, auto-scroll is switched off; with two or more, it is switched on
            // and started.
            if (mBanners.size() < 2) {
                mBannerView.setAutoScrollEnable(false);
                mBannerView.pauseScroll();
            } else {
                mBannerView.setAutoScrollEnable(true);
                mBannerView.startScroll();
            }
            // The header is added only if it is not already in the list, so repeated refreshes add
            // just one banner row.
            if (lsvNews.getHeaderViewsCount() == 0) {
                lsvNews.addHeaderView(mBannerParentView);
            }
        } else {
            // When no banners come back, an existing header is removed and its scrolling stops.
            if (lsvNews.getHeaderViewsCount() > 0) {
                lsvNews.removeHeaderView(mBannerParentView);
                mBannerView.pauseScroll();
            }
        }
    }

    /**
     * position indexes directly into mBanners, and the same type rule as the list decides which
     * details screen opens.
     */
    private BaseBanner.OnItemClickL mBannerItemClick = new BaseBanner.OnItemClickL() {
        @Override
        public void onItemClick(final int position) {
            if (mBanners.get(position).getType() == 1) {
                Intent intent = new Intent(getContext(), SPhotoDetailsActivity.class);
                intent.putExtra("articleId", mBanners.get(position).getId());
                intent.putExtra("schoolId", mSchoolId);
                startActivity(intent);
            } else {
                Intent newsIntent = new Intent(getContext(), SNewsDetailsActivity.class);
                newsIntent.putExtra("articleId", mBanners.get(position).getId());
                newsIntent.putExtra("schoolId", mSchoolId);
                startActivity(newsIntent);
            }
        }
    };

    /**
     * Runs the parsed results on the handler's thread, where the lists and views are changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            RequestListBean requestListBean;
            switch (msg.what) {
                case MSG_BANNER:
                    requestListBean = (RequestListBean) msg.obj;
                    List<BannerBean> bannerList = requestListBean.getData();
                    // The first banner result takes over the returned list object, which may be
                    // null. Later results clear the existing list and copy into it, so the banner
                    // keeps the same source.
                    if (mBanners == null) {
                        mBanners = bannerList;
                    } else {
                        if (mBannerView != null) {
                            mBannerView.pauseScroll();
                        }
                        mBanners.clear();
                        if (requestListBean.getData() != null) {
                            mBanners.addAll(requestListBean.getData());
                        }
                    }
                    bannerObtained = true;
                    initAdapter();
                    break;
                case MSG_NEWS:
                    requestListBean = (RequestListBean) msg.obj;
                    List<NewsBean> newsList = requestListBean.getData();
                    if (mNews == null) {
                        // The first news result takes over the returned list, or an empty list
                        // when data is null, so mNews is not null after the first answer.
                        mNews = newsList != null ? newsList : new ArrayList<NewsBean>();
                    } else {
                        // Page 1 replaces the items and any later page is appended, for example 15
                        // items plus 15 gives 30 rows.
                        if (mPageNo == 1) {
                            mNews.clear();
                        }
                        if (requestListBean.getData() != null) {
                            mNews.addAll(requestListBean.getData());
                        }
                        if (mNewsAdapter != null) {
                            mNewsAdapter.notifyDataSetChanged();
                        }
                    }
                    newsObtained = true;
                    initAdapter();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
