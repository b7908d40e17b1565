/*
 * Lists the current user's own posted articles from the server, page by page, with
 * pull-to-refresh, load-more, swipe-to-delete and a popup for posting new image or video items.
 * Every request goes through OkHttp with this activity as the callback. Responses arrive off the
 * UI thread and are passed to mHandler, which merges each page into mData and updates the adapter.
 * mPageNo, hasMoreData and onRefreshing are shared by the pull handler, getData and the callbacks.
 * A load sets onRefreshing, and only a later response or failure clears it, which blocks further
 * pulls until then. A failed list load moves mPageNo back by one page.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.peldenix.teacher.adapters.ReleseAdapter;
import com.peldenix.teacher.beans.ExamineNewsBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyReleseActivity extends BaseActivity implements ReleseAdapter.IListItemStatuChanger,Callback{
	// 我的发布

	private MyApplication myApp;
	/**
	 * This adapter is recreated whenever the list is replaced by a fresh page; appended pages only
	 * notify it.
	 */
	private ReleseAdapter commentAdapter;
	private PopupWindow morePopupWindow;
	private SwipeMenuListView xlsvData;
	private PtrClassicFrameLayout prtSideListFragment;
	/**
	 * Holds null until the first list response. Page 1 replaces it, and later pages are appended
	 * to it.
	 */
	private List<ExamineNewsBean> mData;
	private TextView txtTitle;
	private ImageView imgBack;
	private ImageView imgSendInfomation;
	TextView txtSideslipEdit;
	TextView txtSideslipDel;

	private TextView txtCancel;
	private TextView txtEditor;

	private TextView SchoolSendMeassage;
	private TextView SchoolSendVideo;
	private TextView menuSchool;
	/**
	 * Page numbers start at 1. Load-more increments this number before it is sent, and failures
	 * decrement it.
	 */
	private int mPageNo = 1;

	/**
	 * It starts true, so refresh and load-more gestures are refused until the first list request
	 * completes or fails.
	 */
	private boolean onRefreshing = true;
	/**
	 * It is set only from the size of the last page received, and is cleared by onRefresh.
	 */
	private boolean hasMoreData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp= MyApplication.getApplication();
		setContentView(R.layout.activity_sideslip_list);
		prtSideListFragment = (PtrClassicFrameLayout) findViewById(R.id.prtSideListFragment);
		// Horizontal moves are left to the list, so a swipe that opens a row's delete menu does
		// not also start a pull.
		prtSideListFragment.disableWhenHorizontalMove(true);
		prtSideListFragment.setBackgroundResource(R.color.white);
		xlsvData = (SwipeMenuListView) findViewById(R.id.lsvSideslip);
		xlsvData.setMenuCreator(creator);
		xlsvData.setDivider(null);
		txtTitle = (TextView) findViewById(R.id.txtSideslipTitle);
		txtTitle.setText("我的发布");
		imgBack = (ImageView) findViewById(R.id.imgSideslipBack);
		txtSideslipEdit = (TextView) findViewById(R.id.txtSideslipEdit);
		txtSideslipEdit.setVisibility(View.GONE);
		txtSideslipDel = (TextView) findViewById(R.id.txtSideslipDel);
		txtSideslipEdit.setVisibility(View.GONE);
		imgSendInfomation = (ImageView) findViewById(R.id.imgSendInfomation);
		imgSendInfomation.setVisibility(View.VISIBLE);

		// The popup's view is inflated without a parent because it is handed straight to the
		// PopupWindow below.
		View view = View.inflate(this, R.layout.fragment_union_popup, null);
      	SchoolSendMeassage = (TextView) view.findViewById(R.id.menuSchoolSendMeassage);
      	SchoolSendMeassage.setVisibility(View.VISIBLE);
      	SchoolSendMeassage.setText(getResources().getString(R.string.menu_sendMeassage));
      	
      	SchoolSendVideo = (TextView) view.findViewById(R.id.menuSchoolSendVideo);
      	SchoolSendVideo.setVisibility(View.VISIBLE);
      	SchoolSendVideo.setText(getResources().getString(R.string.menu_sendVideo));

		menuSchool = (TextView) view.findViewById(R.id.menuSchoolTV);
		menuSchool.setText(getResources().getString(R.string.menu_school));
		menuSchool.setVisibility(View.GONE);

		morePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The popup gets a non-null background, which PopupWindow needs on older platforms to
		// dismiss itself when the user touches outside it.
		morePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

		setListener();
		// The first page is requested directly here, while the refresh header is shown by
		// autoRefresh.
		getData();
		prtSideListFragment.autoRefresh();
	}

	protected void setListener() {
		imgBack.setOnClickListener(onclick);
		imgSendInfomation.setOnClickListener(onclick);
		SchoolSendMeassage.setOnClickListener(onclick);
		SchoolSendVideo.setOnClickListener(onclick);
		xlsvData.setOnItemClickListener(onitemClick);
		prtSideListFragment.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefreshing = true;
				mPageNo = 1;
				// A pull resets to page 1, and the handler then replaces mData instead of
				// appending to it.
				getData();
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				onRefreshing = true;
				// The page number is increased before the request. If the load fails, onFailure or
				// onResponse moves it back, so the next load-more asks for the same page again.
				mPageNo++;
				getData();
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more is offered only when the last page was full and no request is running.
				// The list itself, not the content view passed in, is used for the scroll-position
				// check.
				return hasMoreData && !onRefreshing && super.checkCanDoLoadMore(frame, xlsvData, footer);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return !onRefreshing && super.checkCanDoRefresh(frame, xlsvData, header);
			}
		});

		xlsvData.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// Index 0 is the only swipe-menu item that creator adds, the red delete button.
				case 0:
					deleteItem(position);
					commentAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
	}
	protected void getData() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", myApp.getUserInfo().getId())
				.add("pageno", ""+mPageNo)
				.build();
		// The answer comes back through onResponse or onFailure on this activity, where it is
		// matched by its URL.
		OkHttpUtils.simplePost(ServiceHostUtils.getMysendArticle(), requestBody, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from both the send-image and send-video screens. The list reloads
		// from page 1 after either screen returns, whatever the result.
		if (requestCode == 1) {
			onRefresh();
			if(resultCode == RESULT_OK){
				Intent intent = new Intent(MyReleseActivity.this, BonusActivity.class);
				// A result of RESULT_OK opens the bonus screen with a fixed score of 5.
				intent.putExtra("score", 5);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onRefresh() {
		mPageNo = 1;
		// hasMoreData is cleared so load-more stays disabled until the page-1 response shows a
		// full page.
		hasMoreData = false;
		getData();
	}

	public void showAsDropDown(View parent) {
		// The popup is placed 10 pixels right of and below the anchor's lower-left corner. Focus
		// and outside-touch are set after showing, so the update() call applies them to the window
		// already on screen.
		morePopupWindow.showAsDropDown(parent, 10, 10);
		// 使其聚集
		morePopupWindow.setFocusable(true);

		// 设置允许在外点击消失
		morePopupWindow.setOutsideTouchable(true);
		// 刷新状态
		morePopupWindow.update();
	}
	private void deleteSendArticle(String articleids){
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", myApp.getUserInfo().getId())
				.add("articleid",""+articleids)
				.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getDelSendArticle(), requestBody, this);
	}
	
	/**
	 * 删除Item
	 */
	@Override
	public void deleteItem(int index) {
		// The empty list's placeholder row has no item to delete.
		if (mData == null || index >= mData.size()) {
			// The guard returns early when mData is null or the index is past its last element.
			return;
		}
		// State 1 marks an item that is already published (the toast says published items cannot
		// be deleted). Any other state may be deleted.
		if (mData.get(index).getState()!=1) {
			String articleids = "[\"" + mData.get(index).getId() + "\"]";
			// The delete request is sent, and the row is removed locally right away without
			// waiting for the server. The reply only shows a toast through DeleteReleaseMsg.
			deleteSendArticle(articleids);
			mData.remove(index);
			commentAdapter.notifyDataSetChanged();
		}else{
			ToastUtil.TextToast(this, "已发布的资讯不能删除", Toast.LENGTH_LONG);
		}
	}

	/**
	 * 数据改变时
	 */
	@Override
	public void itemCheckedChanger(int checkCount) {

	}

	private AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (mData == null) {
				mData = new ArrayList<ExamineNewsBean>();
			}
			// Taps on rows at or past mData's size, such as the empty-list row, do nothing.
			if (position < mData.size()) {
				if (commentAdapter.isEditor()) {
					mData.get(position).setChecked(!mData.get(position).isChecked());

					// After a toggle, the loop scans for any checked row to decide whether the
					// editor button is enabled and which colour it gets.
					boolean exist = false;
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).isChecked()) {
							exist = true;
							break;
						}
					}
					txtEditor.setEnabled(exist);
					if (exist) {
						txtEditor.setTextColor(getResources().getColor(R.color.rd_checked_color));
					} else {
						txtEditor.setTextColor(getResources().getColor(R.color.gray_4));
					}
					commentAdapter.notifyDataSetChanged();
				} else {
					//设置点击item跳转
					if (mData.get(position).getState() !=1) {//未发布的数据
						Intent intent = new Intent(MyReleseActivity.this, ExamineNewsActivity.class);
						intent.putExtra("data",mData.get(position));
						intent.putExtra("isMySend",true);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MyReleseActivity.this, SNewsDetailsActivity.class);
						intent.putExtra("articleId",mData.get(position).getId());
						intent.putExtra("schoolId",mData.get(position).getSchoolId());
						startActivity(intent);
					}
				}
			}
		}
	};
	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgSideslipBack:
				MyReleseActivity.this.finish();
				break;
			case R.id.imgSendInfomation:
				if (!morePopupWindow.isShowing()) {showAsDropDown(imgSendInfomation);}
				break;
		      case R.id.menuSchoolSendMeassage:
		      	 morePopupWindow.dismiss();
		      	 // A missing user is sent to login instead. The send screens start with code 1 so
		      	 // that onActivityResult reloads the list when they return.
		      	 if (myApp.getUserInfo()==null) {
		      	 	Intent login = new Intent(MyReleseActivity.this,LoginActivity.class);
				    startActivity(login);
		      	 } else {
		      	 	Intent send = new Intent(MyReleseActivity.this, SendImageNewsActivity.class);	
			        startActivityForResult(send, 1);
		      	 }
		         
		      	 break;
		      case R.id.menuSchoolSendVideo:
		      	 morePopupWindow.dismiss();
		      	 if (myApp.getUserInfo()==null) {
		      	 	Intent login = new Intent(MyReleseActivity.this,LoginActivity.class);
				    startActivity(login);
		      	 } else {
		      	 	Intent sendVideo = new Intent(MyReleseActivity.this, SendVideoNewsActivity.class);
					startActivityForResult(sendVideo, 1);
		      	 }
		      	 break;
			default:
				break;
			}
		}
	};

	SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(MeasureUtil.dip2px(getBaseContext(), 90));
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

		private final int ReleaseListMsg = 4;
	private final int DeleteReleaseMsg = 5;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ReleaseListMsg:
				// msg.obj holds the list parsed from the response data, and it may be null.
				List<ExamineNewsBean> page = (List<ExamineNewsBean>) msg.obj;
				// Page 1 replaces the list; later pages are appended to it.
				if (mPageNo > 1 && mData != null && page != null) {
					mData.addAll(page);
				} else {
					mData = page;
				}
				// A page counts as full when it has at least 15 items. For example, a 15-item page
				// enables load-more, and a 14-item page disables it.
				hasMoreData = page != null && page.size() > 14;
				if(mData == null){
					// mData is null when page 1 came back empty, and the adapter is still rebuilt
					// with that null list.
					commentAdapter = new ReleseAdapter(MyReleseActivity.this,mData,MyReleseActivity.this);
					xlsvData.setAdapter(commentAdapter);
				}else if(mData != page && commentAdapter != null){
					commentAdapter.notifyDataSetChanged();
				}else if(mData != null){
					// The fresh page became mData, so a new adapter is built around it.
					commentAdapter = new ReleseAdapter(MyReleseActivity.this, mData, MyReleseActivity.this);
					xlsvData.setAdapter(commentAdapter);
				}
				// Clearing this flag reopens the refresh and load-more gestures.
				onRefreshing = false;
				break;
			case DeleteReleaseMsg:
				ToastUtil.TextToast(MyReleseActivity.this,"删除成功",Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onFailure(Request request, IOException e) {
		// The failed request's URL is compared with the list endpoint, so the page number rolls
		// back only for a failed list load and not for a delete.
		final boolean isList = request.httpUrl().toString().equals(ServiceHostUtils.getMysendArticle());
		// OkHttp calls back on a worker thread, so the page number, toast and views are changed on
		// the UI thread through the handler.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// For example, a failed load of page 3 sets mPageNo back to 2, so the next
				// load-more asks for page 3 again.
				if (isList && mPageNo > 1) {
					mPageNo--;
				}
				MyToast.makeText(MyReleseActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
				prtSideListFragment.refreshComplete();
                onRefreshing = false;
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl  = response.request().httpUrl().toString();
			// The body can be read only once, so it is read here as one string before any branch
			// looks at it.
			String strData = response.body().string();
			if (strUrl.equals(ServiceHostUtils.getMysendArticle())) {
				Type type = new TypeToken<RequestListBean<ExamineNewsBean>>(){}.getType();
				RequestListBean<ExamineNewsBean> data = gson.fromJson(strData, type);
				// The code field is compared as the string "200". Any other code rolls back the
				// page number and clears the refreshing flag without touching the list.
				if (data.getCode().equals("200")) {
					Message msg = mHandler.obtainMessage();
					msg.what = ReleaseListMsg;
					msg.obj = data.getData();
					mHandler.sendMessage(msg);
				} else {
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
			if (strUrl.equals(ServiceHostUtils.getDelSendArticle())) {
				Message msg = mHandler.obtainMessage();
				msg.what = DeleteReleaseMsg;
				msg.obj = mData;
				mHandler.sendMessage(msg);
			}
			// The refresh header is stopped after every successful response, including a delete
			// response.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					prtSideListFragment.refreshComplete();
				}
			});
		} else {
			// A failed response's body is never read, so it is closed here to release the
			// connection.
			response.body().close();
			final boolean isList = response.request().httpUrl().toString().equals(ServiceHostUtils.getMysendArticle());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					prtSideListFragment.refreshComplete();
					if (isList) {
						if (mPageNo > 1) {
							mPageNo--;
						}
						onRefreshing = false;
					}
				}
			});
		}
	}
}
