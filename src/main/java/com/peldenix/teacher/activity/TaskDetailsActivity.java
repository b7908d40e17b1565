/*
 * Shows one task, its submissions and their reviews in a list, and lets the user play voice clips,
 * send flowers, open the feedback screen and recommend the work. Every request goes through
 * OkHttpUtils.simplePost with this activity as the Callback. onResponse picks a Gson type by
 * comparing the request URL with the ServiceHostUtils endpoints, then hands the parsed bean to
 * mHandler, which updates fields and views on the thread that created the activity. mTaskDetails
 * and listSendFlowerBeans are filled only by those replies, and the click handlers read them, so
 * most actions work only once the replies have arrived.
 */
package com.peldenix.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.peldenix.teacher.adapters.TaskDetailsAdapter;
import com.peldenix.teacher.adapters.TaskDetailsAdapter.OnTaskItemClickListener;
import com.peldenix.teacher.beans.SoundBean;
import com.peldenix.teacher.beans.TaskDetailsBean;
import com.peldenix.teacher.beans.TaskSendFlowerBean;
import com.peldenix.teacher.beans.TaskSubmitBean;
import com.peldenix.teacher.popupwindows.FlowerPopupwindow;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the HTTP callback for all four endpoints and as the adapter's row click listener,
 * and both sets of callbacks share the fields below.
 */
public class TaskDetailsActivity extends BaseActivity implements
		Callback, OnTaskItemClickListener {

	private ImageView imgTaskDetailsBack;// 返回按钮
	private TextView txtRecommendations;// 推荐作品
	private View layTaskDetailsComment;// 布局（点评和鲜花）
	private TextView txtTaskSendComment;// 添加点评
	private ListView lsvTaskDetails;// Listview 任务详情的

	/**
	 * Created on the first details reply; later replies reuse it through changeData.
	 */
	private TaskDetailsAdapter mAdapter;

	/**
	 * This stays null until the first TaskDetailMsg arrives. The comment and recommend buttons
	 * check it; the list's handlers read it without checking, as the list is empty until then.
	 */
	private TaskDetailsBean mTaskDetails;
	/**
	 * Flower stock from the flower list reply. Only element 0 is read: its count limits sends, and
	 * its id is sent as commodityId. Null until that reply arrives.
	 */
	private List<TaskSendFlowerBean> listSendFlowerBeans;
	// 传递的任务
	private int mTaskid = -1;

	/**
	 * Supplies the current user's id, which every request sends as appuserid.
	 */
	private MyApplication myApp;
	// 鲜花
	private FlowerPopupwindow flowerPopupwindow;
	// 当前请求鲜花回评，老师，学生的（0是老师本人，其它是对应列表索引+1）
	private int curFlowerId = 0;
	// 是否是老师
	private boolean mIsSend = true;

	/**
	 * Copied from the tapped voice view's tags for playVoice. Row 0 is the task itself and row n
	 * is submission n-1. mIsDpVoice selects the sounds of that submission's review.
	 */
	private int mTaskIndex = 0;
	private int mVoiceIndex = 0;
	private boolean mIsDpVoice = false;

	/**
	 * Built once by showDialog and reused, so the school name in its text is fixed on first use.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);
		myApp = MyApplication.getApplication();
		mTaskid = getIntent().getIntExtra("taskid", -1);
		// Defaults to false here, unlike the field initializer. A missing extra is therefore
		// treated as someone else's task: the comment bar stays visible and the other-task
		// endpoint is used.
		mIsSend = getIntent().getBooleanExtra("isSend", false);
		imgTaskDetailsBack = (ImageView) findViewById(R.id.imgTaskDetailsBack);
		txtRecommendations = (TextView) findViewById(R.id.txtRecommendations);
		lsvTaskDetails = (ListView) findViewById(R.id.lsvTaskDetails);
		layTaskDetailsComment = findViewById(R.id.layTaskDetailsComment);
		txtTaskSendComment = (TextView) findViewById(R.id.txtTaskSendComment);

		if (mIsSend) {// 自己发布的就不显示下面布局
			layTaskDetailsComment.setVisibility(View.GONE);
		}

		initListener();

		// Both requests are in flight at once and their replies can come back in either order;
		// onResponse tells them apart by URL.
		getTaskDetails();
		getResidueFlower();
	}

	private void initListener() {
		imgTaskDetailsBack.setOnClickListener(onClick);
		txtTaskSendComment.setOnClickListener(onClick);
		txtRecommendations.setOnClickListener(onClick);

	}

	/**
	 * These live inside the dialog layout and send their clicks to the shared onClick.
	 */
	private TextView txtConfirmUpdate;
	private TextView txtCancelUpdate;

	/**
	 * Only the recommend click calls this, after checking mTaskDetails, so the school name can be
	 * read here. show() runs before the window content is set, so the custom layout replaces the
	 * content AlertDialog installs when it is shown.
	 */
	private void showDialog() {
		if (mDialog == null) {
			View view = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_dialog_update, null);
			mDialog = new AlertDialog.Builder(TaskDetailsActivity.this)
					.create();
			mDialog.show();
			mDialog.getWindow().setContentView(view);
			TextView textMsg = (TextView) view.findViewById(R.id.txtDialogMsg);
			textMsg.setText("作品将被推荐至" + mTaskDetails.getBaseinfo().getSchoolName());
			txtConfirmUpdate = (TextView) view
					.findViewById(R.id.txt_confirm_update);
			txtConfirmUpdate.setOnClickListener(onClick);
			txtCancelUpdate = (TextView) view
					.findViewById(R.id.txt_cancel_update);
			txtCancelUpdate.setOnClickListener(onClick);
		} else if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * A feedback result with RESULT_OK reloads the details. Because mTaskDetails is already set by
	 * then, the reply goes through changeData and the existing adapter.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((SendFeedbackRequest == requestCode || SendEvaluateRequest == requestCode)
				&& resultCode == RESULT_OK) {
			getTaskDetails();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by the header views, the dialog buttons and the adapter, which receives it at
	 * construction for its voice icons.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgTaskDetailsBack:// 返回按钮
				finish();
				break;

			case R.id.txtRecommendations:
				// 推荐作品
				if (!mIsSend && mTaskDetails != null
						&& mTaskDetails.getBaseinfo().getOpusis() == 1) {
					showDialog();
				}
				break;
			case R.id.txtTaskSendComment:// 点评
				if (mTaskDetails == null) {
					break;
				}
				Intent commentIntent = new Intent(TaskDetailsActivity.this,
						TaskFeedbackActivity.class);
				// Passes only the task job id; clickReview also passes a submission id.
				commentIntent.putExtra("taskjobid", mTaskDetails.getBaseinfo()
						.getId());
				startActivityForResult(commentIntent,
						SendFeedbackRequest);
				break;
			case R.id.txt_cancel_update:// 取消推荐
				// mDialog exists here, since these buttons are only created inside it.
				mDialog.dismiss();
				break;

			case R.id.txt_confirm_update:// 确认推荐
				// Disabled before the request so a second tap can't send another recommendation.
				// Only a successful reply also changes the background; a failed request enables it again.
				txtRecommendations.setEnabled(false);
				recommendTaskopus();
				mDialog.dismiss();
				break;
			// Each tag must be present with the cast type, or unboxing throws. The R.string ids
			// serve only as tag keys.
			case R.id.imgTaskVoice:// 播放语音
				mVoiceView = (ImageView) v;
				mTaskIndex = (Integer) v.getTag(R.string.str_task_index);
				mVoiceIndex = (Integer) v.getTag(R.string.str_voice_index);
				mIsDpVoice = (Boolean) v.getTag(R.string.app_name);
				playVoice();
				break;
			}

		}
	};

	private MediaPlayer player;
	private ImageView mVoiceView;

	/**
	 * Worked example: mTaskIndex 2, mVoiceIndex 0, mIsDpVoice false reads
	 * tasksubmit.get(1).getSounds().get(0). Review sounds always take mTaskIndex - 1, so they
	 * assume a submission row (index 1 or higher).
	 */
	private void playVoice() {
		String url = "";
		if (mIsDpVoice) {
			url = mTaskDetails.getTasksubmit().get(mTaskIndex - 1).getDp()
					.getSounds().get(mVoiceIndex).getUrl();
		} else {
			if (mTaskIndex == 0) {
				url = mTaskDetails.getBaseinfo().getSounds().get(mVoiceIndex)
						.getUrl();
			} else {
				url = mTaskDetails.getTasksubmit().get(mTaskIndex - 1)
						.getSounds().get(mVoiceIndex).getUrl();
			}
		}

		// A single player is reused; stop and reset return it to the idle state so setDataSource
		// can take a new URL.
		if (player == null) {
			player = new MediaPlayer();
		} else {
			player.stop();
			player.reset();
		}

		try {
			// Stops the previous view's animation before the field is pointed at the new view,
			// since stopPlayAnim reaches only the current field.
			stopPlayAnim();
			animationDrawable = (AnimationDrawable) mVoiceView.getBackground();
			animationDrawable.start();
			player.setDataSource(url);
			player.setOnCompletionListener(onCompletionListener);
			player.setOnErrorListener(onErrorListener);
			player.setOnPreparedListener(onPreparedListener);
			// Returns at once; playback starts in onPreparedListener when preparation completes.
			player.prepareAsync();
		} catch (Exception e) {
		}

	}

	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
	};
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopPlayAnim();
		}
	};
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stopPlayAnim();
			// Returning false makes MediaPlayer also call the completion listener.
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		// Releases the native player so it does not outlive the activity.
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
		stopPlayAnim();
		super.onDestroy();
	}

	private AnimationDrawable animationDrawable;

	/**
	 * Resetting to frame 0 leaves the icon on its idle frame.
	 */
	private void stopPlayAnim() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}

	}

	/**
	 * Only reachable after the confirm tap. The reply comes back as RecommendWorkMsg; a network
	 * failure goes to onFailure, which enables the button again.
	 */
	private void recommendTaskopus() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("taskjobid", String.valueOf(mTaskDetails.getBaseinfo()
						.getId()))
				.add("appuserid", myApp.getUserInfo().getId()).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getRecommendTaskopus(),
				requestBody, TaskDetailsActivity.this);
	}

	/**
	 * Message codes for mHandler (1, 2, 5, 6) and activity request codes (3, 4) are separate sets.
	 */
	private static final int TaskDetailMsg = 1;
	private static final int FlowerMsg = 2;
	private static final int SendFeedbackRequest = 3;
	private static final int SendEvaluateRequest = 4;
	private static final int SendFlowerMsg = 5;
	private static final int RecommendWorkMsg = 6;

	private void getTaskDetails() {
		RequestBody requestBody = new FormEncodingBuilder().add("taskid",
				String.valueOf(mTaskid)).add("appuserid",
				myApp.getUserInfo().getId()).build();
		// The endpoint follows mIsSend, and onResponse accepts either URL for the same message.
		OkHttpUtils.simplePost(mIsSend ? ServiceHostUtils
				.getTeacherTaskDetails() : ServiceHostUtils
				.getOtherTaskDetails(), requestBody,
				TaskDetailsActivity.this);
	}

	/**
	 * Called at start and again after every send-flower reply, so the popup's count follows the
	 * server.
	 */
	private void getResidueFlower() {
		RequestBody requestBody = new FormEncodingBuilder().add("appuserid",
				myApp.getUserInfo().getId()).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getFlowerList(), requestBody,
				TaskDetailsActivity.this);
	}

	@Override
	public void onFailure(Request request, IOException e) {
		// Runs on the OkHttp thread, so the toast and the button change are posted to mHandler.
		// The URL test makes sure only a failed recommendation enables the button again.
		final boolean recommend = request.httpUrl().toString().equals(ServiceHostUtils.getRecommendTaskopus());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(TaskDetailsActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
				if (recommend) {
					txtRecommendations.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// A non-success response only closes the body and posts no message, so no view changes;
		// for example, the recommend button stays disabled.
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String httpUrl = response.request().httpUrl().toString();
			// string() reads the whole body on the callback thread; parsing happens here, not in
			// the handler.
			String strData = response.body().string();
			if (httpUrl.equals(ServiceHostUtils.getTeacherTaskDetails())
					|| httpUrl
							.equals(ServiceHostUtils.getOtherTaskDetails())) {// 教师任务详情或他人任务详情
				Type type = new TypeToken<RequestBean<TaskDetailsBean>>() {
				}.getType();
				RequestBean<TaskDetailsBean> data = gson.fromJson(strData, type);
				Message msg = mHandler.obtainMessage();
				msg.what = TaskDetailMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);

			} else if (httpUrl.equals(ServiceHostUtils.getFlowerList())) {// 花朵
				Type type = new TypeToken<RequestListBean<TaskSendFlowerBean>>() {
				}.getType();
				RequestListBean<TaskSendFlowerBean> data = gson.fromJson(
						strData, type);
				Message msg = mHandler.obtainMessage();
				msg.what = FlowerMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else if (httpUrl.equals(ServiceHostUtils.getSendFlower())) {// 送花
				Type type = new TypeToken<RequestBean<Map<String, String>>>() {
				}.getType();
				RequestBean<Map<String, String>> data = gson.fromJson(strData,
						type);
				Message msg = mHandler.obtainMessage();
				msg.what = SendFlowerMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else if (httpUrl.equals(ServiceHostUtils.getRecommendTaskopus())) {// 推荐作品
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();
				RequestBean<String> data = gson.fromJson(strData,
						type);
				Message msg = mHandler.obtainMessage();
				msg.what = RecommendWorkMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}

		} else {
			response.body().close();
		}

	}

	@Override
	public void clickComments(int pos) {

	}

	@Override
	public void clickEncourage(int pos) {
		// Keeps pos for onSendFlower. The popup is created once, and its count is set now if
		// already known; otherwise the FlowerMsg handler sets it later.
		curFlowerId = pos;
		if (flowerPopupwindow == null) {
			flowerPopupwindow = new FlowerPopupwindow(TaskDetailsActivity.this,
					onSendFlowerListener);
			flowerPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			// Each call sets the whole mode, so the ADJUST_RESIZE value is the one kept.
			flowerPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (listSendFlowerBeans!=null) {
				flowerPopupwindow.setFlowerNumber(listSendFlowerBeans.get(0).getFlowernum());
			}
		}
		
		flowerPopupwindow.showAtLocation(imgTaskDetailsBack,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void clickReview(int pos) {

		Intent editIntent = new Intent(TaskDetailsActivity.this,
				TaskFeedbackActivity.class);
		// pos indexes tasksubmit directly (0-based), unlike curFlowerId, which is offset by one.
		editIntent.putExtra("taskjobid", mTaskDetails.getBaseinfo().getId());
		editIntent.putExtra(
				"tasksubmitid",
				mTaskDetails.getTasksubmit().get(pos).getId());
		startActivityForResult(editIntent, SendFeedbackRequest);
	}

	private FlowerPopupwindow.OnSendFlowerListener onSendFlowerListener = new FlowerPopupwindow.OnSendFlowerListener() {

		@Override
		public void onSendFlower(int number) {
			flowerPopupwindow.dismiss();
			if (listSendFlowerBeans==null) {
				MyToast.makeText(TaskDetailsActivity.this, "正在获取花朵数量", Toast.LENGTH_SHORT).show();
			} else if (number > listSendFlowerBeans.get(0).getFlowernum()) {
				MyToast.makeText(TaskDetailsActivity.this, "鲜花数量不足！", Toast.LENGTH_SHORT).show();
			} else {
				int toappuserid,sid,type;
				if (mIsSend) {// 学生
					toappuserid = mTaskDetails.getTasksubmit()
							.get(curFlowerId - 1).getAppuserid();
					sid = mTaskDetails
							.getTasksubmit().get(curFlowerId - 1).getId();
					type = 2;
				} else {
					if (curFlowerId == 0) {// 老师作业
						toappuserid = mTaskDetails.getBaseinfo().getAppuserid();
						sid = mTaskDetails.getBaseinfo().getId();
						type = 3;
					} else {// 他人点评送花
						toappuserid = mTaskDetails.getTasksubmit()
								.get(curFlowerId - 1).getDp().getAppuserid();
						sid = mTaskDetails
								.getTasksubmit().get(curFlowerId - 1).getDp()
								.getId();
						type = 1;
					}
				}

				// The flower item is always element 0 of the stock list, both for the id sent and
				// for the count checked above.
				RequestBody requestBody = new FormEncodingBuilder()
						.add("appuserid",
								myApp.getUserInfo().getId())
						.add("commodityId",
								String.valueOf(
										listSendFlowerBeans.get(0).getId()))
						.add("toappuserid",
								String.valueOf(toappuserid))
						.add("sid", String.valueOf(sid))
						.add("type", String.valueOf(type))
						.add("num", String.valueOf(number)).build();
				OkHttpUtils.simplePost(ServiceHostUtils.getSendFlower(),
						requestBody, TaskDetailsActivity.this);

			}

		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TaskDetailMsg:
				RequestBean<TaskDetailsBean> data = (RequestBean<TaskDetailsBean>) msg.obj;
				// The first reply builds the adapter and attaches it; later ones keep the same
				// adapter and swap its data.
				if (mTaskDetails == null) {
					mTaskDetails = data.getData();
					mAdapter = new TaskDetailsAdapter(TaskDetailsActivity.this,
							mTaskDetails, TaskDetailsActivity.this, onClick,
							mIsSend);
					lsvTaskDetails.setAdapter(mAdapter);
				} else {
					mTaskDetails = data.getData();
					mAdapter.changeData(mTaskDetails);
				}
				// 可推荐时显示推荐按钮
				if (!mIsSend
						&& mTaskDetails.getBaseinfo().getOpusis() == 1) {
					// Only ever made visible; no later reply hides it again.
					txtRecommendations.setVisibility(View.VISIBLE);
				}
				break;

			case FlowerMsg:// 当前剩余花朵
				RequestListBean<TaskSendFlowerBean> flowerList = (RequestListBean<TaskSendFlowerBean>) msg.obj;
				listSendFlowerBeans = flowerList.getData();
				if (flowerPopupwindow!=null) {
					flowerPopupwindow.setFlowerNumber(listSendFlowerBeans.get(0).getFlowernum());
				}

				break;
			case SendFlowerMsg:// 赠花
				// Refreshes the stock after any send reply, whatever its message says.
				getResidueFlower();
				RequestBean<Map<String, String>> sendFlowerReply = (RequestBean<Map<String, String>>) msg.obj;
				// The reply's data map must be non-null; a "msg" entry is shown to the user as is.
				if (sendFlowerReply.getData().containsKey("msg")) {
					MyToast.makeText(TaskDetailsActivity.this,
							sendFlowerReply.getData().get("msg"), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case RecommendWorkMsg://推荐作品回调
				RequestBean<String> recommendReply = (RequestBean<String>) msg.obj;
				// The code is compared as the string "200". Any other code leaves the button
				// disabled from the confirm tap, keeping its old background.
				if (recommendReply.getCode().equals("200")) {//推荐作品成功
					txtRecommendations.setEnabled(false);
					txtRecommendations.setBackgroundResource(R.mipmap.bg_recommendations_false);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
}
