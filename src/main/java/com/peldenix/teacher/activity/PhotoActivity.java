/*
 * Shows a photo article as a swipeable gallery: getData posts the article id (plus the user id
 * when logged in), and photoListener fills the pager, page counter, caption and collect box from
 * the reply. photosData holds that reply and is read by the collect toggle, the comment button,
 * sharing and page changes, and most of these do nothing until it arrives. The collect checkbox
 * and the comment popup send POST requests, and listener shows their replies as toasts. A long
 * press on a photo offers to save the current page's bitmap as a PNG and report it to the media
 * scanner. Commenting needs a logged-in user: the login screen is opened with request code 1, and
 * a successful return reloads the article.
 */
package com.peldenix.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.PhotoAdapter;
import com.peldenix.teacher.bean.PhotoInfoBaseBean;
import com.peldenix.teacher.beans.PhotoInfoBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.CaptureUtil;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.ShareUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.CommentPopupwindow;
import com.peldenix.teacher.view.SavePhotoPopupwindow;
import com.peldenix.teacher.view.SharePopupwindow;
import com.peldenix.teacher.view.TopBar;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片新闻
 */
public class PhotoActivity extends STUBaseActivity implements PhotoAdapter.OnPhotoLongClick,Response.ErrorListener
		,CommentPopupwindow.ICommentCommitListener{
	
	private ViewPager 			vpPhotos;
	private TopBar 				barPhoto;
	private Button 				btnPhotoComment;
	private TextView 			txtPhotoTitle;
	private TextView 			txtPhotoIndex;
	private TextView 			txtPhotoContext;
	private CheckBox 			cbPhotoCollect;
	private PhotoAdapter 		mAdapter;
	private SharePopupwindow 	mSharePopupwindow;
	private CommentPopupwindow 	mCommentPopupwindow;
	private SavePhotoPopupwindow mSavePopupwindow;
	private RequestQueue 		mQueue;
	
	/**
	 * Last article reply; it stays null until photoListener accepts one, and the null checks below
	 * depend on that.
	 */
	private PhotoInfoBaseBean 	photosData;
	/**
	 * Holds -1 when the intent had no articleId, which stops getData from sending anything.
	 */
	private int 				articleId;									//文章ID （新闻Id）
	
	/**
	 * Runs for user taps and also for the setChecked calls in photoListener and collectError.
	 * Because iscol is compared first, those programmatic calls already match iscol and send
	 * nothing.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Without a logged-in user or a loaded article the box still toggles on screen, but no
			// request goes out.
			if (myApplication.getUserInfo() == null || photosData == null) {
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("appuserId", myApplication.getUserInfo().getId());
			params.put("articleId", String.valueOf(articleId));
			if (isChecked) {
				// iscol is flipped before the request goes out, and collectError restores it if the
				// request fails.
				if (photosData.getIscol() == 0) {
					photosData.setIscol(1);
					String url = ServiceUrlUtil.getCollectNews();
					FastJsonRequest<StringResultBean> postRequest = new FastJsonRequest<StringResultBean>(
							Request.Method.POST, url, StringResultBean.class,
							params, listener, collectError);
					myApplication.getRequestQueue().add(postRequest);
				}
			}else {
				if (photosData.getIscol() == 1) {
					photosData.setIscol(0);
					String url = ServiceUrlUtil.getDeleteCollect();
					FastJsonRequest<StringResultBean> delCollectNews = new FastJsonRequest<StringResultBean>(
							Request.Method.POST, url, StringResultBean.class,
							params, listener, collectError);
					myApplication.getRequestQueue().add(delCollectNews);
				}
			}
			
		}
	};
	/**
	 * Reverses the flip made before sending by inverting iscol back and setting the box to match.
	 * That setChecked call re-enters onCheckedChange, which finds iscol already equal and sends
	 * nothing.
	 */
	private Response.ErrorListener collectError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			photosData.setIscol(photosData.getIscol() == 1 ? 0 : 1);
			cbPhotoCollect.setChecked(photosData.getIscol() == 1);
			PhotoActivity.this.onErrorResponse(error);
		}
	};
	/**
	 * Expects at least one photo in data, because index 0 supplies the first title and text. A
	 * reply without data is ignored.
	 */
	private Response.Listener<PhotoInfoBaseBean> photoListener = new Response.Listener<PhotoInfoBaseBean>() {

		@Override
		public void onResponse(PhotoInfoBaseBean response) {
			if (response.getData() == null) {
				return;
			}
			barPhoto.setCommentText(String.valueOf(response.getCommentCount()) + getResources().getString(R.string.str_comment));
			photosData = response;
			mAdapter = new PhotoAdapter(PhotoActivity.this, photosData.getData(), PhotoActivity.this);
			vpPhotos.setAdapter(mAdapter);
			// The counter starts at page 1 of the list size, so five photos show "1/5";
			// onPageSelected keeps it current after that.
			txtPhotoIndex.setText(String.valueOf(1) + "/" + photosData.getData().size());
			txtPhotoTitle.setText(photosData.getData().get(0).getName());
			txtPhotoContext.setText(photosData.getData().get(0).getShortContent());
			// Setting the box here fires onCheckedChange, which sends nothing because iscol was
			// just taken from this same reply.
			cbPhotoCollect.setChecked(response.getIscol() == 1);
		}
	};
	
	/**
	 * Shared by the top bar buttons, the comment button and the share popup. The popup is given
	 * this same listener, so txt_share clicks come back here.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo_comment: 					//发布评论
				if (photosData == null) {
					break;
				}
				// An isAllowComment of 1 allows comments; any other value only shows a toast.
				if (photosData.getIsAllowComment() == 1) {
					if (myApplication.getUserInfo() == null) {
						// onActivityResult matches request code 1 and reloads the article after
						// login.
						startActivityForResult(new Intent(mContext, LoginActivity.class), 1);
						return;
					}
					
					// The popup is built once and reused, and it returns the typed text through
					// SendComment.
					if (mCommentPopupwindow == null) {
						mCommentPopupwindow = new CommentPopupwindow(PhotoActivity.this, PhotoActivity.this);
					}
					mCommentPopupwindow.showAtLocation((View) findViewById(R.id.ly_photo_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
					// The keyboard toggle is posted 50 ms later so that the popup is already
					// showing.
					openKeyboard(new Handler(), 50);
				}else {
					ToastUtil.TextToast(mContext, mContext.getResources().getString(R.string.str_allow_comment), Toast.LENGTH_LONG);
				}
				break;
			case R.id.img_bar_back:							//返回
				PhotoActivity.this.finish();
				break;
			case R.id.txt_bar_comment:						//评论列表
				if (photosData == null) {
					break;
				}
				Intent i = new Intent(PhotoActivity.this, CommentsActivity.class);
				i.putExtra("articleId", articleId);
				i.putExtra("isAllowComment", photosData.getIsAllowComment());
				// CommentsActivity posts its comments with this school, the one SendComment sends
				if (myApplication.getUserInfo() != null && !StringUtils.isEmpty(myApplication.getUserInfo().getDefaultSchoolId()))
					i.putExtra("schoolid", Integer.parseInt(myApplication.getUserInfo().getDefaultSchoolId()));
				startActivity(i);
				break;
			case R.id.txt_share:							//分享
				// When the click came from the share menu, the menu is closed first.
				if (mSharePopupwindow != null && mSharePopupwindow.isShowing()) {
					mSharePopupwindow.dismiss();
				}
				if (photosData != null && photosData.getData() != null) {
					// Sharing always uses the first photo's name, picture and text, whatever page
					// is showing.
					PhotoInfoBean infoBean = photosData.getData().get(0);
					if (infoBean != null) {
						// The page number is derived from the article id: articleId 20 gives (20 +
						// 130) * 2 = 300, so the URL ends in 1/300.html.
						String url = ServiceUrlUtil.getShareUrl() + "1/" + ((articleId + 130) * 2) + ".html";
						ShareUtils shareUtils = new ShareUtils();
						shareUtils.share(PhotoActivity.this, 
								infoBean.getName(), 
								infoBean.getPic(), 
								infoBean.getShortContent(), 
								url);
					}
				}
				
				break;
			case R.id.img_bar_more:							//更多（分享菜单）
				if (mSharePopupwindow == null) {
					mSharePopupwindow = new SharePopupwindow(PhotoActivity.this);
					mSharePopupwindow.setShareListener(onclick);
				}
				mSharePopupwindow.showAsDropDown(barPhoto.findViewById(R.id.img_bar_more), -10, -10);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Shared reply handler for collect, uncollect and comment posts; it only toasts the server
	 * message.
	 */
	private Response.Listener<StringResultBean> listener = new Response.Listener<StringResultBean>() {

		@Override
		public void onResponse(StringResultBean response) {
			Toast.makeText(PhotoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_photo_news);
		vpPhotos = (ViewPager) finder.find(R.id.vp_photos);
		barPhoto = (TopBar) finder.find(R.id.bar_photo);
		btnPhotoComment = (Button) finder.find(R.id.btn_photo_comment);
		txtPhotoTitle = (TextView) finder.find(R.id.txt_photo_title);
		txtPhotoIndex = (TextView) finder.find(R.id.txt_photo_index);
		txtPhotoContext = (TextView) finder.find(R.id.txt_photo_context);
		cbPhotoCollect = (CheckBox) finder.find(R.id.cb_photo_collect);
		
		txtPhotoContext.setMovementMethod(ScrollingMovementMethod.getInstance());
		articleId = getIntent().getIntExtra("articleId", -1);
	}

	@Override
	protected void setListener() {
		barPhoto.setTitle(getResources().getString(R.string.str_photos));
		barPhoto.findViewById(R.id.img_bar_more).setOnClickListener(onclick);
		barPhoto.findViewById(R.id.img_bar_back).setOnClickListener(onclick);
		barPhoto.findViewById(R.id.txt_bar_comment).setOnClickListener(onclick);
		btnPhotoComment.setOnClickListener(onclick);
		cbPhotoCollect.setOnCheckedChangeListener(onCheckedChange);
		// Keeps the counter and caption on the selected page, so position 2 of 5 shows "3/5". It
		// reads photosData, which photoListener sets before it gives the pager an adapter.
		vpPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				txtPhotoIndex.setText(String.valueOf(position+1) + "/" + photosData.getData().size());
				txtPhotoTitle.setText(photosData.getData().get(position).getName());
				txtPhotoContext.setText(photosData.getData().get(position).getShortContent());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

	}

	@Override
	protected void getData() {
		// Without a valid id no request is sent and the screen stays empty.
		if (articleId >= 0) {
			mQueue = myApplication.getRequestQueue();
			Map<String, String> map = new HashMap<String, String>();
			map.put("articleId", String.valueOf(articleId));
			// appuserId is added only for a logged-in user.
			if (myApplication.getUserInfo() != null) {
				map.put("appuserId", String.valueOf(myApplication.getUserInfo().getId()));
			}
			FastJsonRequest<PhotoInfoBaseBean> photoRequest = new FastJsonRequest<PhotoInfoBaseBean>(
					Request.Method.POST, ServiceUrlUtil.getPhotoNews(),
					PhotoInfoBaseBean.class, map, photoListener, this);
			mQueue.add(photoRequest);
		}
	}

	/**
	 * PhotoAdapter calls this on a long press. The save popup is created once, and its save button
	 * dismisses it before saving.
	 */
	@Override
	public void onLongClick() {
		if (mSavePopupwindow == null) {
			mSavePopupwindow = new SavePhotoPopupwindow(this);
			mSavePopupwindow.setOnSaveClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSavePopupwindow.dismiss();
					savePhoto();
				}
			});
		}
		mSavePopupwindow.showAtLocation((View) findViewById(R.id.ly_photo_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void savePhoto(){
		// Finds the current page's view by a tag equal to its position, so each page must carry
		// its Integer index as tag. If no view matches, nothing is saved.
		View childView = vpPhotos.findViewWithTag(vpPhotos.getCurrentItem());
		if (childView != null) {
			ImageView view = (ImageView) childView.findViewById(R.id.img_photo);
			BitmapDrawable bd= (BitmapDrawable)view.getDrawable();
			if (bd != null) {
				Bitmap bitmap= bd.getBitmap();
				if (bitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();  
					// The bitmap is encoded as PNG in memory first, then written in one call to
					// the file CaptureUtil supplies.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);  
					byte[] byteArray = stream.toByteArray(); 
					File file=CaptureUtil.getOutputMediaFile();
					FileOutputStream fos = null;
					try {
						fos= new FileOutputStream(file);	//打开文件输出流 
						fos.write(byteArray, 0, byteArray.length);	//将图片得数据写入流中 
						fos.flush();
						fos.close();// 关闭流
						// The scan broadcast lets the gallery list the new file.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！，记得要传你更新的file哦
					} catch (FileNotFoundException e) {
						e.printStackTrace();  
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Handles errors from the article load and the comment post; collectError also ends here
		// after restoring the box.
		ToastUtil.TextToast(mContext, "网络异常", Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Reloads so the article is fetched again, now with the logged-in user's
				// appuserId.
				getData();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 打开软键盘
	 * @param mHandler
	 * @param delay
	 */
	private void openKeyboard(Handler mHandler, int delay) {
		// Runs on the given handler after delay milliseconds. toggleSoftInput switches the
		// keyboard's state, which opens it when it is hidden.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, delay);
	}
	
	/**
	 * CommentPopupwindow calls this with the typed text; the comment button opens that popup only
	 * when a user is logged in.
	 */
	@Override
	public void SendComment(String strComment) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserid", String.valueOf(myApplication.getUserInfo().getId()));
		params.put("articleid", String.valueOf(articleId));
		params.put("content", strComment);
		
		// A default school id of "0" leaves schoolid out of the post.
		if (!myApplication.getUserInfo().getDefaultSchoolId().equals("0")) {
			params.put("schoolid", myApplication.getUserInfo().getDefaultSchoolId());
		}
		FastJsonRequest<StringResultBean> addCommentRequest = new FastJsonRequest<StringResultBean>(
				Request.Method.POST, ServiceUrlUtil.getPostComment(),
				StringResultBean.class, params, listener, this);
		myApplication.getRequestQueue().add(addCommentRequest);
	}
}
