/*
 * Lets the user write a text post for a group, attach at most one picture from the gallery or the
 * camera, and publish it. Tapping confirm shows a loading dialog. With a picture, it first fetches
 * an upload token, then uploads the file with Qiniu, stores the resulting URL on the first
 * ImageBean and posts the form. The two OkHttp requests report back through onResponse/onFailure,
 * which tell them apart by request URL. Upload and publish results go to mHandler as messages, and
 * mHandler advances the chain or closes the dialog.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.SendImageAdapter;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.popupwindows.BottomListPopupwindow;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.FixedGridView;
import com.peldenix.teacher.view.LoadingDialog;
import com.peldenix.teacher.view.MyToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发布梦想
 */
public class SendClassDreamActivity extends BaseActivity implements Callback {
	private ImageView imgSendClassDreamBack;
	private EditText edtSendClassDreamContext;
	private FixedGridView gdvSendClassDream;
	private TextView txtSendClassDreamConfirm;
	private SendImageAdapter sendImageAdapter;
	private BottomListPopupwindow mBottomListPopupwindow;

	/**
	 * Menu entries and mColors are paired by index. In onItemClick, position 0 opens the gallery,
	 * 1 opens the camera, and any other position (cancel) only dismisses the popup.
	 */
	private String[] strType = { "相册", "拍照", "取消" };
	private int[] mColors = { Color.parseColor("#f87b3d"), Color.parseColor("#f87b3d"), Color.parseColor("#333333") };
	/**
	 * Only element 0 is ever uploaded and sent as picurl; the gallery is asked for a maximum of
	 * one. The list is saved and restored across activity recreation.
	 */
	private ArrayList<ImageBean> mCheckedArray = new ArrayList<ImageBean>();// 选中的图片
	/**
	 * Set just before the camera is launched and read again in onActivityResult, so it is saved in
	 * the instance state in case the activity is recreated while the camera runs.
	 */
	private File mTakePhotoPath;// 拍照的图片路径
	private File dir;// 图片文件目录

	private final int SelectImageRequest = 1;// 选择图片的请求码
	private final int TakePhotoRequest = 2;// 拍照图片的请求码
	/**
	 * Message codes handled by mHandler; they carry upload and publish results back from the async
	 * callbacks.
	 */
	private final int QiniuUploadCompleteMsg = 3;// 七牛上传成功
	private final int QiniuUploadErrorMsg = 4;// 七牛上传失败
	private final int SendDreamTreeMsg = 5;// 发布梦想结果

	private MyApplication myApp;
	private LoadingDialog mDialog;// 加载框
	/**
	 * Defaults to 0 when the launching intent has no "taskgroupid" extra.
	 */
	private int taskgroupid;// 类圈id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_class_dream);
		taskgroupid = getIntent().getIntExtra("taskgroupid", 0);
		myApp = MyApplication.getApplication();
		imgSendClassDreamBack = (ImageView) findViewById(R.id.imgSendClassDreamBack);
		txtSendClassDreamConfirm = (TextView) findViewById(R.id.txtSendClassDreamConfirm);
		// 初始化按钮状态
		txtSendClassDreamConfirm.setEnabled(false);
		edtSendClassDreamContext = (EditText) findViewById(R.id.edtSendClassDreamContext);
		gdvSendClassDream = (FixedGridView) findViewById(R.id.gdvSendClassDream);
		// The adapter starts with no images and shares onClick, so its delete icons arrive in the
		// imgDeleteSendPicture case with their ImageBean as the view tag.
		sendImageAdapter = new SendImageAdapter(this, null, 1, onClick);
		gdvSendClassDream.setAdapter(sendImageAdapter);
		// 图片保存路径
		dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StuTeacher");
		// Camera photos are written into this folder, so it is created on every start when it is
		// missing.
		if (!dir.exists() || dir.isFile()) {
			dir.mkdirs();
		}
		initListener();
	}

	private void initListener() {
		imgSendClassDreamBack.setOnClickListener(onClick);
		txtSendClassDreamConfirm.setOnClickListener(onClick);
		gdvSendClassDream.setOnItemClickListener(onItemClick);
		edtSendClassDreamContext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-checks after every edit, so clearing the text disables confirm unless an
				// image is attached.
				txtSendClassDreamConfirm.setEnabled(checkedInput());

			}
		});
	}

	/** 显示加载框 */
	private void showLoadingDialog() {
		// The dialog is created once and reused, and shown only if it is not already showing, so
		// repeated confirm taps do not stack dialogs.
		if (mDialog == null) {
			mDialog = new LoadingDialog(this, R.style.LoadingDialog);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
			mDialog.setTextMsg("正在上传...");
		}
	}

	/**
	 * 加载选择菜单
	 */
	private void showLogoutPopupwindow() {
		// Created once; it shares onItemClick with the grid, and the listener tells them apart by
		// parent id.
		if (mBottomListPopupwindow == null) {
			mBottomListPopupwindow = new BottomListPopupwindow(this, strType, mColors, onItemClick);
		}
		mBottomListPopupwindow.showAtLocation(imgSendClassDreamBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// An empty string is stored when no photo is pending.
		savedInstanceState.putString("picPath", mTakePhotoPath != null ? mTakePhotoPath.getAbsolutePath() : "");
		savedInstanceState.putParcelableArrayList("picArray", mCheckedArray);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 如果activity回收了，接收回收前传送过来的照相相片路径，以及之前放在list中选中的图片，防止传回调用照相接口时空指针异常和照片选择归零
		String path = savedInstanceState.getString("picPath");
		// Rebuilds the pending photo path and the selection, then pushes both into the adapter and
		// re-evaluates the confirm button.
		mTakePhotoPath = new File(path);
		mCheckedArray = savedInstanceState.getParcelableArrayList("picArray");
		sendImageAdapter.setArrayImageBean(mCheckedArray);
		txtSendClassDreamConfirm.setEnabled(checkedInput());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery received the current selection and returns the full new one, so the list is
		// replaced rather than appended to.
		if (SelectImageRequest == requestCode && resultCode == RESULT_OK) {
			mCheckedArray = data.getParcelableArrayListExtra("checkedArray");
			sendImageAdapter.setArrayImageBean(mCheckedArray);
			txtSendClassDreamConfirm.setEnabled(checkedInput());
		} else if (TakePhotoRequest == requestCode && resultCode == RESULT_OK) {
			// Builds the ImageBean from the file the camera wrote to mTakePhotoPath and marks it
			// as checked.
			ImageBean imageBean = new ImageBean();
			imageBean.setFilePath(mTakePhotoPath.getAbsolutePath());
			imageBean.setFolderPath(dir.getAbsolutePath());
			imageBean.setFileName(mTakePhotoPath.getName());
			imageBean.setChecked(true);
			imageBean.setFileSize(FileUtils.getFileOrFilesSize(mTakePhotoPath.getAbsolutePath()));
			// Keeps the last path segment, e.g. ".../Pictures/StuTeacher" gives "StuTeacher".
			String floderName = dir.getAbsolutePath().substring(dir.getAbsolutePath().lastIndexOf('/') + 1, dir.getAbsolutePath().length());
			imageBean.setFolderName(floderName);
			// Recreates the list if an earlier result or restore left it null, so the new photo
			// can still be added.
			if (mCheckedArray == null) {
				mCheckedArray = new ArrayList<ImageBean>();
			}
			mCheckedArray.add(imageBean);
			txtSendClassDreamConfirm.setEnabled(checkedInput());
			sendImageAdapter.setArrayImageBean(mCheckedArray);
			// 通知媒体库扫描新拍的照片
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			Uri uri = Uri.fromFile(mTakePhotoPath);
			intent.setData(uri);
			sendBroadcast(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 上传七牛返回的异步回调
	private UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// On success, stores the public URL (fixed host prefix plus the upload key) and the
			// file size on the first image. Both outcomes are posted to mHandler instead of
			// handled here.
			if (info.isOK()) {
				mCheckedArray.get(0).setHttpUrl("http://images.example/" + key);
				mCheckedArray.get(0).setFileSize(FileUtils.getFileOrFilesSize(mCheckedArray.get(0).getFilePath()));
				Message msg = mHandler.obtainMessage();
				msg.what = QiniuUploadCompleteMsg;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = QiniuUploadErrorMsg;
				mHandler.sendMessage(msg);
			}
		}
	};

	/** 上传七牛图片 */
	private void uploadImage(String strToken) {
		// The key joins a "AndroidImg_" prefix, the current millis, a random UUID and the file
		// name, so two uploads of the same file never share a key.
		String strKey = "AndroidImg_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" + mCheckedArray.get(0).getFileName();
		myApp.qiniuUploadManager.put(mCheckedArray.get(0).getFilePath(), strKey, strToken, upCompletionHandler, null);
	}

	/**
	 * 获取七牛上传图片的token
	 */
	private void getImageToken() {
		// An image that already has a URL, such as on a retry after the upload worked but the
		// publish failed, skips the upload and is published directly.
		if (StringUtils.isEmpty(mCheckedArray.get(0).getHttpUrl())) {
			RequestBody requestBody = new FormEncodingBuilder().add("type", "1").build();
			OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(), requestBody, this);
		} else {
			// 传递网络地址给服务器保存
			sendTaskDreamTree();
		}
	}

	private void sendTaskDreamTree() {
		// 创建FormEncodingBuilder用于构造post参数
		RequestBody requestBody = new FormEncodingBuilder().add("appuserid", myApp.getUserInfo().getId()).add("taskgroupid", String.valueOf(taskgroupid)).add("content", edtSendClassDreamContext.getText().toString()).add("picurl", mCheckedArray.size() > 0 ? mCheckedArray.get(0).getHttpUrl() : "").build();
		OkHttpUtils.simplePost(ServiceHostUtils.getSendTaskDreamTree(), requestBody, this, myApp.getUserInfo().getToken());
	}

	/**
	 * 按钮状态验证，文本和选择图片至少选择1项
	 */
	private boolean checkedInput() {
		// Confirm is allowed when there is text or at least one image.
		return !StringUtils.isEmpty(edtSendClassDreamContext.getText().toString()) || mCheckedArray.size() != 0;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Unchecks the tagged ImageBean, removes it from the selection and refreshes the grid
			// and the confirm button.
			case R.id.imgDeleteSendPicture:
				if (v.getTag() != null) {
					ImageBean imageBean = (ImageBean) v.getTag();
					imageBean.setChecked(false);
					mCheckedArray.remove(imageBean);
					sendImageAdapter.notifyDataSetChanged();
					txtSendClassDreamConfirm.setEnabled(checkedInput());
				}
				break;
			case R.id.imgSendClassDreamBack:
				SendClassDreamActivity.this.finish();
				break;
			case R.id.txtSendClassDreamConfirm:
				// The dialog is shown before either path and dismissed by onFailure or by the
				// handler's error and result cases.
				showLoadingDialog();
				// 判断是否有传照片
				if (mCheckedArray.size() > 0) {
					// 获取七牛token
					getImageToken();
				} else {
					sendTaskDreamTree();
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.lsvPopuType:
				// Passes the current selection so the picker can show it pre-checked, with a limit
				// of one.
				if (position == 0) {
					Intent intent = new Intent(SendClassDreamActivity.this, ImageSelectActivity.class);
					intent.putExtra("maxCount", 1);
					if (mCheckedArray != null) {
						intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
					}
					startActivityForResult(intent, SelectImageRequest);
				} else if (position == 1) {
					// Creates the file before the camera writes to it; an IOException is only
					// logged and the camera is launched anyway.
					mTakePhotoPath = new File(dir, "TeacherImage_" + System.currentTimeMillis() + ".jpg");
					try {
						mTakePhotoPath.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后的照片存储的路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoPath));
					startActivityForResult(intent, TakePhotoRequest);
				}
				// Runs for every position, including cancel.
				mBottomListPopupwindow.dismiss();
				break;
			case R.id.gdvSendClassDream:
				// A null item is the add slot; tapping an existing image does nothing.
				if (sendImageAdapter.getItem(position) == null) {
					showLogoutPopupwindow();
				}
				break;
			}

		}
	};

	/**
	 * 请求服务器返回的异步数据
	 */
	@Override
	public void onFailure(Request request, IOException e) {
		// Dismissing and toasting go through mHandler; onResponse also comes here for non-2xx
		// responses.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.dismiss();
				MyToast.makeText(SendClassDreamActivity.this, "发布梦想失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 请求服务器返回的异步数据
	 */
	@Override
	public void onResponse(Response response) throws IOException {
		// Only successful HTTP responses are parsed. Any other response closes the body and is
		// reported like a network failure.
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			// The request URL is compared with the two endpoints to decide how to parse the body;
			// a response from any other URL is read and dropped.
			String strUrl = response.request().httpUrl().toString();
			String strData = response.body().string();
			if (strUrl.equals(ServiceHostUtils.getQiniuToken())) {// 获取七牛token
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();

				RequestBean<String> data = gson.fromJson(strData, type);
				// "200" is the code inside the JSON body, checked separately from the HTTP status.
				// Any other code is reported as an upload failure.
				if (data.getCode().equals("200")) {
					uploadImage(data.getData());
				} else {
					// 发送失败的handler
					Message msg = mHandler.obtainMessage();
					msg.what = QiniuUploadErrorMsg;
					mHandler.sendMessage(msg);
				}
			} else if (strUrl.equals(ServiceHostUtils.getSendTaskDreamTree())) {// 发布梦想
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();
				RequestBean<String> data = gson.fromJson(strData, type);
				Message msg = mHandler.obtainMessage();
				msg.what = SendDreamTreeMsg;
				// The parsed bean travels as msg.obj, and its code is checked in handleMessage.
				msg.obj = data;
				mHandler.sendMessage(msg);

			}

		} else {
			response.body().close();
			onFailure(response.request(), new IOException("HTTP " + response.code()));
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case QiniuUploadCompleteMsg:// 七牛上传成功
				// The upload has set the first image's URL, so the publish request now carries it
				// as picurl.
				sendTaskDreamTree();
				break;
			case QiniuUploadErrorMsg:// 七牛上传失败
				mDialog.dismiss();
				MyToast.makeText(SendClassDreamActivity.this, "图片上传失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case SendDreamTreeMsg:// 发布梦想数据接口
				mDialog.dismiss();
				RequestBean<String> data = (RequestBean<String>) msg.obj;
				if (data.getCode().equals("200")) {
					// Reports success to the launching activity before closing; on failure the
					// screen stays open with its input so the user can retry.
					setResult(RESULT_OK);
					SendClassDreamActivity.this.finish();
				} else {
					MyToast.makeText(SendClassDreamActivity.this, "发布梦想失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

				}
				break;
			}
			super.handleMessage(msg);
		}

	};

}
