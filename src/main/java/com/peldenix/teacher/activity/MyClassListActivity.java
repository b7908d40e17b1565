/*
 * Shows the user's class groups in a pull-to-refresh list with paging and loads the user's schools
 * for the create-class screen. Both requests go through OkHttpUtils.simplePost with this activity
 * as the callback. onResponse tells them apart by request URL, parses the JSON with Gson and hands
 * the result to mHandler on the main thread. mPageNo, onRefreshing and hasMoreData are shared by
 * the pull handler, the network callbacks and mHandler: a refresh resets to page 1, a load-more
 * moves to the next page, and a failed class request steps back. A RESULT_OK from opening or
 * creating a class triggers a fresh refresh.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.peldenix.teacher.beans.GroupSchoolBean;
import com.peldenix.teacher.beans.TaskClassGroupBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyClassListActivity extends BaseActivity implements Callback {

	private ImageView imgMyClassListBack, imgClassMaskConfirm,imgMyClassListAdd;
	
	/**
	 * One-based page number sent as pageNo with the class list request.
	 */
	private int mPageNo = 1;
	private PtrClassicFrameLayout prtMyClassFragment;
	private ListView lsvClassList;
	private TaskClassGroupAdapter mTaskClassGroupAdapter;
	private ArrayList<TaskClassGroupBean> mClassGroup;
	/**
	 * onRefreshing blocks further pulls while a class request is in flight; hasMoreData comes from
	 * the size of the last page.
	 */
	private boolean onRefreshing, hasMoreData=false;
	private ArrayList<GroupSchoolBean> mSchoolBean;
	private MyApplication myApp;
	private View layClassMask;
	//消息类型
	private final int ClassListMsg=1;
	private final int GroupSchoolMsg=2;
	//requestCode
	private final int ChangeClassCode=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_list);
		myApp = MyApplication.getApplication();
		imgMyClassListBack=(ImageView) findViewById(R.id.imgMyClassListBack);
		imgMyClassListAdd=(ImageView) findViewById(R.id.imgMyClassListAdd);
		imgClassMaskConfirm=(ImageView) findViewById(R.id.imgClassMaskConfirm);
		prtMyClassFragment = (PtrClassicFrameLayout) findViewById(R.id.prtMyClassFragment);
		lsvClassList = (ListView) findViewById(R.id.lsvClassList);
		layClassMask=findViewById(R.id.layClassMask);

		// Only softType "1" gets the add button and the guide mask; the stored "ClassList" flag is
		// set the first time the mask shows, so later openings skip it.
		if(!MyApplication.softType.equals("1")){
			layClassMask.setVisibility(View.GONE);
			imgMyClassListAdd.setVisibility(View.GONE);
		}else{
			if(myApp.getValue("ClassList", 0L)==0){
				myApp.setValue("ClassList", 1L);
				layClassMask.setVisibility(View.VISIBLE);
			}else{
				layClassMask.setVisibility(View.GONE);
			}
		}

		mClassGroup = new ArrayList<>();
		initListener();
		// Schools load once per onCreate; refreshes reload only the class list.
		getUserSchool();
		prtMyClassFragment.autoRefresh();
		
	}
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mTaskClassGroupAdapter.getItem(position) != null) {
				TaskClassGroupBean groupBean = (TaskClassGroupBean) mTaskClassGroupAdapter.getItem(position);
				Intent intent = new Intent(MyClassListActivity.this, TaskClassDetailsActivity.class);
				intent.putExtra("taskgroupid", groupBean.getId());
				intent.putExtra("className", groupBean.getName());
				intent.putExtra("createUserId", groupBean.getAppuserid());
				intent.putExtra("schoolName",groupBean.getShcoolName());
				intent.putExtra("pushSwitch", groupBean.getIssendPush());
				startActivityForResult(intent, ChangeClassCode);
			}
		}
	};
	private View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgMyClassListBack:
				finish();
				break;
			case R.id.imgMyClassListAdd:
				Intent intent=new Intent(MyClassListActivity.this, CreateClassActivity.class);
				// mSchoolBean stays null until the school response has been handled.
				intent.putParcelableArrayListExtra("schoolBean", mSchoolBean);
				startActivityForResult(intent,ChangeClassCode);
				break;
			case R.id.imgClassMaskConfirm:
				layClassMask.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	private void initListener() {
		imgMyClassListBack.setOnClickListener(onClick);
		imgMyClassListAdd.setOnClickListener(onClick);
		imgClassMaskConfirm.setOnClickListener(onClick);
		prtMyClassFragment.setLastUpdateTimeRelateObject(this);
		lsvClassList.setOnItemClickListener(onItemClick);
		prtMyClassFragment.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefreshing = true;
				mPageNo = 1;
				getClassList();
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				onRefreshing = true;
				mPageNo++;
				getClassList();
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more needs a full last page and no request running; both checks use
				// lsvClassList rather than the passed content view.
				return hasMoreData && !onRefreshing && super.checkCanDoLoadMore(frame, lsvClassList, footer);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return !onRefreshing && super.checkCanDoRefresh(frame, lsvClassList, header);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either child screen returning RESULT_OK under ChangeClassCode reloads the list from page
		// 1.
		if (ChangeClassCode == requestCode) {
			if (resultCode == RESULT_OK) {
				prtMyClassFragment.autoRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	private void getUserSchool() {
		RequestBody requestBody = new FormEncodingBuilder().add("appuserid", myApp.getUserInfo().getId()).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getGroupUserSchool(), requestBody, this);
	}

	private void getClassList() {
		RequestBody requestBody = new FormEncodingBuilder().add("appuserid", myApp.getUserInfo().getId())
				.add("pageNo", String.valueOf(mPageNo)).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getTaskClassList(), requestBody, this);
	}

	@Override
	public void onFailure(Request request, IOException e) {
		// Runs on an OkHttp thread, so UI work is posted; only class-list failures are handled,
		// and a failed school request is ignored.
		String strUrl = request.httpUrl().toString();
		if (strUrl.equals(ServiceHostUtils.getTaskClassList())) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Undoes the load-more increment: a failed request for page 3 returns mPageNo
					// to 2, so the next load-more asks for page 3 again. Page 1 is never lowered.
					if (mPageNo > 1) {
						mPageNo--;
					}
					onRefreshing = false;
					prtMyClassFragment.refreshComplete();
				}
			});
		}
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			// The body is read here on the network thread; only the parsed bean goes to the main
			// thread.
			String strData = response.body().string();

			if (strUrl.equals(ServiceHostUtils.getGroupUserSchool())) {
				Message msg = mHandler.obtainMessage();
				Type type = new TypeToken<RequestListBean<GroupSchoolBean>>() {
				}.getType();
				RequestListBean<GroupSchoolBean> data = gson.fromJson(strData, type);
				msg.what = GroupSchoolMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else if (strUrl.equals(ServiceHostUtils.getTaskClassList())) {
				Message msg = mHandler.obtainMessage();
				Type type = new TypeToken<RequestListBean<TaskClassGroupBean>>() {
				}.getType();
				RequestListBean<TaskClassGroupBean> data = gson.fromJson(strData, type);
				msg.what = ClassListMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}

		} else {
			// A non-2xx class-list reply goes through onFailure with a null exception, so the same
			// page rollback and refresh reset apply.
			response.body().close();
			if (response.request().httpUrl().toString().equals(ServiceHostUtils.getTaskClassList())) {
				onFailure(response.request(), null);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ClassListMsg:
				RequestListBean<TaskClassGroupBean> classGroup = (RequestListBean<TaskClassGroupBean>) msg.obj;
				// Page 1 replaces the list; later pages are appended to it.
				if (mPageNo == 1) {
					mClassGroup.clear();
				}
				hasMoreData = false;
				if (classGroup != null && classGroup.getData() != null) {
					mClassGroup.addAll(classGroup.getData());
					// Treats 15 items as a full page: 9 items mean the last page, while exactly 15
					// allow another load-more, which may come back empty.
					hasMoreData = classGroup.getData().size() < 15 ? false : true;
				}
				// The adapter is built once around mClassGroup; later pages change that same list
				// and just notify it.
				if (mTaskClassGroupAdapter == null) {
					mTaskClassGroupAdapter = new TaskClassGroupAdapter(MyClassListActivity.this, mClassGroup);
					lsvClassList.setAdapter(mTaskClassGroupAdapter);
				} else {
					mTaskClassGroupAdapter.notifyDataSetChanged();
				}
				onRefreshing = false;
				prtMyClassFragment.refreshComplete();

				break;
			case GroupSchoolMsg:
				RequestListBean<GroupSchoolBean> school=(RequestListBean<GroupSchoolBean>) msg.obj;
				// Stored for the add button, which passes it to CreateClassActivity.
				mSchoolBean=school.getData();
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};



}
