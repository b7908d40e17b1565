/*
 * Shows one news item from the "data" intent extra so the user can approve it under a chosen
 * category or reject it. When "isMySend" is true, the buttons are hidden and the item's current
 * state is shown instead. onCreate fills the views, then getData requests the school's category
 * list. The activity is also the OkHttp Callback for both requests, and onResponse tells them
 * apart by comparing the request URL with each endpoint. Approving opens a category popup whose
 * confirm view reuses the same click listener. Each review reply that comes back successful ends
 * the screen with RESULT_OK and the news id.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.ExamineNewsPictureAdapter;
import com.peldenix.teacher.beans.ExamineNewsBean;
import com.peldenix.teacher.beans.NewsCategoryBean;
import com.peldenix.teacher.popupwindows.SelectCategoryPopupwindow;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;

/**
 *审核新闻
 * */
public class ExamineNewsActivity extends BaseActivity implements Callback{

	
	private TopBar barExamineNews;
	private TextView txtExamineNewsTitle,txtExamineNewsOther,txtExamineNewsStatus;
	private TextView txtExamineNewsTime;
	private WebView webExamineNewsContext;
	private Button btnNewsAgree,btnNewsRefusal;
	//审核，分类选择弹出框
	private SelectCategoryPopupwindow mSelectCategory;
	/**
	 * Category list from the first response. It stays null until that reply arrives and is only
	 * read when the popup is first built.
	 */
	private ArrayList<NewsCategoryBean> newsCategoryList;
	
	//新闻对象。
	private ExamineNewsBean mData;
	
	private GridView gdvExamineNews;
	private ExamineNewsPictureAdapter picAdapter;
	private String[] strExamineStatusArray;
	
	private View layExamineView;
	private View layExamineVideo;
	private ImageView imgExamineVideo;
	
	//自己发布的
	private boolean isMySend = false;
	/**
	 * Created on the main thread along with the activity, so Runnables posted to it from network
	 * callbacks run where views may be touched.
	 */
	private Handler mHandler=new Handler();
	
	MyApplication myApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApplication.getApplication();
		setContentView(R.layout.activity_examine_news);
		
		// Everything below reads mData, so the starting intent must carry this serializable extra.
		mData = (ExamineNewsBean) getIntent().getSerializableExtra("data");
		isMySend = getIntent().getBooleanExtra("isMySend", false);
		
		barExamineNews = (TopBar) findViewById(R.id.bar_examine_news);
		barExamineNews.setTitle(getResources().getString(R.string.str_auditing_news));
		barExamineNews.setCommentVisibility(View.GONE);
		barExamineNews.setMoreVisibility(View.GONE);
		txtExamineNewsTitle = (TextView) findViewById(R.id.txt_examine_news_title);
		txtExamineNewsTitle.setText(mData.getName());
		
		txtExamineNewsOther = (TextView) findViewById(R.id.txt_examine_news_other);
		txtExamineNewsOther.setText(mData.getAuthor());
		
		txtExamineNewsTime = (TextView) findViewById(R.id.txt_examine_news_time);
		txtExamineNewsTime.setText(TimeUtils.convertDataForTimeMillis("MM-dd HH:mm", mData.getAddtime()));
		
		webExamineNewsContext = (WebView) findViewById(R.id.web_examine_news_context);
		
		webExamineNewsContext.getSettings().setJavaScriptEnabled(false);  
		//自适应屏幕  
		webExamineNewsContext.getSettings().setPluginState(WebSettings.PluginState.ON);
		webExamineNewsContext.getSettings().setLoadWithOverviewMode(true);
		//设置WebChromeClient
		webExamineNewsContext.setWebChromeClient(new WebChromeClient());
		webExamineNewsContext.loadDataWithBaseURL(null, mData.getContent(), "text/html", "UTF-8", null);
		
		btnNewsAgree = (Button) findViewById(R.id.btn_news_agree);
		btnNewsRefusal = (Button) findViewById(R.id.btn_news_refusal);
		
		gdvExamineNews = (GridView) findViewById(R.id.gdv_examine_news);		
		
		layExamineView = findViewById(R.id.lay_examine_view);
		
		txtExamineNewsStatus = (TextView) findViewById(R.id.txt_examine_news_status);
		
		layExamineVideo = findViewById(R.id.lay_examine_video);
		imgExamineVideo = (ImageView) findViewById(R.id.img_examine_video);
		
		
		// Indexed by state minus one, so the order of the array entries must follow the numeric
		// state values.
		strExamineStatusArray = getResources().getStringArray(R.array.examine_status_array);
		
		if(isMySend){
			//自己发布的，不能审核。
			layExamineView.setVisibility(View.GONE);	
			txtExamineNewsStatus.setVisibility(View.VISIBLE);
			// State is 1-based here: state 2 reads element 1 and state 1 reads element 0. A state
			// outside 1..array length would throw.
			txtExamineNewsStatus.setText(strExamineStatusArray[mData.getState()-1]);
			if(mData.getState() == 2){
				txtExamineNewsStatus.setTextColor(getResources().getColor(R.color.gray_6));
			}else{
				txtExamineNewsStatus.setTextColor(getResources().getColor(R.color.gray_4));
			}
		}
		
		picAdapter = new ExamineNewsPictureAdapter(this, mData.getPicinfo());
		gdvExamineNews.setAdapter(picAdapter);
		
		// The video row stays hidden unless a video URL is present, and its thumbnail is loaded
		// from getPic rather than the video URL.
		if(!StringUtils.isEmpty(mData.getVideoUrl())){
			layExamineVideo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mData.getPic(), imgExamineVideo);
		}
		
		// Runs 200 ms later on the main thread. It resizes the grid from its children and then
		// refreshes the adapter.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				MeasureUtil.setListViewHeightBasedOnChildren(gdvExamineNews);
				picAdapter.notifyDataSetChanged();
			}
		}, 200);
		
		setListener();
		getData();
	}
	
	protected void setListener() {
		barExamineNews.findViewById(R.id.img_bar_back).setOnClickListener(onclick);
		btnNewsAgree.setOnClickListener(onclick);
		btnNewsRefusal.setOnClickListener(onclick);
		
		imgExamineVideo.setOnClickListener(onclick);
		
		gdvExamineNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Collects every picture URL so the viewer gets the whole set and opens it at the
				// tapped position.
				ArrayList<String> photos = new ArrayList<String>();
						for(int i=0;i<mData.getPicinfo().size();i++){
							photos.add(mData.getPicinfo().get(i).getPic());
						}
						Intent i=new Intent(ExamineNewsActivity.this,PhotoDownActivity.class);
						i.putStringArrayListExtra("photos", photos);
						i.putExtra("index", position);
						startActivity(i);
			}
		});
	}

	protected void getData() {

		RequestBody requestBody = new FormEncodingBuilder()
			.add("schoolId", String.valueOf(mData.getSchoolId()))
			.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getSchoolCategory(),requestBody, this);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_bar_back:
				setResult(RESULT_CANCELED,null);
				finish();
				break;
			case R.id.btn_news_agree:
				// Built lazily on the first approval. If categories haven't arrived yet it is
				// built with a null list, and onResponse later pushes the list into it.
				if(mSelectCategory == null){
					mSelectCategory = new SelectCategoryPopupwindow(ExamineNewsActivity.this, newsCategoryList, onclick);
				}
				mSelectCategory.showAtLocation(barExamineNews, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0 , 0);
				break;
			case R.id.btn_news_refusal:
				// A rejection sends an empty category id with status "3".
				examineNews("", "3");
				break;
			case R.id.img_examine_video:
				// The MIME type comes only from the URL's file extension. For an extension
				// MimeTypeMap doesn't know, the type is null and the intent carries just the URI.
				String extension = MimeTypeMap.getFileExtensionFromUrl(mData.getVideoUrl());
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(mData.getVideoUrl()), mimeType);
				startActivity(intent);
				break;
			// This id belongs to the popup's confirm view, which reaches this case because the
			// popup was given this same listener.
			case R.id.txt_confirm_category:
				if(mSelectCategory.getSelectCategory() != null){
					// Approval sends the selected category's id with status "1". The popup closes
					// only after the request has been sent.
					examineNews(mSelectCategory.getSelectCategory().getId()+"", "1");
					mSelectCategory.dismiss();
				}else{
					ToastUtil.TextToast(ExamineNewsActivity.this, "\u8bf7\u9009\u62e9\u680f\u76ee", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the review decision along with the logged-in user's id and the article and school ids.
	 * The reply is handled in onResponse by its URL.
	 */
	private void examineNews(String categoryId,String status){
		RequestBody requestBody = new FormEncodingBuilder()
			.add("appuserid", myApp.getUserInfo().getId())
			.add("articleid", mData.getId()+"")
			.add("catalogid", categoryId)
			.add("status", status)
			.add("schoolid", mData.getSchoolId()+"")
			.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getExamArticle(),requestBody, this);
	};
	
	@Override
	public void onFailure(Request request, IOException e) {
		// Moves the toast onto the main thread through mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.TextToast(ExamineNewsActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if(response.isSuccessful()){
			final Gson gson = new Gson();
			// The request URL as a string must equal the endpoint string exactly for either branch
			// below to run.
			String strUrl = response.request().httpUrl().toString();
			// The body can be read only once, so it is kept here before the branches parse it.
			final String strData = response.body().string();
			
			if(strUrl.equals(ServiceHostUtils.getSchoolCategory())){
				
				final RequestListBean<NewsCategoryBean> data = gson.fromJson(strData,new TypeToken<RequestListBean<NewsCategoryBean>>() {}.getType());
				if (data.getCode().equals("200")) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// If the popup already exists, its list is updated directly, because
							// assigning the field would no longer reach it.
							if(mSelectCategory != null){
								mSelectCategory.setmNewsCategoryList(data.getData());
							}else{
								newsCategoryList = data.getData();
							}
						}
					});
				}
			}
			
			// Any successful HTTP reply to the review request finishes the screen, without parsing
			// the body's code.
			if(strUrl.equals(ServiceHostUtils.getExamArticle())){
				
				//审核完成，返回新闻id
				Intent intent = new Intent();
				intent.putExtra("newsId", mData.getId());
				setResult(RESULT_OK,intent);
				finish();
				
				
			}
			
			
		}else{
			// Only the body is released here, so after an HTTP error the screen stays open with no
			// message.
			response.body().close();
		}
		
	}
	
}
