/*
 * Shows one article: getData posts its id, plus the user id when logged in, and newsListener fills
 * the title, date line, HTML body, video thumbnail, comment count and collect box from the reply,
 * keeping it in mNewsContent. The collect box sends collect or uncollect requests and keeps iscol
 * in step with itself. The comment button opens CommentPopupwindow for a logged-in user or the
 * login screen with request code 1, and the top bar goes back, opens the comments list or opens
 * the share popup. Font choices map indexes 0 to 3 onto WebView text sizes. Comment and collect
 * replies share listener, which toasts the server message.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.bean.NewsContentBaseBean;
import com.peldenix.teacher.beans.NewsContentBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.ShareUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.CommentPopupwindow;
import com.peldenix.teacher.view.FontSizePopupwindow;
import com.peldenix.teacher.view.SharePopupwindow;
import com.peldenix.teacher.view.TopBar;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻页
 */
public class NewsActivity extends STUBaseActivity implements
		FontSizePopupwindow.OnFontSelectChangerListener,
		Response.ErrorListener, CommentPopupwindow.ICommentCommitListener
{
	/**
	 * Read from the "articleId" extra, and -1 when the intent has none; every request sends it
	 * unchanged.
	 */
	private int articleId;
	private WebView webContent;
	private TextView txtNewsTitle;
	private TextView txtNewsOther;
	private RequestQueue mQueue;
	/**
	 * Null until the first reply that carries data; its iscol value tracks the collect box, 1 for
	 * collected and 0 for not.
	 */
	private NewsContentBean mNewsContent;
	private TopBar barNews;
	private ImageView imgVideo;
	private View layThumbnail;
	private CheckBox cbCollect;
	private Button btnComment;
	private FontSizePopupwindow fontPopup;
	private CommentPopupwindow popuComment;
	private ImageView imgSelectFont;
	private SharePopupwindow sharePopup;

	@Override
	protected void init()
	{
		setContentView(R.layout.activity_news);

		articleId = getIntent().getIntExtra("articleId", -1);

		webContent = (WebView) finder.find(R.id.web_content);
		txtNewsTitle = (TextView) finder.find(R.id.txt_news_title);
		txtNewsOther = (TextView) finder.find(R.id.txt_news_other);
		layThumbnail = finder.find(R.id.lay_thumbnail);
		imgVideo = (ImageView) finder.find(R.id.img_video);
		barNews = (TopBar) finder.find(R.id.bar_news);
		cbCollect = (CheckBox) finder.find(R.id.cb_collect);
		btnComment = (Button) finder.find(R.id.btn_comment);
		imgSelectFont = (ImageView) finder.find(R.id.img_select_font);

	}

	@Override
	protected void setListener()
	{
		// The share popup is given this same listener, so its txt_share item is handled in the
		// switch below.
		barNews.findViewById(R.id.img_bar_back).setOnClickListener(onClickListener);
		barNews.findViewById(R.id.txt_bar_comment).setOnClickListener(onClickListener);
		barNews.findViewById(R.id.img_bar_more).setOnClickListener(onClickListener);
		imgVideo.setOnClickListener(onClickListener);
		btnComment.setOnClickListener(onClickListener);
		imgSelectFont.setOnClickListener(onClickListener);
		cbCollect.setOnCheckedChangeListener(onCheckedChange);
	}

	@Override
	protected void getData()
	{
		mQueue = myApplication.getRequestQueue();
		Map<String, String> map = new HashMap<String, String>();
		map.put("articleId", String.valueOf(articleId));
		// After a login, getData runs again, and this time the user id is included in the request.
		if (myApplication.getUserInfo() != null)
		{
			map.put("appuserId", String.valueOf(myApplication.getUserInfo().getId()));
		}
		FastJsonRequest<NewsContentBaseBean> newsRequest = new FastJsonRequest<NewsContentBaseBean>(
				Request.Method.POST, ServiceUrlUtil.getNewsContent(), NewsContentBaseBean.class, map,
				newsListener, this);
		mQueue.add(newsRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the login screen opened from the comment button, and a successful
		// login reloads the article.
		switch (requestCode)
		{
		case 1:
			if (resultCode == RESULT_OK)
			{
				// 登录返回刷新
				getData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Also fires when code calls setChecked, and the iscol check stops that from sending a
	 * request: a reply with iscol 1 checks the box, the listener sees isChecked with iscol already
	 * 1, and nothing is sent.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Without a logged-in user or loaded content the box still changes, but no request is
			// sent and iscol stays as it was.
			if (myApplication.getUserInfo() != null && mNewsContent != null)
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("appuserId", myApplication.getUserInfo().getId());
				params.put("articleId", String.valueOf(articleId));
				if (isChecked)
				{
					if (mNewsContent.getIscol() == 0)
					{
						// iscol is set before the request is queued, and collectError undoes this
						// change if the request fails.
						mNewsContent.setIscol(1);
						FastJsonRequest<StringResultBean> collectRequest = new FastJsonRequest<StringResultBean>(
								Request.Method.POST, ServiceUrlUtil.getCollectNews(), StringResultBean.class,
								params, listener, collectError);
						myApplication.getRequestQueue().add(collectRequest);
					}
				}
				else
				{
					if (mNewsContent.getIscol() == 1)
					{
						mNewsContent.setIscol(0);
						FastJsonRequest<StringResultBean> delCollectNews = new FastJsonRequest<StringResultBean>(
								Request.Method.POST, ServiceUrlUtil.getDeleteCollect(), StringResultBean.class,
								params, listener, collectError);
						myApplication.getRequestQueue().add(delCollectNews);
					}
				}
			}
		}
	};

	/**
	 * A failed collect or uncollect request sets iscol back first, so resetting the box sends no
	 * request, and is then told as any failed request is.
	 */
	private Response.ErrorListener collectError = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Example: a failed uncollect left iscol at 0; it flips back to 1, the box is checked
			// again, and the change listener finds iscol already 1.
			mNewsContent.setIscol(mNewsContent.getIscol() == 1 ? 0 : 1);
			cbCollect.setChecked(mNewsContent.getIscol() == 1);
			NewsActivity.this.onErrorResponse(error);
		}
	};

	/**
	 * Fills the page from the response, and mNewsContent is set here. A reply without data is
	 * ignored. The thumbnail shows only for a non-empty video URL, and its image comes from getPic.
	 */
	private Response.Listener<NewsContentBaseBean> newsListener = new Response.Listener<NewsContentBaseBean>()
	{
		@Override
		public void onResponse(NewsContentBaseBean response)
		{
			if (response.getData() == null)
			{
				return;
			}
			// The comment count comes from the reply wrapper and is only shown when data is
			// present.
			barNews.setCommentText(response.getCommentCount()
					+ getResources().getString(R.string.str_comment));
			mNewsContent = response.getData();
			// The body is loaded as an HTML string from the reply rather than fetched by URL.
			webContent.loadDataWithBaseURL("", mNewsContent.getContent(), "text/html", "utf-8", "");
			txtNewsTitle.setText(mNewsContent.getName());
			// The school name and the add time as yyyy-MM-dd are separated by five spaces.
			txtNewsOther.setText(mNewsContent.getSchoolName() + "     "
					+ TimeUtils.convertDataForTimeMillis("yyyy-MM-dd", mNewsContent.getAddtime()));
			if (mNewsContent.getVideoUrl() == null || mNewsContent.getVideoUrl().equals(""))
			{
				layThumbnail.setVisibility(View.GONE);
			}
			else
			{
				layThumbnail.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(mNewsContent.getPic(), imgVideo);
			}
			cbCollect.setChecked(mNewsContent.getIscol() == 1);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.img_bar_back:
				finish();
				break;
			case R.id.txt_bar_comment:
				// The comments screen needs isAllowComment from the content, so the click does
				// nothing until the article has loaded.
				if (mNewsContent == null)
				{
					break;
				}
				Intent intent = new Intent(NewsActivity.this, CommentsActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("isAllowComment", mNewsContent.getIsAllowComment());
				// CommentsActivity posts its comments with this school, the one SendComment sends
				if (myApplication.getUserInfo() != null && !StringUtils.isEmpty(myApplication.getUserInfo().getDefaultSchoolId()))
					intent.putExtra("schoolid", Integer.parseInt(myApplication.getUserInfo().getDefaultSchoolId()));
				NewsActivity.this.startActivity(intent);
				break;
			case R.id.img_bar_more:
				if (sharePopup == null)
				{
					sharePopup = new SharePopupwindow(NewsActivity.this);
					sharePopup.setShareListener(onClickListener);
				}
				// The popup opens below the more icon, shifted by -10 on both axes.
				sharePopup.showAsDropDown(barNews.findViewById(R.id.img_bar_more), -10, -10);
				break;
			case R.id.txt_share:
				if (sharePopup != null && sharePopup.isShowing())
				{
					sharePopup.dismiss();
				}
				if (mNewsContent != null)
				{
					// Example: an article id of 5 gives (5 + 130) * 2 = 270, so the shared link is
					// the share URL followed by "0/270.html".
					String shareUrl = ServiceUrlUtil.getShareUrl() + 0 + "/"
							+ (mNewsContent.getId() + 130) * 2 + ".html";
					ShareUtils shareUtils = new ShareUtils();
					shareUtils.share(NewsActivity.this, mNewsContent.getName(),
							mNewsContent.getPic(), mNewsContent.getShortContent(), shareUrl);
				}
				break;
			case R.id.img_video:
				// The MIME type is looked up from the URL's file extension; when the extension is
				// unknown it is null, and the intent carries only the URI.
				String extension = MimeTypeMap.getFileExtensionFromUrl(mNewsContent.getVideoUrl());
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
				mediaIntent.setDataAndType(Uri.parse(mNewsContent.getVideoUrl()), mimeType);
				startActivity(mediaIntent);
				break;
			case R.id.btn_comment:
				if (mNewsContent == null)
				{
					break;
				}
				// Only an isAllowComment value of 1 opens the input; any other value shows the
				// not-allowed toast.
				if (mNewsContent.getIsAllowComment() == 1)
				{
					if (myApplication.getUserInfo() != null)
					{
						if (popuComment == null)
						{
							popuComment = new CommentPopupwindow(NewsActivity.this, NewsActivity.this);
						}
						popuComment.showAtLocation((View) findViewById(R.id.ly_main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						// The keyboard is toggled 20 ms after the popup is shown.
						openKeyboard(new Handler(), 20);
					}
					else
					{
						// Request code 1 matches onActivityResult, which reloads the article after
						// a successful login.
						NewsActivity.this.startActivityForResult(new Intent(mContext,
								LoginActivity.class), 1);
					}
				}
				else
				{
					ToastUtil.TextToast(mContext, mContext.getResources().getString(R.string.str_allow_comment), Toast.LENGTH_LONG);
				}
				break;
			case R.id.img_select_font:
				if (fontPopup == null)
				{
					fontPopup = new FontSizePopupwindow(NewsActivity.this, NewsActivity.this);
				}
				// The popup is preselected with the size read back from the WebView, so it shows
				// the current choice.
				fontPopup.initSelectFont(getFontSize());
				fontPopup.showAtLocation((View) findViewById(R.id.ly_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
		}
	};

	private void openKeyboard(Handler mHandler, int delayMillis)
	{
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				// This toggles the soft keyboard, so it opens only when the keyboard is closed at
				// that moment.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, delayMillis);
	}

	@Override
	public void selectorFontSize(int size)
	{
		webContent.getSettings().setTextSize(getTextZoom(size));
	}

	/**
	 * Values outside 0 to 3 keep NORMAL, and LARGEST is never chosen here.
	 */
	private WebSettings.TextSize getTextZoom(int size)
	{
		WebSettings.TextSize zoom = WebSettings.TextSize.NORMAL;
		switch (size)
		{
		case 0:
			zoom = WebSettings.TextSize.SMALLEST;
			break;
		case 1:
			zoom = WebSettings.TextSize.SMALLER;
			break;
		case 2:
			zoom = WebSettings.TextSize.NORMAL;
			break;
		case 3:
			zoom = WebSettings.TextSize.LARGER;
			break;
		}
		return zoom;
	}

	private int getFontSize()
	{
		WebSettings.TextSize zoom = webContent.getSettings().getTextSize();
		// This is the inverse of getTextZoom, except that any size other than the first three,
		// LARGEST included, reads back as 3.
		return zoom == WebSettings.TextSize.SMALLEST ? 0
				: (zoom == WebSettings.TextSize.SMALLER ? 1
						: (zoom == WebSettings.TextSize.NORMAL ? 2 : 3));
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// Every failed request that reaches here shows the same network-error toast, including
		// collect failures forwarded by collectError.
		ToastUtil.TextToast(mContext, "网络异常", Toast.LENGTH_SHORT);
	}

	@Override
	public void SendComment(String strComment)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserid", String.valueOf(myApplication.getUserInfo().getId()));
		params.put("articleid", String.valueOf(articleId));
		params.put("content", strComment);
		// A default school id of "0" leaves schoolid out of the request.
		if (!myApplication.getUserInfo().getDefaultSchoolId().equals("0"))
		{
			params.put("schoolid", myApplication.getUserInfo().getDefaultSchoolId());
		}
		FastJsonRequest<StringResultBean> addCommentRequest = new FastJsonRequest<StringResultBean>(
				Request.Method.POST, ServiceUrlUtil.getPostComment(), StringResultBean.class, params,
				listener, this);

		myApplication.getRequestQueue().add(addCommentRequest);
	}
	/**
	 * Shared by the collect, uncollect and comment requests; each shows the server's msg text as a
	 * toast.
	 */
	private Response.Listener<StringResultBean> listener = new Response.Listener<StringResultBean>(){

		@Override
		public void onResponse(StringResultBean response)
		{
			Toast.makeText(NewsActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
		}
		
	};
}
