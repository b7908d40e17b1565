/*
 * Shows the user's collected news as a paged list, loaded by pull-to-refresh and pull-up load-more
 * through OkHttp form posts. Items can be deleted one at a time from a swipe menu, or several at
 * once after checking them in an edit mode. Network callbacks arrive off the main thread. A parsed
 * list goes to mHandler as MSG_NEWS, and completion and failure work is posted to the same
 * handler. The onRefreshing flag blocks both pull gestures while a load is pending or edit mode is
 * open, and mPageNo is advanced before a load-more and stepped back if that load fails.
 */
package com.peldenix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.CollectNewsAdapter;
import com.peldenix.teacher.beans.NewsBean;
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
import java.util.List;

/**
 * Serves as the OkHttp callback for both list and delete requests, and as the click listener for
 * the four header views.
 */
public class CollectNewsActivity extends BaseActivity implements Callback, OnClickListener {

	private PtrClassicFrameLayout prtSideListFragment;
	private TextView txtSideslipCancel;
	private TextView txtSideslipTitle;
	private TextView txtSideslipEdit;
	private TextView txtSideslipDel;
	private ImageView imgSideslipBack;
	private SwipeMenuListView lsvSideslip;
	
	private CollectNewsAdapter mCollectNewsAdapter;
	
	/**
	 * Page sent with each list request; a refresh resets it to 1 and a load-more increments it
	 * first.
	 */
	private int mPageNo = 1;
	
	private MyApplication myApp;
	private List<NewsBean> mNews;
	
	private final int MSG_NEWS = 2;
	
	/**
	 * Starts true, so the pull checks refuse manual gestures until the first result reaches
	 * mHandler.
	 */
	private boolean onRefreshing = true;
	/**
	 * True only when the last page had more than 14 items; a page of 15 allows load-more, a page
	 * of 14 does not.
	 */
	private boolean hasMoreData = false;
	
	/**
	 * Number of rows checked in edit mode; the delete button is enabled only while it is above
	 * zero.
	 */
	private int checkedCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sideslip_list);
		
		prtSideListFragment = (PtrClassicFrameLayout) findViewById(R.id.prtSideListFragment);
		// Lets horizontal drags open a row's swipe menu instead of starting a pull.
		prtSideListFragment.disableWhenHorizontalMove(true);
		txtSideslipCancel = (TextView) findViewById(R.id.txtSideslipCancel);
		txtSideslipTitle = (TextView) findViewById(R.id.txtSideslipTitle);
		txtSideslipTitle.setText("我的收藏");
		txtSideslipEdit = (TextView) findViewById(R.id.txtSideslipEdit);
		txtSideslipDel = (TextView) findViewById(R.id.txtSideslipDel);
		// Edit stays disabled until a loaded list has items, which is also the point where the
		// adapter exists.
		txtSideslipEdit.setEnabled(false);
		imgSideslipBack = (ImageView) findViewById(R.id.imgSideslipBack);
		
		lsvSideslip = (SwipeMenuListView) findViewById(R.id.lsvSideslip);
		
		lsvSideslip.setMenuCreator(creator);
		
		myApp = MyApplication.getApplication();
		
		initListener();
		
		// Triggers onRefreshBegin, which starts the page-1 load.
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
				// Setting the flag here keeps any second gesture from starting while this page is
				// pending. If the request fails, endFailedListLoad undoes the increment.
				onRefreshing = true;
				mPageNo++;
				getCollectNewsData();
			}
			
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Passes the list instead of content, so the scroll-edge test is made on the list
				// view itself.
				return hasMoreData && !onRefreshing && super.checkCanDoLoadMore(frame, lsvSideslip, footer);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return !onRefreshing && super.checkCanDoRefresh(frame, lsvSideslip, header);
			}
			
		});
		
		lsvSideslip.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				// Index 0 is the single delete item built by creator.
				case 0:
					deleteListItem(position);
					mCollectNewsAdapter.notifyDataSetChanged();
					break;
				}

				// Returning false lets the swipe menu close after the click.
				return false;
			}
		});
		
		lsvSideslip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// In edit mode a tap toggles the row's checked flag and keeps checkedCount in
				// step. Otherwise the tap opens a detail screen.
				if(mCollectNewsAdapter.getEditMode()) {
					mNews.get(position).setChecked(!mNews.get(position).isChecked());
					if(mNews.get(position).isChecked()) {
						checkedCount++;
					} else {
						checkedCount--;
					}
					txtSideslipDel.setEnabled(checkedCount>0?true:false);
					
					mCollectNewsAdapter.notifyDataSetChanged();
				} else {
					// Type 1 opens the photo detail screen and any other type opens the news
					// detail screen; both receive articleId and schoolId.
					if(mNews.get(position).getType() == 1) {
						Intent intent = new Intent(CollectNewsActivity.this,SPhotoDetailsActivity.class);
						intent.putExtra("articleId", mNews.get(position).getArticleId());
						intent.putExtra("schoolId", mNews.get(position).getSchoolId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(CollectNewsActivity.this,SNewsDetailsActivity.class);
						intent.putExtra("articleId", mNews.get(position).getArticleId());
						intent.putExtra("schoolId", mNews.get(position).getSchoolId());
						startActivity(intent);
					}
				}
			}
		});
		
	};
	
	/**
	 * The result comes back through onResponse or onFailure on this activity.
	 */
	private void getCollectNewsData() {
		RequestBody requestBody = new FormEncodingBuilder()
																.add("appuserId", myApp.getUserInfo().getId())
																.add("pageNo", String.valueOf(mPageNo))
																.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getCollectNewsList(),requestBody,this);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_NEWS:
				RequestListBean<NewsBean> data = (RequestListBean<NewsBean>) msg.obj;
				// Judged from the raw page size before merging, so a null or short page ends
				// load-more.
				hasMoreData = data != null && data.getData() != null && data.getData().size() > 14;
				// The adapter is created on the first result and holds mNews itself, so the later
				// clear and addAll change what it shows.
				if(mNews == null) {
					mNews = new ArrayList<NewsBean>();
					
					mCollectNewsAdapter = new CollectNewsAdapter(CollectNewsActivity.this,mNews);
					lsvSideslip.setAdapter(mCollectNewsAdapter);
				}
				// Page 1 replaces the list; later pages append to it.
				if(mPageNo==1) {
					mNews.clear();
				}
				if(data != null && data.getData() != null) {
					mNews.addAll(data.getData());
				}
				txtSideslipEdit.setEnabled(mNews.size() > 0?true:false);
				mCollectNewsAdapter.notifyDataSetChanged();
				// Cleared only when data was delivered; failed list loads reset the flag in
				// endFailedListLoad instead.
				onRefreshing = false;
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onFailure(Request request, IOException e) {
		// Delete requests also fail here; only a matching list URL rolls the page back.
		final boolean isList = request.httpUrl().toString().equals(ServiceHostUtils.getCollectNewsList());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(CollectNewsActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
				prtSideListFragment.refreshComplete();
				if (isList) {
					endFailedListLoad();
				}
			}
		});
	}

	/**
	 * Steps the page back so the next load-more asks for the same page again. For example, a
	 * failed load of page 3 returns mPageNo to 2, while page 1 stays 1. The flag is then restored
	 * to the edit-mode state, so pulls stay blocked only if editing.
	 */
	private void endFailedListLoad() {
		if (mPageNo > 1) {
			mPageNo--;
		}
		onRefreshing = mCollectNewsAdapter != null && mCollectNewsAdapter.getEditMode();
	}

	@Override
	public void onResponse(Response response) throws IOException {
		final boolean isList = response.request().httpUrl().toString().equals(ServiceHostUtils.getCollectNewsList());
		// Set only after a list body parses and is queued to mHandler.
		boolean delivered = false;
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			// string() reads the whole body and closes it; the unsuccessful branch closes the body
			// explicitly instead.
			String strData = response.body().string();
			if(strUrl.equals(ServiceHostUtils.getCollectNewsList())) {
				Message msg = new Message();
				Type type = new TypeToken<RequestListBean<NewsBean>>() {}.getType();
				try {
					RequestListBean<NewsBean> data = gson.fromJson(strData, type);
					msg.what = MSG_NEWS;
					msg.obj = data;
					mHandler.sendMessage(msg);
					delivered = true;
				} catch (JsonParseException e) {
				}
			}
		} else {
			response.body().close();
		}
		final boolean failedList = isList && !delivered;

		// Posted after any MSG_NEWS on the same handler, so the list is updated before the pull
		// indicator finishes. This runs for delete responses too.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				prtSideListFragment.refreshComplete();
				if (failedList) {
					endFailedListLoad();
				}
			}
		});
	}
	
	/**
	 * Builds one red delete item, 90dp wide, for each row.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem.setWidth(MeasureUtil.dip2px(getBaseContext(), 90));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtSideslipCancel:
				// Leaving edit mode re-enables the pull gestures.
				onRefreshing = false;
				mCollectNewsAdapter.setEditMode(false);
				txtSideslipCancel.setVisibility(View.GONE);
				txtSideslipDel.setVisibility(View.GONE);
				imgSideslipBack.setVisibility(View.VISIBLE);
				txtSideslipEdit.setVisibility(View.VISIBLE);
				break;
				
			case R.id.imgSideslipBack:
				finish();
				break;
				
			case R.id.txtSideslipEdit:
				// Pulls are blocked for as long as edit mode is open.
				onRefreshing = true;
				mCollectNewsAdapter.setEditMode(true);
				txtSideslipCancel.setVisibility(View.VISIBLE);
				txtSideslipDel.setVisibility(View.VISIBLE);
				imgSideslipBack.setVisibility(View.GONE);
				txtSideslipEdit.setVisibility(View.GONE);
				break;
				
			case R.id.txtSideslipDel:
				// Walks from the end so each removal does not shift rows still to be visited. With
				// rows 1 and 2 of three checked, row 2 is removed before row 1.
				for (int i = mNews.size(); i >0 ; i--) {
					if(mNews.get(i-1).isChecked()) {
						deleteListItem(i-1);
					}
				}
				checkedCount = 0;
				txtSideslipDel.setEnabled(false);
				mCollectNewsAdapter.notifyDataSetChanged();
				break;
		}
	}
	
	/**
	 * Reads the article id before removing the row, and removes it locally without waiting for the
	 * server; callers refresh the adapter.
	 */
	private void deleteListItem(int index) {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserId", myApp.getUserInfo().getId())
				.add("articleId", String.valueOf(mNews.get(index).getArticleId()))
				.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getDeleteCollectNews(), requestBody, this);
		mNews.remove(index);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
