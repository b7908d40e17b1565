/*
 * Shows one article's photo gallery in a swipeable pager, with a title and text panel, like,
 * collect, comment, share, original-image download and save-to-device actions. Every request is an
 * OkHttp form POST with this activity as the callback; onResponse tells requests apart by
 * comparing the request URL with the ServiceHostUtils URLs, parses the JSON with Gson and hands
 * the result to mHandler, which applies it on the main thread. mData stays null until the gallery
 * request is answered, so like and collect start disabled and the comment and share buttons ignore
 * taps until then. Collect state is kept twice, in mData's iscol and in the checkbox, and the
 * listener, onFailure and handler keep the two matched.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.PhotoFragmentAdapter;
import com.peldenix.teacher.beans.PhotoInfoBean;
import com.peldenix.teacher.fragments.PhotoFragment;
import com.peldenix.teacher.popupwindows.SavePhotoPopupwindow;
import com.peldenix.teacher.popupwindows.SendCommentPopup;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.AnimationUtil;
import com.peldenix.teacher.utils.BitmapUtils;
import com.peldenix.teacher.utils.KeyboardUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ShareUtils;
import com.peldenix.teacher.view.MyToast;
import com.peldenix.teacher.view.PhotoViewPager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Besides its own views, it is the click listener for both popups, which are built with this as
 * their listener, and the single OkHttp callback for every request it sends.
 */
public class SPhotoDetailsActivity extends BaseActivity implements
		View.OnClickListener, com.squareup.okhttp.Callback {

	/**
	 * Defaults to -1 when the intent has no articleId extra, and is sent as given in every request
	 * and in the share URL.
	 */
	private int articleId;
	private int schoolId;
	private MyApplication myApp;
	private SavePhotoPopupwindow mSavePhotoPopu;

	/**
	 * Null until NewsDetailsMsg is handled; the listeners below read it without checking.
	 */
	private RequestListBean<PhotoInfoBean> mData;
	private PhotoViewPager vpPhotoView;
	private View layPhotoInfo;
	private View layPhotoBar;
	private View layPhotoComment;
	private View layPhotoDown;

	private TextView txtPhotoInfoTitle;
	private TextView txtPhotoInfoIndex;
	private TextView txtPhotoInfoContext;
	private View layPhotoInfoCount;
	private TextView txtPhotoInfoSource;
	private TextView txtPhotoInfoAgreeCount;
	private TextView txtPhotoInfoLookCount;
	private TextView txtPhotoInfoShareCount;
	private TextView txtDownIndex;
	private TextView txtDownNewsPhoto;// 下载原图按钮
	private TextView txtBarTitle;// 标题
	private TextView txtBarComment;// 评论
	private TextView txtRawNewsPhoto;// 原图
	private ImageView imgBarBack;// 返回按钮
	private ImageView imgBarShare;// 分享按钮
	private ImageView imgCloseLoadNews;// 取消下载原图

	private SendCommentPopup mSendCommentPopu;
	private Button btnPhotoComment;// 评论按钮
	private RadioButton rbPhotoAgree;// 赞按钮
	private CheckBox cbPhotoCollect;// 收藏按钮
	private ProgressBar proLoadPhotoNews;
	private PhotoFragmentAdapter mPhotoFragmentAdapter;

	/**
	 * Message codes chosen in onResponse from the request URL and switched on in mHandler.
	 */
	private final int NewsDetailsMsg = 0x1;
	private final int SendCommentMsg = 0x2;
	private final int CollectMsg = 0x3;
	private final int DeleteMsg = 0x4;
	private final int AgreeMsg = 0x5;
	private final int ShareMsg = 0x6;

	/**
	 * Flipped on each photo tap; true means the bars and info panel are hidden and the download
	 * strip is shown.
	 */
	private boolean isShowDown = false;
	/**
	 * One slot per photo, filled from a background thread as sizes arrive; a null slot means the
	 * size is not known yet and the label shows no size.
	 */
	private String[] photoFileSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sphoto_details);
		this.articleId = this.getIntent().getIntExtra("articleId", -1);
		this.schoolId = getIntent().getIntExtra("schoolId", 0);
		myApp = MyApplication.getApplication();
		vpPhotoView = (PhotoViewPager) findViewById(R.id.vpPhotoView);
		layPhotoInfo = findViewById(R.id.layPhotoInfo);
		layPhotoBar = findViewById(R.id.layPhotoBar);
		layPhotoComment = findViewById(R.id.layPhotoComment);
		layPhotoDown = findViewById(R.id.layPhotoDown);

		txtPhotoInfoTitle = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoTitle);
		txtPhotoInfoIndex = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoIndex);
		txtPhotoInfoContext = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoContext);
		txtPhotoInfoContext.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		layPhotoInfoCount = layPhotoInfo.findViewById(R.id.layPhotoInfoCount);

		txtPhotoInfoSource = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoSource);
		txtPhotoInfoAgreeCount = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoAgreeCount);
		txtPhotoInfoLookCount = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoLookCount);
		txtPhotoInfoShareCount = (TextView) layPhotoInfo
				.findViewById(R.id.txtPhotoInfoShareCount);

		txtBarTitle = (TextView) layPhotoBar.findViewById(R.id.txtBarTitle);
		txtBarTitle.setText("图集");

		txtBarComment = (TextView) layPhotoBar.findViewById(R.id.txtBarComment);

		txtDownIndex = (TextView) findViewById(R.id.txtDownIndex);
		txtDownNewsPhoto = (TextView) findViewById(R.id.txtDownNewsPhoto);
		txtRawNewsPhoto = (TextView) findViewById(R.id.txtRawNewsPhoto);
		imgBarBack = (ImageView) layPhotoBar.findViewById(R.id.imgBarBack);
		imgBarShare = (ImageView) layPhotoBar.findViewById(R.id.imgBarShare);
		imgCloseLoadNews = (ImageView) findViewById(R.id.imgCloseLoadNews);
		btnPhotoComment = (Button) findViewById(R.id.btnPhotoComment);
		rbPhotoAgree = (RadioButton) findViewById(R.id.rbPhotoAgree);
		cbPhotoCollect = (CheckBox) findViewById(R.id.cbPhotoCollect);
		proLoadPhotoNews = (ProgressBar) findViewById(R.id.proLoadPhotoNews);

		// The download strip starts hidden and appears only after a photo tap.
		layPhotoDown.setVisibility(View.GONE);
		// Like and collect read mData, so they wait for the photo data.
		rbPhotoAgree.setEnabled(false);
		cbPhotoCollect.setEnabled(false);

		initListener();
		// The answer arrives asynchronously and is applied in mHandler under NewsDetailsMsg.
		getPhotoData();

	}

	private void initListener() {
		imgBarBack.setOnClickListener(this);
		txtBarComment.setOnClickListener(this);
		txtDownNewsPhoto.setOnClickListener(this);
		imgCloseLoadNews.setOnClickListener(this);
		imgBarShare.setOnClickListener(this);
		vpPhotoView.setOnPageChangeListener(onPageChangeListener);
		btnPhotoComment.setOnClickListener(this);
		rbPhotoAgree.setOnCheckedChangeListener(onCheckedChangeListener);
		cbPhotoCollect.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnPhotoComment:

			// Taps before the gallery data arrives do nothing.
			if (mData != null) {
				// Comments are allowed only when the flag equals exactly 1.
				if (mData.getIsAllowComment() != 1) {
					MyToast.makeText(this, "新闻评论已关闭", Toast.LENGTH_SHORT).show();
					return;
				}

				// A logged-out user is sent to the login screen and the popup is not shown.
				if (myApp.getUserInfo() == null) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					// The popup is built once and reused; its send and cancel buttons come back to
					// this method as txtSendComment and txtCancelSendComment.
					if (mSendCommentPopu == null) {
						mSendCommentPopu = new SendCommentPopup(this, this);
					}
					mSendCommentPopu.showAtLocation(layPhotoBar, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					KeyboardUtils.openKeyboard(this, mHandler, 20);
				}
			}
			break;

		case R.id.txtDownNewsPhoto:// 下载原图
			// Progress is reset to 0 before the bar and the cancel icon replace the button;
			// mOnDownLoadImageListener then moves the bar and hides it again.
			mPhotoFragmentAdapter.getCurrentFragment().loadRawImage();
			proLoadPhotoNews.setProgress(0);
			txtDownNewsPhoto.setVisibility(View.INVISIBLE);
			proLoadPhotoNews.setVisibility(View.VISIBLE);
			imgCloseLoadNews.setVisibility(View.VISIBLE);
			break;
		case R.id.imgCloseLoadNews:// 取消下载原图
			// Puts the strip back to its state before the download started.
			mPhotoFragmentAdapter.getCurrentFragment().stopLoadRawImage();
			txtDownNewsPhoto.setVisibility(View.VISIBLE);
			proLoadPhotoNews.setVisibility(View.GONE);
			imgCloseLoadNews.setVisibility(View.GONE);
			break;
		case R.id.imgBarBack:
			finish();
			break;
		case R.id.txtBarComment:
			Intent comment = new Intent(this, CommentsActivity.class);
			comment.putExtra("articleId", articleId);
			comment.putExtra("schoolid", this.schoolId);
			startActivity(comment);
			break;
		case R.id.imgBarShare:
			if (mData != null) {
				// The first photo's name, picture and short text stand for the whole article in
				// the share.
				PhotoInfoBean infoBean = mData.getData().get(0);
				if (infoBean != null) {
					// For example, articleId 5 gives (5 + 130) * 2 = 270, so the URL is the share
					// host followed by "1/270.html".
					String url = ServiceHostUtils.getShareHost() + "1/"
							+ ((articleId + 130) * 2) + ".html";
					// On success shareCallBack raises the local share count and reports the share
					// to the server.
					new ShareUtils().share(this, infoBean.getName(),
							infoBean.getPic(), infoBean.getShortContent(), url,
							shareCallBack);
				}
			}
			break;
		case R.id.txtCancelSendComment:
			mSendCommentPopu.dismiss();
			break;
		case R.id.txtSendComment:

			// The comment text is taken from the popup here, before the popup is dismissed on the
			// next step.
			sendComment();

			mSendCommentPopu.dismiss();
			break;
		// Comes from the save popup opened by the savePhoto callback.
		case R.id.btnSavePhoto:
			savePhotoViewBitmap();
			break;
		default:
			break;
		}
	}

	/**
	 * 新闻评论
	 */
	private void sendComment() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", myApp.getUserInfo().getId())
				.add("articleid", String.valueOf(articleId))
				.add("content", mSendCommentPopu.getSendCommentValue())
				.add("schoolid", String.valueOf(schoolId)).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getAddComment(), requestBody,
				this);
	}

	/**
	 * 收藏或取消收藏
	 */
	private void collectOrDeleteNews(String strUrl) {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserId", myApp.getUserInfo().getId())
				.add("articleId", String.valueOf(articleId)).build();
		OkHttpUtils.simplePost(strUrl, requestBody, this);
	}

	/**
	 * 新闻赞
	 */
	private void agreeNews() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("articleid", String.valueOf(articleId))
				.add("appuserid",
						myApp.getUserInfo() == null ? "" : myApp.getUserInfo()
								.getId()).build();

		OkHttpUtils.simplePost(ServiceHostUtils.getArticlePraise(),
				requestBody, this);
	}

	/**
	 * 分享新闻
	 */
	private void shareNewsRequest() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("articleid", String.valueOf(articleId))
				.add("appuserid",
						myApp.getUserInfo() == null ? "" : myApp.getUserInfo()
								.getId()).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getArticleShare(), requestBody,
				this);
	}

	/**
	 * Set by the fragment's savePhoto callback and read when the popup's save button is tapped.
	 */
	private ImageView imgSave;

	/**
	 * Does nothing if the view, its drawable or the bitmap is missing; the popup is dismissed only
	 * after a save is handed to BitmapUtils.
	 */
	private void savePhotoViewBitmap() {
		if (imgSave != null) {
			BitmapDrawable bd = ((BitmapDrawable) imgSave.getDrawable());
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null) {
					BitmapUtils.savePhoto(bitmap, this);
					mSavePhotoPopu.dismiss();
				}
			}
		}
	}

	/**
	 * 获取图集数据
	 */
	private void getPhotoData() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("articleId", String.valueOf(articleId))
				.add("appuserId", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId()).build();

		OkHttpUtils.simplePost(ServiceHostUtils.getPhotoNews(), requestBody,
				this);
	}

	/**
	 * OkHttp calls this off the main thread, so all UI work is posted to mHandler.
	 */
	@Override
	public void onFailure(Request request, IOException e) {
		final String httpUrl = request.httpUrl().toString();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(SPhotoDetailsActivity.this, "网络连接失败",
						Toast.LENGTH_SHORT).show();
				// Only collect and delete failures are rolled back. Setting the checkbox fires
				// onCheckedChanged, but iscol already matches the new state, so neither collect
				// branch runs and no new request is sent.
				if (httpUrl.equals(ServiceHostUtils.getCollectNews())) {
					mData.setIscol(0);
					cbPhotoCollect.setChecked(false);
				} else if (httpUrl.equals(ServiceHostUtils.getDeleteCollect())) {
					mData.setIscol(1);
					cbPhotoCollect.setChecked(true);
				}
			}
		});
	}

	/**
	 * Runs on an OkHttp thread: parsing happens here and the UI work goes through mHandler. Failed
	 * HTTP statuses only close the body, and a successful answer for an unlisted URL sends no
	 * message.
	 */
	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			// The message comes from the handler's pool and already targets mHandler.
			Message msg = mHandler.obtainMessage();
			String httpUrl = response.request().httpUrl().toString();
			// string() reads the whole body, so the body is read once and passed to Gson.
			String dataValue = response.body().string();
			if (httpUrl.equals(ServiceHostUtils.getPhotoNews())) {
				// The anonymous TypeToken subclass keeps the generic type so Gson can build the
				// nested beans.
				Type type = new TypeToken<RequestListBean<PhotoInfoBean>>() {
				}.getType();
				RequestListBean<PhotoInfoBean> data = gson.fromJson(dataValue,
						type);
				msg.what = NewsDetailsMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else if (httpUrl.equals(ServiceHostUtils.getAddComment())
					|| httpUrl.equals(ServiceHostUtils.getCollectNews())
					|| httpUrl.equals(ServiceHostUtils.getDeleteCollect())) {
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();
				RequestBean<String> data = gson.fromJson(dataValue, type);
				if (httpUrl.equals(ServiceHostUtils.getAddComment())) {
					msg.what = SendCommentMsg;
				} else {
					// Among these three URLs, the collect URL means CollectMsg and the only one
					// left is the delete URL.
					msg.what = httpUrl
							.equals(ServiceHostUtils.getCollectNews()) ? CollectMsg
							: DeleteMsg;
				}
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
			// 点赞请求
			else if (httpUrl.equals(ServiceHostUtils.getArticlePraise())) {
				// The like answer's data is a map; mHandler reads its showScore entry.
				Type type = new TypeToken<RequestBean<Map<String, Integer>>>() {
				}.getType();
				RequestBean<Map<String, Integer>> data = gson.fromJson(
						dataValue, type);
				msg.what = AgreeMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
			// 分享请求
			else if (httpUrl.equals(ServiceHostUtils.getArticleShare())) {
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();
				RequestBean<String> data = gson.fromJson(dataValue, type);
				msg.what = ShareMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		} else {
			response.body().close();
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and does all UI updates from network answers.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NewsDetailsMsg:
				mData = (RequestListBean<PhotoInfoBean>) msg.obj;
				// The adapter builds one PhotoFragment per photo and passes on the tap and
				// download listeners defined below.
				mPhotoFragmentAdapter = new PhotoFragmentAdapter(
						getSupportFragmentManager(), mData.getData(),
						mOnPhotoTapListener, mOnDownLoadImageListener);
				vpPhotoView.setAdapter(mPhotoFragmentAdapter);
				// Sized to the photo count before the size thread starts, so
				// serviceFileSizeListener can write any index.
				photoFileSize = new String[mData.getData().size()];
				// Size lookups are network calls, so they run on a new thread; each result comes
				// back through serviceFileSizeListener.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							OkHttpUtils.getServiceFileSize(mData.getData(),
									serviceFileSizeListener);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();

				txtBarComment.setText(mData.getCommentCount() + " 评论");

				txtPhotoInfoLookCount.setText("" + mData.getReadNum());
				txtPhotoInfoAgreeCount.setText("" + mData.getPraiseNum());
				txtPhotoInfoShareCount.setText("" + mData.getShareNum());
				// The pager starts on the first page, so both counters read "1/N", e.g. "1/8" for
				// eight photos.
				txtPhotoInfoIndex.setText(String.valueOf(1) + "/"
						+ mData.getData().size());
				txtDownIndex.setText(String.valueOf(1) + "/"
						+ mData.getData().size());
				txtPhotoInfoSource.setText("来源:" + mData.getAuthor());
				txtPhotoInfoTitle.setText(mData.getData().get(0).getName());
				txtPhotoInfoContext.setText(mData.getData().get(0)
						.getShortContent());
				layPhotoInfo.setVisibility(View.VISIBLE);

				// Checking the box fires onCheckedChanged; for a logged-in user iscol already
				// matches, so the listener returns without sending a request.
				cbPhotoCollect.setChecked(mData.getIscol() == 1);
				cbPhotoCollect.setEnabled(true);
				rbPhotoAgree.setEnabled(true);
				break;
			// A successful comment always opens BonusActivity with a score of 2, whatever the
			// answer's data holds.
			case SendCommentMsg:
				Intent comment = new Intent(SPhotoDetailsActivity.this,
						BonusActivity.class);
				comment.putExtra("score", 2);
				startActivity(comment);
				break;
			case DeleteMsg:
				MyToast.makeText(SPhotoDetailsActivity.this, "取消收藏",
						Toast.LENGTH_SHORT).show();
				break;
			case CollectMsg:
				MyToast.makeText(SPhotoDetailsActivity.this, "收藏成功",
						Toast.LENGTH_SHORT).show();
				break;
			case AgreeMsg:
				RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) msg.obj;
				// A missing showScore counts as 0; for example {"showScore":3} opens BonusActivity
				// with 3, while 0 opens nothing.
				int score = data.getData().get("showScore") == null ? 0 : data
						.getData().get("showScore");
				if (score > 0) {
					Intent agree = new Intent(SPhotoDetailsActivity.this,
							BonusActivity.class);
					agree.putExtra("score", score);
					startActivity(agree);
				}
				break;
			case ShareMsg:
				Intent share = new Intent(SPhotoDetailsActivity.this,
						BonusActivity.class);
				// A reported share always opens BonusActivity with a score of 1.
				share.putExtra("score", 1);
				startActivity(share);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Keeps both counters, the title and the text in step with the page; for example position 2 of
	 * 8 shows "3/8".
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			txtPhotoInfoIndex.setText(String.valueOf(position + 1) + "/"
					+ mData.getData().size());
			txtDownIndex.setText(String.valueOf(position + 1) + "/"
					+ mData.getData().size());
			txtPhotoInfoTitle.setText(mData.getData().get(position).getName());
			txtPhotoInfoContext.setText(mData.getData().get(position)
					.getShortContent());
			// Shows the plain label while the size for this page is still null, and adds the size
			// in brackets once it is known.
			txtDownNewsPhoto.setText(photoFileSize[vpPhotoView.getCurrentItem()] == null ? "查看原图"
					: "查看原图 (" + photoFileSize[vpPhotoView.getCurrentItem()] + ")");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	/**
	 * Shared by the like button and the collect checkbox, which are told apart by view id.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			switch (buttonView.getId()) {
			case R.id.rbPhotoAgree:
				// Liking acts only on check: the count rises locally before the server answers,
				// and unchecking sends nothing.
				if (isCheck) {
					mData.setPraiseNum(mData.getPraiseNum() + 1);
					txtPhotoInfoAgreeCount.setText("" + mData.getPraiseNum());
					agreeNews();
				}
				break;
			case R.id.cbPhotoCollect:
				// A logged-out user gets the check reverted and is sent to the login screen, with
				// no request.
				if (myApp.getUserInfo() == null) {
					if (isCheck) {
						buttonView.setChecked(false);
					}
					startActivity(new Intent(SPhotoDetailsActivity.this, LoginActivity.class));
					return;
				}

				String strUrl;
				// 执行收藏操作
				if (isCheck && mData.getIscol() == 0) {
					mData.setIscol(1);
					strUrl = ServiceHostUtils.getCollectNews();
				} else if (!isCheck && mData.getIscol() == 1) {
					mData.setIscol(0);
					strUrl = ServiceHostUtils.getDeleteCollect();
				} else
					return;

				collectOrDeleteNews(strUrl);

				break;
			default:
				break;
			}

		}

	};
	/**
	 * Only a completed share acts; errors and cancels change nothing.
	 */
	private PlatformActionListener shareCallBack = new PlatformActionListener() {
		@Override
		public void onComplete(Platform shareInfo, int index,
				HashMap<String, Object> strHashMap) {
			// The count is raised locally first, then shareNewsRequest reports the share and leads
			// to ShareMsg.
			mData.setShareNum(mData.getShareNum() + 1);
			txtPhotoInfoShareCount.setText(String.valueOf(mData.getShareNum()));
			shareNewsRequest();
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {

		}

		@Override
		public void onCancel(Platform platform, int action) {

		}
	};

	/**
	 * Each tap switches between full chrome (bar, info and comment panels) and the download strip
	 * alone, sliding each view toward or away from its edge.
	 */
	private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			isShowDown = !isShowDown;
			if (isShowDown) {
				layPhotoComment.setVisibility(View.GONE);
				layPhotoComment.setAnimation(AnimationUtil.moveToViewBottom());
				layPhotoInfo.setVisibility(View.GONE);
				layPhotoInfo.setAnimation(AnimationUtil.moveToViewBottom());
				layPhotoBar.setVisibility(View.GONE);
				layPhotoBar.setAnimation(AnimationUtil.moveToViewTop());

				layPhotoDown.setVisibility(View.VISIBLE);
				layPhotoDown.setAnimation(AnimationUtil.moveToViewLocation());

			} else {
				layPhotoDown.setVisibility(View.GONE);
				layPhotoDown.setAnimation(AnimationUtil.moveToViewBottom());

				layPhotoComment.setVisibility(View.VISIBLE);
				layPhotoComment.setAnimation(AnimationUtil.moveToViewLocation());
				layPhotoInfo.setVisibility(View.VISIBLE);
				layPhotoInfo.setAnimation(AnimationUtil.moveToViewLocation());
				layPhotoBar.setVisibility(View.VISIBLE);
				layPhotoBar.setAnimation(AnimationUtil
						.topMoveToViewLocation());
			}
		}
	};

	/**
	 * Receives download progress, existing-file checks and save requests from the current
	 * PhotoFragment.
	 */
	private PhotoFragment.OnDownLoadImageListener mOnDownLoadImageListener = new PhotoFragment.OnDownLoadImageListener() {
		@Override
		public void downLoadSize(int progress, int maxSize) {

			// Progress is turned into a whole percent, e.g. 512 of 2048 gives 0.25 and 25; at
			// exactly 100 the bar and cancel icon are hidden and the original-image label is
			// shown.
			double d = ((double) progress / maxSize);
			int per = ((int) (d * 100));
			proLoadPhotoNews.setProgress(per);
			if (per == 100) {
				proLoadPhotoNews.setVisibility(View.GONE);
				imgCloseLoadNews.setVisibility(View.GONE);
				txtDownNewsPhoto.setVisibility(View.INVISIBLE);
				txtRawNewsPhoto.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void isExistFile(boolean isExistFile) {
			// An image already on disk shows the original-image label at once; otherwise the
			// download button is offered.
			if (isExistFile) {
				proLoadPhotoNews.setVisibility(View.GONE);
				imgCloseLoadNews.setVisibility(View.GONE);
				txtDownNewsPhoto.setVisibility(View.INVISIBLE);
				txtRawNewsPhoto.setVisibility(View.VISIBLE);
			} else {
				proLoadPhotoNews.setVisibility(View.GONE);
				imgCloseLoadNews.setVisibility(View.GONE);
				txtDownNewsPhoto.setVisibility(View.VISIBLE);
				txtRawNewsPhoto.setVisibility(View.GONE);
			}
		}

		@Override
		public void savePhoto(ImageView imgNews) {
			// The view is stored for savePhotoViewBitmap, which runs when the popup's save button
			// reaches onClick.
			imgSave = imgNews;
			if (mSavePhotoPopu == null) {
				mSavePhotoPopu = new SavePhotoPopupwindow(
						SPhotoDetailsActivity.this, SPhotoDetailsActivity.this);
			}
			mSavePhotoPopu.showAtLocation(vpPhotoView, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	/**
	 * Called from the size thread, once per looked-up photo, with the byte count for that photo's
	 * URL.
	 */
	private OkHttpUtils.ServiceFileSizeListener serviceFileSizeListener = new OkHttpUtils.ServiceFileSizeListener() {
		@Override
		public void result(String url, int size) {
			for (int i = 0; i < mData.getData().size(); i++) {
				// Every photo whose picture URL equals the given URL gets the size, so duplicate
				// URLs share one value.
				if (mData.getData().get(i).getPic().equals(url)) {
					DecimalFormat df = new DecimalFormat("#0.00");
					// Bytes are divided by 1024 × 1024 and shown with two decimals, e.g. 1572864
					// becomes "1.50MB".
					photoFileSize[i] = df.format((double) size / 1048576)
							+ "MB";
					// Only a size for the page on screen needs an immediate label change; other
					// pages pick theirs up in onPageSelected.
					if (i == vpPhotoView.getCurrentItem()) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The current page is read again when the runnable runs, because
								// the user may have swiped since the post.
								String fileSize = photoFileSize[vpPhotoView.getCurrentItem()];
								txtDownNewsPhoto.setText(fileSize != null ? "查看原图 (" + fileSize + ")" : "查看原图");
							}
						});
					}
				}
			}
		}
	};

}
