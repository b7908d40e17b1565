/*
 * Lists the user's class groups page by page, with pull-to-refresh and load-more, and opens a
 * class's tree screen only when a school is linked to it. The pull handler sets mPageNo and
 * onRefreshing before loadClassList posts the page request. onResponse parses the reply on the
 * callback thread and sends it to mHandler. There, page 1 replaces the list and later pages
 * append, hasMoreData is set from the page size and onRefreshing is cleared. Failed and non-2xx
 * requests go through onFailure, which steps the page number back and ends the refresh.
 */
package com.peldenix.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.peldenix.teacher.adapters.TaskClassGroupAdapter;
import com.peldenix.teacher.beans.TaskClassGroupBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DreamTreelist  extends BaseActivity implements View.OnClickListener, Callback{
	MyApplication app;
	private ImageView dreamtreelist_back;//返回
	private ListView dreamtreelist_lv;
	private TaskClassGroupAdapter classGroupAdapter;
	private ArrayList<TaskClassGroupBean> mClassGroup;
	private PtrClassicFrameLayout prtMyClassFragment;
	private boolean onRefreshing;//刷新状态
	/**
	 * Page 1 replaces the list; higher pages append to it.
	 */
	private int mPageNo = 1;// 班级群列表请求页码
	private AlertDialog mDialog;
	private TextView txtDialogClassMsg;
	private TextView txtDialogClassConfirm;
	/**
	 * True only when the last page came back with 15 or more items; load-more is allowed only
	 * then.
	 */
	private boolean hasMoreData = false;// 是否还有更多数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dream_treelist);
		app = MyApplication.getApplication();
		dreamtreelist_back=(ImageView) findViewById(R.id.dreamtreelist_back);
		dreamtreelist_back.setOnClickListener(this);
		dreamtreelist_lv=(ListView) findViewById(R.id.dreamtreelist_lv);
		prtMyClassFragment=(PtrClassicFrameLayout) findViewById(R.id.prtMyClassFragment);
		mClassGroup = new ArrayList<TaskClassGroupBean>();
		setListener();
		// autoRefresh starts the handler's onRefreshBegin, which loads page 1.
		prtMyClassFragment.autoRefresh();
	}
	//没有绑定学校状态
	private void showHintDialog() {
		// The dialog is built once and shown again on later calls.
		if (mDialog == null) {
			View view = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_dialog_addclss, null);
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			mDialog.getWindow().setContentView(view);

			txtDialogClassMsg = (TextView) view.findViewById(R.id.txtDialogClassMsg);
			txtDialogClassMsg.setText("请先为您的班级关联学校");
			txtDialogClassConfirm = (TextView) view.findViewById(R.id.txtDialogClassConfirm);
			txtDialogClassConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		} else {
			mDialog.show();
		}
	}
	


	
	public void setListener(){
		dreamtreelist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of mClassGroup are ignored.
				if (mClassGroup != null && position < mClassGroup.size()) {
					// An empty school id or "0" means no school is linked, so the hint dialog is
					// shown instead of opening the class.
					if(!StringUtils.isEmpty(mClassGroup.get(position).getSchool_id()) && !mClassGroup.get(position).getSchool_id().equals("0")) {
						Intent intent=new Intent(DreamTreelist.this,SingleClassTreeActivity.class);
						// The bean travels as a Parcelable extra, which the cast requires
						// TaskClassGroupBean to support.
						intent.putExtra("group", (Parcelable) mClassGroup.get(position));
						startActivity(intent);
						}else {
							showHintDialog();
						}
				}
				
			}
		});
		
		prtMyClassFragment.setPtrHandler(new PtrDefaultHandler2() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefreshing = true;
				// A refresh always restarts from page 1.
				mPageNo = 1;
				loadClassList();
			}
			
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				onRefreshing = true;
				// The page is advanced before the request; if it fails, onFailure steps it back so
				// the same page is tried again.
				mPageNo++;
				loadClassList();
				
			}
			
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more needs a full last page and no request in flight; the list view, not
				// the passed content view, decides whether the list is scrolled to its end.
				return hasMoreData && !onRefreshing
						&& super.checkCanDoLoadMore(frame, dreamtreelist_lv, footer);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh is blocked while a request is in flight, and the list view's
				// scroll position decides whether a pull can start.
				return  !onRefreshing
						&& super.checkCanDoRefresh(frame, dreamtreelist_lv, header);
			}
		});
	}
	private final int ClassListMsg = 2;

	private Handler mHandler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ClassListMsg:
				RequestListBean<TaskClassGroupBean> classGroup = (RequestListBean<TaskClassGroupBean>) msg.obj;
				// Old rows are cleared only when page 1's reply arrives, so the list stays visible
				// during a refresh.
				if (mPageNo == 1) {
					mClassGroup.clear();
				}
				// Reset first, so a null reply or one without data stops further load-more.
				hasMoreData = false;
				if(classGroup != null && classGroup.getData() != null){
					// 添加群组列表
					mClassGroup.addAll(classGroup.getData());
					// 如果当前页返回数据条目小于一页默认数量，表示没有更多数据
					hasMoreData = classGroup.getData().size() < 15 ? false : true;
				}
				// The adapter is created on the first reply; after that it keeps using mClassGroup
				// by reference and only needs a notify.
				if (classGroupAdapter == null) {
					
					classGroupAdapter = new TaskClassGroupAdapter(DreamTreelist.this, mClassGroup);
					dreamtreelist_lv.setAdapter(classGroupAdapter);
				} else {
					classGroupAdapter.notifyDataSetChanged();
				}
				// Clearing the flag and completing the refresh make both pull gestures available
				// again.
				onRefreshing = false;
				prtMyClassFragment.refreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};
	//获取梦想树列表
	private void loadClassList() {
		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder()
			.add("appuserid", app.getUserInfo().getId())
			.add("pageNo", String.valueOf(mPageNo));
		RequestBody requestBody = formEncodingBuilder.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getTaskClassList(), requestBody, this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dreamtreelist_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(Request request, IOException e) {
		// Ends the refresh, or pulling stays blocked.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Undoes the increment from onLoadMoreBegin; page 1 is never decremented, so a
				// failed refresh stays on page 1.
				if (mPageNo > 1) {
					mPageNo--;
				}
				onRefreshing = false;
				prtMyClassFragment.refreshComplete();
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			String strData = response.body().string();
			if (strUrl.equals(ServiceHostUtils.getTaskClassList())) {
				Message msg = mHandler.obtainMessage();
				Type type = new TypeToken<RequestListBean<TaskClassGroupBean>>() {
				}.getType();
				RequestListBean<TaskClassGroupBean> data = gson
						.fromJson(strData, type);
				msg.what = ClassListMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		} else {
			response.body().close();
			// A non-2xx reply reuses onFailure, so the page is rolled back and the refresh ends in
			// the same way as for a network error.
			onFailure(response.request(), new IOException("HTTP " + response.code()));
		}
	}
}
