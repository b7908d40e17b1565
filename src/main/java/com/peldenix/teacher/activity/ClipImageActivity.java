/*
 * Loads the picture named by the launching intent's Uri into a zoomable view with a clip frame,
 * both set to the same 20 dp horizontal padding. When the user taps select, the framed area is
 * clipped and compressed to JPEG bytes, then posted as a multipart form with the app's headers and
 * the user's token. The upload's own anonymous callback handles the reply. It returns the server's
 * data as "bitmapUrl" with RESULT_FIRST_USER on a "200" body code and closes with RESULT_CANCELED
 * on any other code. Network and HTTP errors only show a toast and leave the screen open.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.BitmapUtil;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.utils.UriParsePath;
import com.peldenix.teacher.view.ClipImageBorderView;
import com.peldenix.teacher.view.ClipZoomImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 图片截取此处编辑
 */
public class ClipImageActivity extends BaseActivity implements Callback {
	private Button btnCancel;
	private Button btnSelect;
	private ClipZoomImageView imgClip;
	private ClipImageBorderView viewBorder;
	/**
	 * 20 dp converted to pixels for the current screen; at a density of 2.0 this is 40 px.
	 */
	private int mHorizontalPadding = 0;
	String strRingPath;
	MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		application = MyApplication.getApplication();
		imgClip = (ClipZoomImageView) findViewById(R.id.img_clip);
		viewBorder = (ClipImageBorderView) findViewById(R.id.view_border);
		// 计算padding的px
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		// The border view and the image view get the same padding, so the frame the user sees
		// lines up with the area clip() cuts out.
		viewBorder.setHorizontalPadding(mHorizontalPadding);
		imgClip.setHorizontalPadding(mHorizontalPadding);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSelect = (Button) findViewById(R.id.btn_select);
		Uri uri = getIntent().getData();
		// The Uri is resolved to a file path because BitmapUtil reads from a path.
		strRingPath = UriParsePath.getImageAbsolutePath(this, uri);
		Bitmap bitmapTemp;
		try {
			// If loading fails, the error is logged and the screen closes with RESULT_CANCELED.
			bitmapTemp = BitmapUtil.revitionImageSize(strRingPath);
			imgClip.setImageBitmap(bitmapTemp);

		} catch (IOException e1) {
			e1.printStackTrace();
			setResult(RESULT_CANCELED, null);
			finish();
			// Returning here keeps click listeners from being attached to a screen that is already
			// finishing.
			return;
		}
		setListener();
		getData();

	}

	protected void setListener() {
		btnCancel.setOnClickListener(onclick);
		btnSelect.setOnClickListener(onclick);

	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// Cancel returns RESULT_CANCELED. A successful upload returns RESULT_FIRST_USER
				// instead.
				setResult(RESULT_CANCELED, null);
				finish();
				break;
			case R.id.btn_select:

				// clip() returns the part of the image inside the frame, which is compressed at
				// JPEG quality 100 into memory.
				Bitmap bitmap = imgClip.clip();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] datas = baos.toByteArray();
				uploadImage(datas);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used in this class only through post(), so its Runnables run on the main thread where
	 * setResult, finish and toasts belong.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	protected void getData() {

	}

	private void uploadImage(byte[] datas) {
		MultipartBuilder multipartBuilder = new MultipartBuilder()
				.type(MultipartBuilder.FORM);
		// 公共参数
		multipartBuilder.addFormDataPart("appuserid", application
				.getUserInfo().getId());
		// 上传文件参数

		multipartBuilder.addFormDataPart("headimg", application
				.getUserInfo().getId()
				+ ".png",
				RequestBody.create(MediaType.parse("image/png"), datas));
		// The device headers come from static fields on MyApplication, and the token comes from
		// the logged-in user's info.
		Request request = new Request.Builder()
				.url(ServiceHostUtils.getUploadIcon())
				.post(multipartBuilder.build())
				.addHeader("deviceId", MyApplication.deviceId)
				.addHeader("dType", MyApplication.dType)
				.addHeader("version", MyApplication.version)
				.addHeader("safeCode", MyApplication.safeCode)
				.addHeader("softtype", MyApplication.softType)
				.addHeader("token", application.getUserInfo().getToken())
				.build();
	// Each upload builds a new client: it allows 20 s to connect and 30 s each for writing the
	// image and reading the reply.
	OkHttpClient 	okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		Call call = okHttpClient.newCall(request);
		// This anonymous callback receives the upload reply, not the activity's own Callback
		// methods further down.
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				Log.d("ClipImageActivity", "upload reply");
				// For a non-2xx status, the body is closed unread and only a toast is shown, so
				// the user can try again.
				if(!response.isSuccessful()){
					response.body().close();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtil.TextToast(ClipImageActivity.this,
									"图片上传失败,请检查网络连接", Toast.LENGTH_LONG);
						}
					});
					return;
				}
				if(response.isSuccessful()){
					Log.d("ClipImageActivity", "upload reply OK");
					Gson gson = new Gson();
					String url = response.request().httpUrl().toString();
					String strData = response.body().string();
					// Only a reply from the upload endpoint is acted on; any other URL leaves the
					// screen as it is.
					if (url.equals(ServiceHostUtils.getUploadIcon())) {
						// With the raw RequestBean type, Gson fills the data field with a generic
						// value such as a String or a map. toString() then turns it into the text
						// sent back as bitmapUrl.
						Type type = new TypeToken<RequestBean>(){}.getType();
						final RequestBean data = gson.fromJson(strData, type);
						// On body code "200", data.getData() as text is returned under "bitmapUrl"
						// with RESULT_FIRST_USER.
						if (data.getCode().equals("200")) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("bitmapUrl", data.getData().toString());
									setResult(RESULT_FIRST_USER, intent);
									ClipImageActivity.this.finish();
								}
							});
						}else{
							// Any other body code closes the screen with RESULT_CANCELED.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									setResult(RESULT_CANCELED, null);
									ClipImageActivity.this.finish();
								}
							});
						}
					}
				}
				
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure shows the same toast as an HTTP error and keeps the screen
				// open.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtil.TextToast(ClipImageActivity.this,
								"图片上传失败,请检查网络连接", Toast.LENGTH_LONG);
					}
				});
			}
		});
	}

	/**
	 * These two Callback methods have empty bodies; the upload's replies arrive through the
	 * anonymous callback in uploadImage instead.
	 */
	@Override
	public void onFailure(Request request, IOException e) {
	}

	@Override
	public void onResponse(Response response) throws IOException {
	}
}
