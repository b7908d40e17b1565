/*
 * Shows one school-news article: onCreate reads the article and school ids from the launching
 * Intent, binds the views and posts a details request whose reply fills the title, counters and
 * WebView body. Every server call goes through OkHttpUtils with this activity as the Callback, and
 * onResponse tells replies apart by comparing the request URL with the ServiceHostUtils endpoints.
 * onResponse hands each parsed reply to mHandler as a Message, so the views are updated on the
 * thread that created the handler. Collect, praise and share change the local counters or flags
 * first, then post to the server; success replies can open BonusActivity with a score. mNewsData
 * is the shared state that most handlers read, and it stays null until the details reply arrives.
 */
package com.peldenix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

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
import com.peldenix.teacher.beans.NewsContentBean;
import com.peldenix.teacher.popupwindows.FontChangePopupwindow;
import com.peldenix.teacher.popupwindows.SendCommentPopup;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ShareUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：校联新闻内容详情
 * <p/>
 * 类名:UNewsDetailsActivity
 */
public class UNewsDetailsActivity extends BaseActivity implements
        Callback {
    private WebView webDetailsContent;
    private TextView txtBarDetailsComment, txtNewsDetailsTitle,
            txtNewsDetailsOther;// 评论数量
    private ImageView imgDetailsShare, imgDetailsVideo,
            imgDetailsSelectFont;// 分享按钮
    private ImageButton imgUnionNewsBack;// 返回按钮
    private View layDetailsThumbnail, layNewsDetailsCount;
    private CheckBox cbDetailsCollect;
    /**
     * articleId is sent with every request; it is -1 when the Intent lacks it.
     */
    private int articleId, schoolId;

    private TextView txtNewsDetailsLookCount, txtNewsDetailsAgreeCount, txtNewsDetailsShareCount;
    private RadioButton rbNewsDetailsAgree;

    /**
     * Null until the NewsDetailsMsg reply is handled; the share, collect and praise handlers check
     * it before use.
     */
    private RequestBean<NewsContentBean> mNewsData;
    private FontChangePopupwindow mFontChangePopu;
    /**
     * Values for Message.what, set in onResponse and switched on in mHandler.
     */
    private final int NewsDetailsMsg = 1, SendCommentMsg = 2, CollectMsg = 3,
            DeleteMsg = 4, AgreeMsg = 5, ShareMsg = 6;
    private MyApplication myApp;
    private SendCommentPopup popuComment;
    /**
     * Pixel size requested for the video thumbnail, computed once in bindViews.
     */
    private int mWidth = 0, mHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before getNewsDetailsData, because the reply handler writes to the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unews_details);
        articleId = getIntent().getIntExtra("articleId", -1);
        schoolId = getIntent().getIntExtra("schoolId",0);
        myApp = MyApplication.getApplication();
        bindViews();
        getNewsDetailsData();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's page processing while the activity is not in the foreground;
        // onResume resumes it.
        webDetailsContent.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        webDetailsContent.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Replaces the page with empty content before destroy, so the article and any media in it
        // are unloaded first.
        webDetailsContent.loadData("", "text/html; charset=UTF-8", "UTF-8");
        webDetailsContent.destroy();
        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @SuppressWarnings("deprecation")
    private void bindViews() {
        txtBarDetailsComment = (TextView) findViewById(R.id.txtBarDetailsComment);
        imgDetailsShare = (ImageView) findViewById(R.id.imgDetailsShare);
        imgUnionNewsBack = (ImageButton) findViewById(R.id.imgUnionNewsBack);
        webDetailsContent = (WebView) findViewById(R.id.webDetailsContent);

        txtNewsDetailsTitle = (TextView) findViewById(R.id.txtNewsDetailsTitle);
        txtNewsDetailsOther = (TextView) findViewById(R.id.txtNewsDetailsOther);

        layDetailsThumbnail = findViewById(R.id.layDetailsThumbnail);
        imgDetailsVideo = (ImageView) findViewById(R.id.imgDetailsVideo);
        cbDetailsCollect = (CheckBox) findViewById(R.id.cbDetailsCollect);
        imgDetailsSelectFont = (ImageView) findViewById(R.id.imgDetailsSelectFont);

        layNewsDetailsCount = findViewById(R.id.layNewsDetailsCount);
        txtNewsDetailsLookCount = (TextView) findViewById(R.id.txtNewsDetailsLookCount);
        txtNewsDetailsAgreeCount = (TextView) findViewById(R.id.txtNewsDetailsAgreeCount);
        txtNewsDetailsShareCount = (TextView) findViewById(R.id.txtNewsDetailsShareCount);
        rbNewsDetailsAgree = (RadioButton) findViewById(R.id.rbNewsDetailsAgree);

        webDetailsContent = (WebView) findViewById(R.id.webDetailsContent);
        // JavaScript and plugins are turned on so the server-supplied HTML body can run embedded
        // scripts and players.
        webDetailsContent.getSettings().setJavaScriptEnabled(true);
        webDetailsContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        webDetailsContent.getSettings().setLoadWithOverviewMode(true); // 缩放至合适的屏幕
        webDetailsContent.setWebChromeClient(new WebChromeClient());// 解决视频链接不播放

        // Thumbnail width is the screen width minus 20 dp as converted by MeasureUtil; for
        // example, if 20 dp comes to 60 px on a 1080-px screen, mWidth is 1020.
        mWidth = getResources().getDisplayMetrics().widthPixels - MeasureUtil.dip2px(this, 20.0F);
        mHeight = MeasureUtil.dip2px(this, 160.0F);
        // Collect and praise stay disabled until the details reply arrives, so their listeners
        // cannot fire while mNewsData is still null; mHandler enables them again.
        cbDetailsCollect.setEnabled(false);
        rbNewsDetailsAgree.setEnabled(false);
        initListener();
    }

    private void initListener() {
        imgUnionNewsBack.setOnClickListener(onClick);
        txtBarDetailsComment.setOnClickListener(onClick);
        imgDetailsSelectFont.setOnClickListener(onClick);
        imgDetailsShare.setOnClickListener(onClick);
        imgDetailsVideo.setOnClickListener(onClick);
        cbDetailsCollect.setOnCheckedChangeListener(onChecked);
        rbNewsDetailsAgree.setOnCheckedChangeListener(onChecked);
    }

    /**
     * One click listener for every button, chosen by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgUnionNewsBack:// 返回按钮

                    finish();
                    break;
                case R.id.imgDetailsVideo:// 视频播放按钮
                    // The MIME type comes from the file extension of the video URL, for example
                    // ".../a.mp4" gives "mp4" and then "video/mp4". Without an extension mimeType
                    // is null and the Intent carries only the URI. The button can be seen only
                    // when the article has a non-empty video URL.
                    String extension = MimeTypeMap
                            .getFileExtensionFromUrl(mNewsData.getData()
                                    .getVideoUrl());
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension);
                    Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                    mediaIntent.setDataAndType(
                            Uri.parse(mNewsData.getData().getVideoUrl()),
                            mimeType);
                    // 转跳到系统的播放器播放视频
                    startActivity(mediaIntent);

                    break;
                case R.id.txtBarDetailsComment:// 评论按钮

                    Intent comment = new Intent(UNewsDetailsActivity.this,
                            CommentsActivity.class);
                    // CommentsActivity receives the ids under the keys "articleId" and "schoolid".
                    comment.putExtra("articleId", articleId);
                    comment.putExtra("schoolid",schoolId);
                    startActivity(comment);
                    break;
                case R.id.imgDetailsSelectFont:// 更改字体
                    // The font popup is built once and reused on later clicks.
                    if (mFontChangePopu == null) {
                        mFontChangePopu = new FontChangePopupwindow(
                                UNewsDetailsActivity.this,
                                onFontSelectChangerListener);
                    }

                    mFontChangePopu.showAtLocation(webDetailsContent,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.imgDetailsShare:// 分享内容
                    if (mNewsData != null) {
                        // Share link built from the article id, for example id 5 gives (5 + 130) *
                        // 2 = 270, that is the share host followed by "0/270.html".
                        String url = ServiceHostUtils.getShareHost() +"0/"+ (mNewsData.getData().getId() + 130) * 2 + ".html";
                        ShareUtils utils = new ShareUtils();
                        utils.share(UNewsDetailsActivity.this,
                                mNewsData.getData().getName(),
                                mNewsData.getData().getPic(),
                                mNewsData.getData().getShortContent(), url, shareCallBack);

                    }

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Only a completed share has an effect: the local share count goes up by one at once, then the
     * share is reported to the server.
     */
    private PlatformActionListener shareCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            mNewsData.getData().setShareNum(mNewsData.getData().getShareNum() + 1);
            txtNewsDetailsShareCount.setText(String.valueOf(mNewsData.getData()
                    .getShareNum()));
            shareNewsRequest();
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };
    /**
     * 选择字体改变委托事件
     */
    private FontChangePopupwindow.OnFontSelectChangerListener onFontSelectChangerListener = new FontChangePopupwindow.OnFontSelectChangerListener() {

        @Override
        public void selectorFontSize(int mSelect) {
            // Maps the popup's choice index to a WebView default font size through getTextZoom.
            webDetailsContent.getSettings().setDefaultFontSize(
                    getTextZoom(mSelect));
        }
    };
    /**
     * The collect box and the praise button share this listener; it also fires when the code calls
     * setChecked itself.
     */
    private CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String url = null;// 根据是否选中判别是否是收藏还是取消收藏
            switch (buttonView.getId()) {
                case R.id.cbDetailsCollect:// 收藏新闻
                    if (mNewsData == null)
                        return;
                    // Without a logged-in user the check is undone and the login screen opens, so
                    // collectOrDeleteNews is never reached without user info.
                    if (myApp.getUserInfo() == null) {
                        if (isChecked)
                            buttonView.setChecked(false);
                        startActivity(new Intent(UNewsDetailsActivity.this, LoginActivity.class));
                        return;
                    }
                    // The iscol flag guards against repeat requests: a request goes out only when
                    // the box state differs from the flag, and the flag is changed before the
                    // request is sent. A setChecked that only matches the flag, such as the one
                    // mHandler makes on load, sends nothing.
                    if (isChecked && mNewsData.getData().getIscol() == 0) {
                        url = ServiceHostUtils.getCollectNews();
                        mNewsData.getData().setIscol(1);
                    } else if (!isChecked && mNewsData.getData().getIscol() == 1) {
                        url = ServiceHostUtils.getDeleteCollect();
                        mNewsData.getData().setIscol(0);
                    }
                    if (url != null) {
                        collectOrDeleteNews(url);
                    }
                    break;
                case R.id.rbNewsDetailsAgree:// 赞
                    // Acts only on becoming checked. The count is raised locally before the server
                    // confirms.
                    if (mNewsData != null && isChecked) {
                        mNewsData.getData().setPraiseNum(mNewsData.getData().getPraiseNum() + 1);
                        txtNewsDetailsAgreeCount.setText(mNewsData.getData().getPraiseNum() + "");
                        agreeNews();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Choice 0 to 3 gives 12, 14, 16 or 18; any other value keeps the default of 16.
     */
    private int getTextZoom(int mWebViewZoom) {
        int mResultTextZoom = 16;
        switch (mWebViewZoom) {
            case 0:
                mResultTextZoom = 12;
                break;
            case 1:
                mResultTextZoom = 14;
                break;
            case 2:
                mResultTextZoom = 16;
                break;
            case 3:
                mResultTextZoom = 18;
                break;
        }
        return mResultTextZoom;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NewsDetailsMsg:

                    // The reply is stored here, and from then on the other handlers can use
                    // mNewsData.
                    mNewsData = (RequestBean<NewsContentBean>) msg.obj;
                    txtBarDetailsComment.setText(mNewsData.getCommentCount() + " 评论");
                    // The article HTML is loaded with no base URL, so its links and images must be
                    // absolute to resolve.
                    webDetailsContent.loadDataWithBaseURL(null, mNewsData.getData().getContent(), "text/html", "UTF-8", null);
                    // The image-tap listener is attached only now, after mNewsData is set, because
                    // it reads the image list.
                    webDetailsContent.setOnTouchListener(touchlistener);
                    txtNewsDetailsLookCount.setText(mNewsData.getData().getReadNum() + "");
                    txtNewsDetailsAgreeCount.setText(mNewsData.getData().getPraiseNum() + "");
                    txtNewsDetailsShareCount.setText(mNewsData.getData().getShareNum() + "");
                    txtNewsDetailsTitle.setText(mNewsData.getData().getName());
                    // Shows the school name and the add time formatted by TimeUtils as
                    // "yyyy-MM-dd".
                    txtNewsDetailsOther.setText(mNewsData.getData().getSchoolName() + "     " + TimeUtils.convertDataForTimeMillis("yyyy-MM-dd", mNewsData.getData().getAddtime()));
                    layNewsDetailsCount.setVisibility(View.VISIBLE);
                    // The thumbnail block is shown only for a non-empty video URL; its image is
                    // the article picture, resized to mWidth by mHeight through StringUtils.
                    if (mNewsData.getData().getVideoUrl() != null
                            && !mNewsData.getData().getVideoUrl().equals("")) {
                        layDetailsThumbnail.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(StringUtils.ImageUrlStitched(mNewsData.getData().getPic(), mWidth, mHeight), imgDetailsVideo);
                    } else {
                        layDetailsThumbnail.setVisibility(View.GONE);
                    }

                    cbDetailsCollect.setEnabled(true);
                    rbNewsDetailsAgree.setEnabled(true);
                    // Brings the box in line with the server's flag; because iscol already
                    // matches, the listener sends no request.
                    cbDetailsCollect.setChecked(mNewsData.getData().getIscol() ==1 ? true : false);
                    break;
                case CollectMsg:// 收藏新闻

                    MyToast.makeText(UNewsDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case DeleteMsg:// 删除收藏

                    MyToast.makeText(UNewsDetailsActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                    break;
                case SendCommentMsg:// 发表评论

                    Intent commentBonus = new Intent(UNewsDetailsActivity.this,
                            BonusActivity.class);
                    commentBonus.putExtra("score", 2);
                    startActivity(commentBonus);
                    break;

                case AgreeMsg:// 赞

                    // The praise reply's map may carry "showScore"; when it is missing the score
                    // stays 0. For example {"showScore":3} opens BonusActivity with score 3, while
                    // 0 or a missing key opens nothing.
                    RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) msg.obj;
                    int mScore = 0;
                    mScore = data.getData().get("showScore") == null ?
                            mScore : data.getData().get("showScore");
                    if (mScore > 0) {
                        Intent intent = new Intent(UNewsDetailsActivity.this,
                                BonusActivity.class);
                        intent.putExtra("score", mScore);
                        startActivity(intent);
                    }
                    break;
                case ShareMsg:// 分享

                    Intent shareBonus = new Intent(UNewsDetailsActivity.this,
                            BonusActivity.class);
                    shareBonus.putExtra("score", 1);
                    startActivity(shareBonus);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获得新闻详情
     */
    private void getNewsDetailsData() {
        // When no user is logged in, appuserId is sent as an empty string.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleId", String.valueOf(articleId))
                .add("appuserId",
                        myApp.getUserInfo() == null ? "" : myApp.getUserInfo()
                                .getId()).build();
        OkHttpUtils.simplePost(ServiceHostUtils.getNewsContent(), requestBody, this);
    }

    /**
     * 收藏或取消收藏新闻
     */
    private void collectOrDeleteNews(String url) {

        // Needs a logged-in user; the only caller passes the login check in onChecked first.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserId", myApp.getUserInfo().getId()).add("articleId",
                        String.valueOf(articleId)).build();

        OkHttpUtils.simplePost(url, requestBody, this);
    }

    private void agreeNews() {
        // The praise and share endpoints take lowercase field names ("articleid", "appuserid"),
        // unlike the details request.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleid", String.valueOf(articleId))
                .add("appuserid",
                        myApp.getUserInfo() == null ? "" : myApp.getUserInfo()
                                .getId()).build();
        OkHttpUtils.simplePost(ServiceHostUtils.getArticlePraise(),
                requestBody, this);
    }

    /**
     * 分享统计
     */
    private void shareNewsRequest() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleid", String.valueOf(articleId))
                .add("appuserid",
                        myApp.getUserInfo() == null ? "" : myApp.getUserInfo()
                                .getId()).build();
        OkHttpUtils.simplePost(ServiceHostUtils.getArticleShare(),
                requestBody, this);
    }

    /**
     * Shows a toast and rolls back a failed collect or uncollect. If the details request fails,
     * mNewsData stays null and collect and agree stay disabled.
     */
    @Override
    public void onFailure(Request request, IOException e) {
        // The URL is read now, while the request is at hand, and compared later inside the posted
        // Runnable to pick which collect change to undo.
        final String httpUrl = request.httpUrl().toString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyToast.makeText(UNewsDetailsActivity.this, "网络连接失败",
                        Toast.LENGTH_SHORT).show();
                // The flag is restored before setChecked, so the listener that setChecked fires
                // finds them equal and sends no new request.
                if (httpUrl.equals(ServiceHostUtils.getCollectNews())) {
                    mNewsData.getData().setIscol(0);
                    cbDetailsCollect.setChecked(false);
                } else if (httpUrl.equals(ServiceHostUtils.getDeleteCollect())) {
                    mNewsData.getData().setIscol(1);
                    cbDetailsCollect.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Replies are matched to requests by exact string equality between the request URL and
        // each ServiceHostUtils endpoint; a URL that matches none is read and then dropped.
        Message msg = null;
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String url = response.request().httpUrl().toString();
            // The body is read into a string once here; it can be consumed only one time.
            String dataValue = response.body().string();


            if (url.equals(ServiceHostUtils.getNewsContent())) {// 获取新闻内容
                msg = new Message();
                Type type = new TypeToken<RequestBean<NewsContentBean>>() {
                }.getType();
                RequestBean<NewsContentBean> data = (RequestBean<NewsContentBean>) gson
                        .fromJson(dataValue, type);
                msg.what = NewsDetailsMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);

            } else if (url.equals(ServiceHostUtils.getAddComment())
                    || url.equals(ServiceHostUtils.getCollectNews())
                    || url.equals(ServiceHostUtils.getDeleteCollect())) {// 评论新闻、收藏、取消收藏
                msg = mHandler.obtainMessage();
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = (RequestBean<String>) gson.fromJson(
                        dataValue, type);

                // The comment, collect and delete replies share one parse; only the message code
                // differs.
                if (url.equals(ServiceHostUtils.getAddComment())) {
                    msg.what = SendCommentMsg;
                } else {
                    msg.what = url.equals(ServiceHostUtils.getCollectNews()) ? CollectMsg
                            : DeleteMsg;
                }
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (url.equals(ServiceHostUtils.getArticlePraise())) {
                msg = mHandler.obtainMessage();
                Type type = new TypeToken<RequestBean<Map<String, Integer>>>() {
                }.getType();
                RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) gson
                        .fromJson(dataValue, type);
                msg.what = AgreeMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (url.equals(ServiceHostUtils.getArticleShare())) {
                // The raw share reply is written to the log before it is parsed.
                Log.d("UNewsDetailsActivity", dataValue);
                msg = mHandler.obtainMessage();
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = (RequestBean<String>) gson.fromJson(
                        dataValue, type);
                msg.what = ShareMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            // A reply with a non-success status is closed without a message, so the views stay as
            // they are.
            response.body().close();
        }
    }

    /**
     * Tells a tap from a scroll on the WebView; a tap on an image opens PhotoDownActivity with the
     * article's image list.
     */
    private View.OnTouchListener touchlistener = new View.OnTouchListener() {
        private float x = 0;
        private float y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are cut to whole pixels before they are stored.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A press counts as a tap only if it moved less than 5 px on each axis between
                    // down and up.
                    if (Math.abs(x - event.getRawX()) < 5 && Math.abs(y - event.getRawY()) < 5) {
                        if (v != null) {
                            if (v instanceof WebView) {
                                // Articles with no image list never open the viewer.
                                if (mNewsData.getData().getImgs() == null)
                                    break;

                                WebView.HitTestResult hitTestResult = ((WebView) v)
                                        .getHitTestResult();
                                // 点击图片时打开图片浏览
                                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                                        || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                                        || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                    Intent intent = new Intent(UNewsDetailsActivity.this,
                                            PhotoDownActivity.class);
                                    intent.putStringArrayListExtra("photos", (ArrayList<String>) mNewsData.getData().getImgs());
                                    // The first image URL contained in the hit result's URL
                                    // becomes "index"; if none matches, no index extra is sent.
                                    for (int i = 0; i < mNewsData.getData().getImgs().size(); i++) {
                                        if (hitTestResult.getExtra().toString()
                                                .contains(mNewsData.getData().getImgs().get(i))) {
                                            intent.putExtra("index", i);
                                            break;
                                        }
                                    }
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the WebView go on handling scrolling and clicks itself.
            return false;
        }
    };

}
