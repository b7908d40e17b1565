/*
 * Shows one news article fetched from the server by the articleId in the launching intent, and
 * lets the user like, collect, comment on and share it. Each request goes through
 * OkHttpUtils.simplePost with this activity as the callback. onResponse runs off the main thread:
 * it parses the body according to which endpoint URL it came from and posts a Message whose what
 * code tells mHandler on the main thread how to update the views. mNewsData holds the parsed
 * article and is shared by the handler, the click and check listeners, the share callback and the
 * touch listener; it stays null until the details reply is handled, so several of them check it
 * first.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.peldenix.teacher.utils.KeyboardUtils;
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
 * 新闻详情
 */
public class SNewsDetailsActivity extends BaseActivity implements Callback, View.OnClickListener {

    /**
     * Title bar view. initListener and the handler find its back, comment-count and share children
     * inside it, and both popups are shown anchored to it.
     */
    private View barNews;
    private View layNewsCount;
    private View layThumbnail;
    private ImageView imgVideo;
    private ImageView imgSelectFont;
    private FontChangePopupwindow mFontChangePopu;
    private TextView txtNewsTitle;
    private TextView txtNewsOther;
    private TextView txtNewsLookCount;
    private TextView txtNewsAgreeCount;
    private TextView txtNewsShareCount;
    private Button btnComment;
    private CheckBox cbCollect;
    private RadioButton rbNewsAgree;
    private WebView webContent;
    private SendCommentPopup sendCommentPopup;
    /**
     * Parsed details reply; null until NewsDetailsMsg is handled. After that it is edited in place
     * as the like, share and collect state changes, so the counts on screen come from it and not
     * from a fresh fetch.
     */
    private RequestBean<NewsContentBean> mNewsData;
    private MyApplication myApp;
    /**
     * Holds -1 when the intent has no articleId extra; the value is still sent to the server
     * unchanged.
     */
    private int articleId;
    /**
     * Defaults to 0; sent with new comments and passed on to CommentsActivity under the key
     * "schoolid".
     */
    private int schoolId;
    /**
     * Size requested for the video thumbnail through StringUtils.ImageUrlStitched; both values are
     * set in onCreate before any reply can arrive.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * what codes passed from onResponse to mHandler; handleMessage switches on them, so each must
     * stay distinct.
     */
    private final int NewsDetailsMsg = 1;
    private final int SendCommentMsg = 2;
    private final int CollectMsg = 3;
    private final int DeleteMsg = 4;
    private final int AgreeMsg = 5;
    private final int ShareMsg = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snews_details);
        // A missing extra gives -1, which is sent to the server in every request as is.
        articleId = getIntent().getIntExtra("articleId", -1);
        schoolId = getIntent().getIntExtra("schoolId", 0);
        barNews = findViewById(R.id.barNews);
        layNewsCount = findViewById(R.id.layNewsCount);
        layThumbnail = findViewById(R.id.layThumbnail);
        imgVideo = (ImageView) findViewById(R.id.imgVideo);
        imgSelectFont = (ImageView) findViewById(R.id.imgSelectFont);
        txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtNewsOther = (TextView) findViewById(R.id.txtNewsOther);
        txtNewsLookCount = (TextView) findViewById(R.id.txtNewsLookCount);
        txtNewsAgreeCount = (TextView) findViewById(R.id.txtNewsAgreeCount);
        txtNewsShareCount = (TextView) findViewById(R.id.txtNewsShareCount);
        btnComment = (Button) findViewById(R.id.btnComment);
        cbCollect = (CheckBox) findViewById(R.id.cbCollect);
        rbNewsAgree = (RadioButton) findViewById(R.id.rbNewsAgree);
        webContent = (WebView) findViewById(R.id.webContent);
        webContent.getSettings().setJavaScriptEnabled(true);//可用JS
        //开启插件支持
        webContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //按概览模式加载页面
        webContent.getSettings().setLoadWithOverviewMode(true);
        //视频播放
        webContent.setWebChromeClient(new WebChromeClient());
        // Thumbnail width is the screen width less a 20 dp margin converted by MeasureUtil.dip2px;
        // the height is a fixed 160 dp converted the same way.
        mWidth = getResources().getDisplayMetrics().widthPixels - MeasureUtil.dip2px(this, 20);
        mHeight = MeasureUtil.dip2px(this, 160);
        myApp = MyApplication.getApplication();
        // Disabled until the details reply is handled, so the user cannot toggle them before
        // mNewsData exists and iscol is known.
        cbCollect.setEnabled(false);
        rbNewsAgree.setEnabled(false);
        // Listeners are attached before the fetch, so the handler's setChecked on cbCollect later
        // goes through onCheckedChangeListener.
        initListener();
        getNewsDetailsData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity's pause to the WebView so the embedded page's media and timers are
        // paused while the activity is hidden.
        webContent.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes what onPause suspended in the WebView.
        webContent.onResume();
    }

    @Override
    protected void onDestroy() {
        //清空WebView内容
        webContent.loadData("", "text/html; charset=UTF-8", "UTF-8");
        // Destroyed before super.onDestroy; nothing may touch webContent after this.
        webContent.destroy();
        super.onDestroy();
    }

    /**
     * Click targets all route to onClick and are told apart by view id. Both check controls share
     * one listener that also branches on id.
     */
    private void initListener() {
        barNews.findViewById(R.id.imgBarBack).setOnClickListener(this);
        barNews.findViewById(R.id.txtBarComment).setOnClickListener(this);
        barNews.findViewById(R.id.imgBarShare).setOnClickListener(this);
        imgVideo.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        imgSelectFont.setOnClickListener(this);
        cbCollect.setOnCheckedChangeListener(onCheckedChangeListener);
        rbNewsAgree.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * A user who is not logged in sends an empty appuserId, so the details still load; the reply's
     * iscol then decides the collect box.
     */
    private void getNewsDetailsData() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleId", String.valueOf(articleId))
                .add("appuserId", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId())
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getNewsContent(), requestBody, this);
    }

    /**
     * Reached only from the popup's send button, which is shown only after btnComment has checked
     * that a user is logged in, so getUserInfo is expected to be non-null.
     */
    private void sendComment() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("articleid", String.valueOf(articleId))
                .add("content", sendCommentPopup.getSendCommentValue())
                .add("schoolid", String.valueOf(schoolId))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getAddComment(), requestBody, this);
    }

    /**
     * strUrl picks the collect or delete-collect endpoint; onResponse and onFailure later tell the
     * two apart by comparing the request URL with the same ServiceHostUtils values.
     */
    private void collectOrDeleteNews(String strUrl) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserId", myApp.getUserInfo().getId())
                .add("articleId", String.valueOf(articleId))
                .build();
        OkHttpUtils.simplePost(strUrl, requestBody, this);
    }

    /**
     * Sent after the like count has already been raised on screen; the reply is used only for the
     * bonus score.
     */
    private void agreeNews() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleid", String.valueOf(articleId))
                .add("appuserid", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId())
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getArticlePraise(), requestBody, this);
    }

    /**
     * Called from shareCallBack after a share completes, to record the share on the server.
     */
    private void shareNewsRequest() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleid", String.valueOf(articleId))
                .add("appuserid", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId())
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getArticleShare(), requestBody, this);
    }

    /**
     * Called off the main thread, so the toast and view changes are posted to mHandler.
     */
    @Override
    public void onFailure(Request request, IOException e) {
        // Matching below is exact string equality, so the request URL must equal the
        // ServiceHostUtils value character for character.
        final String httpUrl = request.httpUrl().toString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyToast.makeText(SNewsDetailsActivity.this, "网络连接失败",
                        Toast.LENGTH_SHORT).show();
                // Undoes the iscol flip made before sending. For a failed collect, iscol goes back
                // to 0 before setChecked(false), so the check listener finds the state matching
                // and sends nothing.
                if (httpUrl.equals(ServiceHostUtils.getCollectNews())) {
                    mNewsData.getData().setIscol(0);
                    cbCollect.setChecked(false);
                } else if (httpUrl.equals(ServiceHostUtils.getDeleteCollect())) {
                    mNewsData.getData().setIscol(1);
                    cbCollect.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Unsuccessful statuses (body closed), and URLs not matched below, are dropped without any
        // feedback.
        if (response.isSuccessful()) {
            // Dispatch is by endpoint URL because one callback serves all five requests.
            Gson gson = new Gson();
            String httpUrl = response.request().httpUrl().toString();
            // string() reads the whole body and closes it, so the body must not be read again.
            String dataValue = response.body().string();
            if (httpUrl.equals(ServiceHostUtils.getNewsContent())) {
                Message msg = mHandler.obtainMessage();
                // The anonymous TypeToken subclass keeps the generic arguments so Gson builds
                // RequestBean<NewsContentBean> rather than raw maps.
                Type type = new TypeToken<RequestBean<NewsContentBean>>() {
                }.getType();
                RequestBean<NewsContentBean> data = gson.fromJson(dataValue, type);
                msg.what = NewsDetailsMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (httpUrl.equals(ServiceHostUtils.getAddComment())
                    || httpUrl.equals(ServiceHostUtils.getCollectNews())
                    || httpUrl.equals(ServiceHostUtils.getDeleteCollect())) {
                Message msg = mHandler.obtainMessage();
                // Comment, collect and delete replies share one shape; the handler does not read
                // their contents, only the what code.
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(dataValue, type);
                if (httpUrl.equals(ServiceHostUtils.getAddComment())) {
                    msg.what = SendCommentMsg;
                } else {
                    // Only collect or delete can reach here, so anything that is not collect is
                    // delete.
                    msg.what = httpUrl.equals(ServiceHostUtils.getCollectNews()) ? CollectMsg : DeleteMsg;
                }
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (httpUrl.equals(ServiceHostUtils.getArticlePraise())) {
                Message msg = mHandler.obtainMessage();
                // The like reply's data is a map; the handler reads its "showScore" entry.
                Type type = new TypeToken<RequestBean<Map<String, Integer>>>() {
                }.getType();
                RequestBean<Map<String, Integer>> data = gson.fromJson(dataValue, type);
                msg.what = AgreeMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (httpUrl.equals(ServiceHostUtils.getArticleShare())) {
                Message msg = mHandler.obtainMessage();
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(dataValue, type);
                msg.what = ShareMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            // Closing the body of a failed status releases the connection, since nothing reads it.
            response.body().close();
        }
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NewsDetailsMsg:
                    mNewsData = (RequestBean<NewsContentBean>) msg.obj;
                    ((TextView) barNews.findViewById(R.id.txtBarComment)).setText(mNewsData.getCommentCount() + " 评论");
                    // The article HTML is rendered straight from the reply with no base URL.
                    webContent.loadDataWithBaseURL(null, mNewsData.getData().getContent(), "text/html", "UTF-8", null);
                    // The touch listener is attached only now because it reads mNewsData's image
                    // list.
                    webContent.setOnTouchListener(touchlistener);
                    txtNewsLookCount.setText(mNewsData.getData().getReadNum() + "");
                    txtNewsAgreeCount.setText(mNewsData.getData().getPraiseNum() + "");
                    txtNewsShareCount.setText(mNewsData.getData().getShareNum() + "");
                    txtNewsTitle.setText(mNewsData.getData().getName());
                    // Shows the school name, five spaces, then the add time formatted as
                    // yyyy-MM-dd by TimeUtils.
                    txtNewsOther.setText(mNewsData.getData().getSchoolName()
                            + "     "
                            + TimeUtils.convertDataForTimeMillis("yyyy-MM-dd",
                            mNewsData.getData().getAddtime()));
                    layNewsCount.setVisibility(View.VISIBLE);
                    // Enabled only when isAllowComment is 1; onClick checks the same flag again.
                    btnComment.setEnabled(mNewsData.getData().getIsAllowComment() == 1);
                    // The thumbnail block is shown only when a video URL exists, but the image
                    // loaded into it is the article's pic, not the video.
                    if (mNewsData.getData().getVideoUrl() == null
                            || mNewsData.getData().getVideoUrl().equals("")) {
                        layThumbnail.setVisibility(View.GONE);
                    } else {
                        layThumbnail.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                StringUtils.ImageUrlStitched(mNewsData.getData().getPic(), mWidth,
                                        mHeight), imgVideo);
                    }
                    // This fires the check listener. Since the box is set to match iscol, the
                    // listener's match test returns without sending a request.
                    cbCollect.setChecked(mNewsData.getData().getIscol() == 1);
                    cbCollect.setEnabled(true);
                    rbNewsAgree.setEnabled(true);
                    break;
                case SendCommentMsg:
                    // The comment reply's content is not checked; any successful status opens
                    // BonusActivity with score 2.
                    Intent commentIntent = new Intent(SNewsDetailsActivity.this, BonusActivity.class);
                    commentIntent.putExtra("score", 2);
                    startActivity(commentIntent);
                    break;
                case CollectMsg:
                    MyToast.makeText(SNewsDetailsActivity.this, "收藏成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case DeleteMsg:
                    MyToast.makeText(SNewsDetailsActivity.this, "取消收藏",
                            Toast.LENGTH_SHORT).show();
                    break;
                case AgreeMsg:
                    RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) msg.obj;
                    // A missing showScore counts as 0. For example, {"showScore":3} opens
                    // BonusActivity with 3, while 0 or less opens nothing.
                    int score = data.getData().get("showScore") == null ? 0 : data.getData().get("showScore");
                    if (score > 0) {
                        Intent scoreIntent = new Intent(SNewsDetailsActivity.this, BonusActivity.class);
                        scoreIntent.putExtra("score", score);
                        startActivity(scoreIntent);
                    }
                    break;
                case ShareMsg:
                    // Any successful share reply opens BonusActivity with score 1.
                    Intent shareIntent = new Intent(SNewsDetailsActivity.this, BonusActivity.class);
                    shareIntent.putExtra("score", 1);
                    startActivity(shareIntent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String strUrl = "";
            switch (buttonView.getId()) {
                case R.id.rbNewsAgree:
                    // Only a change to checked acts, and tapping a checked RadioButton does not
                    // uncheck it, so a tap can like once per page. The count is raised locally
                    // before the request and is not corrected from the reply.
                    if (mNewsData != null && isChecked) {
                        mNewsData.getData().setPraiseNum(mNewsData.getData().getPraiseNum() + 1);
                        txtNewsAgreeCount.setText(mNewsData.getData().getPraiseNum() + "");
                        agreeNews();
                    }
                    break;
                case R.id.cbCollect:
                    if (mNewsData != null) {
                        // Without a logged-in user the tick is undone and the login screen opens;
                        // no request is sent.
                        if (myApp.getUserInfo() == null) {
                            if (isChecked) {
                                buttonView.setChecked(false);
                            }
                            startActivity(new Intent(SNewsDetailsActivity.this, LoginActivity.class));
                            return;
                        }
                        // iscol is flipped before the request is sent and is not restored from the
                        // reply, only by onFailure. A change whose state already matches iscol sends
                        // nothing.
                        if (isChecked && mNewsData.getData().getIscol() == 0) {
                            mNewsData.getData().setIscol(1);
                            strUrl = ServiceHostUtils.getCollectNews();
                        } else if (!isChecked && mNewsData.getData().getIscol() == 1) {
                            mNewsData.getData().setIscol(0);
                            strUrl = ServiceHostUtils.getDeleteCollect();
                        } else {
                            return;
                        }
                        collectOrDeleteNews(strUrl);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgVideo:
                // The MIME type is guessed from the URL's file extension, for example
                // ".../clip.mp4" gives "mp4" and then "video/mp4". An unknown extension yields a
                // null type.
                String extension= MimeTypeMap.getFileExtensionFromUrl(mNewsData.getData().getVideoUrl());
                String mimeType= MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(Uri.parse(mNewsData.getData().getVideoUrl()),mimeType);
                startActivity(mediaIntent);
                break;
            case R.id.btnComment:
                // Checks run in order: comments allowed, then user logged in, then the popup is
                // shown. The popup is built once and reused.
                if (mNewsData != null) {
                    if (mNewsData.getData().getIsAllowComment() != 1) {
                        MyToast.makeText(SNewsDetailsActivity.this, "新闻评论已关闭",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (myApp.getUserInfo() == null) {
                        startActivity(new Intent(SNewsDetailsActivity.this,
                                LoginActivity.class));
                        return;
                    }
                    if (sendCommentPopup == null) {
                        sendCommentPopup = new SendCommentPopup(this,
                                SNewsDetailsActivity.this);
                    }
                    // The popup is anchored to the title bar at the bottom centre of the window.
                    sendCommentPopup.showAtLocation(barNews, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    KeyboardUtils.openKeyboard(SNewsDetailsActivity.this,
                            mHandler, 20);
                }
                break;
            case R.id.imgSelectFont:
                // The font popup is also built once and reused; its choice arrives through
                // onFontSelectChangerListener.
                if (mFontChangePopu == null) {
                    mFontChangePopu = new FontChangePopupwindow(SNewsDetailsActivity.this, onFontSelectChangerListener);
                }
                mFontChangePopu.showAtLocation(barNews, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imgBarBack:
                finish();
                break;
            case R.id.txtBarComment:
                Intent intent = new Intent(SNewsDetailsActivity.this,
                        CommentsActivity.class);
                // The article id goes under "articleId" and the school id under lowercase
                // "schoolid".
                intent.putExtra("articleId", articleId);
                intent.putExtra("schoolid", schoolId);
                startActivity(intent);
                break;
            case R.id.imgBarShare:
                if (mNewsData != null) {
                    // The share path is the share host plus "0/", then (id + 130) * 2, then
                    // ".html". For id 5 this gives (5 + 130) * 2 = 270, so the path ends
                    // "0/270.html".
                    String strSharePath = new StringBuilder(ServiceHostUtils.getShareHost())
                            .append("0/").append((mNewsData.getData().getId() + 130) * 2).append(".html").toString();
                    ShareUtils shareUtils = new ShareUtils();
                    shareUtils.share(SNewsDetailsActivity.this, mNewsData.getData().getName(),
                            mNewsData.getData().getPic(), mNewsData.getData().getShortContent(), strSharePath, shareCallBack);
                }
                break;
            // This case and the next handle the send-comment popup's buttons; the popup is built
            // with this activity passed in, and is created before it can be shown.
            case R.id.txtCancelSendComment:
                sendCommentPopup.dismiss();
                break;
            case R.id.txtSendComment:
                // sendComment reads the text from the popup, so it runs before the popup is
                // dismissed.
                sendComment();
                sendCommentPopup.dismiss();
                break;
        }
    }

    /**
     * Only a completed share acts: the share count is raised locally and then reported to the
     * server. Errors and cancels change nothing.
     */
    private PlatformActionListener shareCallBack = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            mNewsData.getData().setShareNum(mNewsData.getData().getShareNum() + 1);
            txtNewsShareCount.setText(String.valueOf(mNewsData.getData().getShareNum()));
            shareNewsRequest();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(Platform platform, int i) {
        }
    };

    /**
     * Applies the font popup's choice as the WebView's default font size, which restyles the
     * loaded article text.
     */
    private FontChangePopupwindow.OnFontSelectChangerListener onFontSelectChangerListener = new FontChangePopupwindow.OnFontSelectChangerListener() {
        @Override
        public void selectorFontSize(int index) {
            webContent.getSettings().setDefaultFontSize(getTextZoom(index));
        }
    };

    /**
     * Maps the popup index to a font size: 0 gives 12, 1 gives 14, 2 gives 16 and 3 gives 18. Any
     * other index keeps the default of 16.
     */
    private int getTextZoom(int index) {
        int textZoom = 16;
        switch (index) {
            case 0:
                textZoom = 12;
                break;
            case 1:
                textZoom = 14;
                break;
            case 2:
                textZoom = 16;
                break;
            case 3:
                textZoom = 18;
                break;
        }
        return textZoom;
    }

    /**
     * Tells a tap from a scroll by comparing the down and up positions. Despite their names,
     * baseValue holds the raw X and originaScale the raw Y of the last down event.
     */
    private View.OnTouchListener touchlistener = new View.OnTouchListener() {
        private float baseValue = 0;
        private float originaScale = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    baseValue = event.getRawX();
                    originaScale = event.getRawY();
                    break;
                // 抬起时若点中图片则打开图片浏览
                case MotionEvent.ACTION_UP:
                    // A move of under 5 px on both axes counts as a tap; for example, down at
                    // (100,200) and up at (103,198) give differences of 3 and 2, so it is a tap.
                    if (Math.abs(baseValue - event.getRawX()) < 5 && Math.abs(originaScale - event.getRawY()) < 5) {
                        if (v instanceof WebView) {
                            WebView webView = (WebView) v;
                            // With no image list from the reply, no image viewer can open.
                            if (mNewsData.getData().getImgs() == null) {
                                return false;
                            }
                            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                            // Plain images and images inside links both open the viewer.
                            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                                    hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                Intent intent = new Intent(SNewsDetailsActivity.this, PhotoDownActivity.class);
                                intent.putStringArrayListExtra("photos", (ArrayList<String>) mNewsData.getData().getImgs());
                                // The start index is the first listed image URL that the hit
                                // test's extra contains. If none matches, no "index" extra is
                                // added.
                                for (int i = 0; i < mNewsData.getData().getImgs().size(); i++) {
                                    if (hitTestResult.getExtra().toString().contains(mNewsData.getData().getImgs().get(i))) {
                                        intent.putExtra("index", i);
                                        break;
                                    }
                                }
                                startActivity(intent);
                            }
                        }
                    }
                    break;
            }
            // Returns false so the WebView still gets every event and keeps its own scrolling and
            // link handling.
            return false;
        }
    };
}
