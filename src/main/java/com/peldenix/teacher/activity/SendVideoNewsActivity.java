/*
 * Lets a user compose and publish a video news post: pick a school, record a video, enter a title,
 * author and summary, then publish. Publishing first requests two upload tokens from the same
 * endpoint, one for the cover image and one for the video. The thumbnail JPEG and the video file
 * are then uploaded to cloud storage, and each finished upload is tallied in shared counter
 * fields. Once both uploads have reported, a Handler message either posts the form with the
 * resulting URLs or shows a failure toast. The activity is the callback for that final publish
 * request, and recording and school search feed mVideoPath, fileSize and the school fields through
 * onActivityResult.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.peldenix.teacher.adapters.SendVideoAdapter;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.FixedGridView;
import com.peldenix.teacher.view.LoadingDialog;
import com.peldenix.teacher.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SendVideoNewsActivity extends BaseActivity implements Callback {
    /**
     * The first two constants are request codes for startActivityForResult and the last three are
     * Handler message codes; each group is matched in its own switch, so values only need to
     * differ within a group.
     */
    private final int RecorderRequest = 1;
    private final int SearchSchoolRequest = 2;
    private final int QiniuUploadCompleteMsg = 3;
    private final int QiniuUploadErrorMsg = 4;
    private final int SendArticleMsg = 5;
    private ImageView imgSendNewsBack;
    private TextView txtSendNews;
    private TextView txtSendNewsSchool;
    private EditText edtSendNewsTitile;
    private EditText edtSendNewsName;
    private EditText edtSendNewsContext;
    private FixedGridView gdvSendNewsPics;
    private SendVideoAdapter sendVideoAdapter;

    private MyApplication myApp;
    private LoadingDialog mDialog;

    /**
     * The value -1 means no school has been chosen, and it is the same default used when reading
     * the schoolId extra here and in onActivityResult.
     */
    private int mSchoolId = -1;
    private String mSchoolName = "";
    /**
     * Both URLs are filled in by the upload callbacks. They are reset to null whenever the video
     * is replaced or deleted, so a publish never reuses URLs from an earlier recording.
     */
    private String picUrl;
    private String videoUrl;
    /**
     * UploadCount counts the finished uploads of the current publish attempt, successful or not,
     * and reaches 2 after both the image and the video callbacks have run. ErrorUploadCount counts
     * the failures among them.
     */
    private int UploadCount = 0;
    private int ErrorUploadCount = 0;
    private String mVideoPath = null;
    /**
     * Size of the recorded video as returned by FileUtils, sent unchanged as the videosize form
     * field.
     */
    private long fileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_image_news);
        myApp = MyApplication.getApplication();

        imgSendNewsBack = (ImageView) findViewById(R.id.imgSendNewsBack);
        txtSendNews = (TextView) findViewById(R.id.txtSendNews);
        txtSendNewsSchool = (TextView) findViewById(R.id.txtSendNewsSchool);
        edtSendNewsTitile = (EditText) findViewById(R.id.edtSendNewsTitile);
        edtSendNewsName = (EditText) findViewById(R.id.edtSendNewsName);
        // The author field starts with the user's nickname. sendVideoNews falls back to that
        // nickname again if the user clears the field.
        edtSendNewsName.setText(myApp.getUserInfo().getNickName());
        edtSendNewsContext = (EditText) findViewById(R.id.edtSendNewsContext);
        edtSendNewsContext.setHint("写视频摘要...");
        gdvSendNewsPics = (FixedGridView) findViewById(R.id.gdvSendNewsPics);

        // The launching intent may preselect a school. Without one the school label stays empty,
        // which checkedInput treats as no school chosen.
        mSchoolId = getIntent().getIntExtra("schoolId", -1);
        mSchoolName = getIntent().getStringExtra("schoolName");
        if (mSchoolId == -1) {
            txtSendNewsSchool.setText("");
        } else {
            txtSendNewsSchool.setText(mSchoolName);
        }
        // The adapter gets the same click listener, so its delete button (imgDeleteSendPicture) is
        // handled in the switch below.
        sendVideoAdapter = new SendVideoAdapter(this, onClick);
        gdvSendNewsPics.setAdapter(sendVideoAdapter);
        initListener();
    }

    private void initListener() {
        imgSendNewsBack.setOnClickListener(onClick);
        txtSendNews.setOnClickListener(onClick);
        txtSendNewsSchool.setOnClickListener(onClick);
        gdvSendNewsPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null item means the cell holds no video yet, so tapping it opens the recorder.
                // Otherwise the recorded local file is handed to a video player through an
                // ACTION_VIEW intent typed video/mp4.
                if (sendVideoAdapter.getItem(i) == null) {
                    Intent intent = new Intent(SendVideoNewsActivity.this, MediaRecorderActivity.class);
                    startActivityForResult(intent, RecorderRequest);
                } else {
                    Uri uri = Uri.fromFile(new File(mVideoPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = "video/mp4";
                    intent.setDataAndType(uri, type);
                    startActivity(intent);
                }
            }
        });
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgSendNewsBack:
                    finish();
                    break;
                case R.id.txtSendNews:
                    if (checkedInput()) {
                        // Both counters are reset before any request starts, because the upload
                        // callbacks compare UploadCount with exactly 2. A leftover count from an
                        // earlier attempt would fire the result too early or never.
                        UploadCount = 0;
                        ErrorUploadCount = 0;
                        showLoadingDialog();
                        // Both calls return at once, so the two token requests and their uploads
                        // run concurrently and may finish in either order.
                        getImageToken();
                        getVideoToken();
                    }
                    break;
                case R.id.txtSendNewsSchool:
                    Intent searchSchool = new Intent(SendVideoNewsActivity.this, SearchSchoolActivity.class);
                    startActivityForResult(searchSchool, SearchSchoolRequest);
                    break;
                case R.id.imgDeleteSendPicture:
                    // Deleting removes the recorded file from disk and clears the thumbnail, path
                    // and derived URLs, so checkedInput will ask for a new video.
                    File file = new File(mVideoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    sendVideoAdapter.setVideoThumbnail(null);
                    mVideoPath = null;
                    videoUrl = null;
                    picUrl = null;
                    break;
            }
        }
    };

    /**
     * The Handler is created on the main thread, so messages from network and upload callbacks are
     * handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QiniuUploadCompleteMsg:
                    // This message arrives only when both uploads succeeded. The loading dialog
                    // stays up until the publish response arrives as SendArticleMsg.
                    sendVideoNews();
                    break;
                case QiniuUploadErrorMsg:
                    // Token, upload and publish failures all end here. The isShowing check covers
                    // repeated error messages, for example when both token requests fail and each
                    // sends one.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    MyToast.makeText(SendVideoNewsActivity.this, "资讯发布失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case SendArticleMsg:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) msg.obj;
                    // Code 200 sets RESULT_OK for the caller and closes the screen. Code 10010
                    // opens the login screen but keeps this one open, and any other code shows a
                    // failure toast.
                    if (data.getCode().equals("200")) {
                        MyToast.makeText(SendVideoNewsActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (data.getCode().equals("10010")){
                        startActivity(new Intent(SendVideoNewsActivity.this, LoginActivity.class));
                    } else {
                        MyToast.makeText(SendVideoNewsActivity.this, "发布失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * description:显示加载进度对话框
     */
    private void showLoadingDialog() {
        // The dialog is created once and reused across publish attempts.
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, R.style.LoadingDialog);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
            mDialog.setTextMsg("正在上传...");
        }
    }

    /**
     * description:获取七牛上传token
     */
    private void getImageToken() {
        // Type 1 asks for a token for the cover image. getVideoToken sends type 2 to the same
        // endpoint.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("type", "1")
                .build();

        OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(), requestBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                Message msg = mHandler.obtainMessage();
                msg.what = QiniuUploadErrorMsg;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-success HTTP status or a business code other than 200 posts the error
                // message and never starts the image upload. In that case UploadCount cannot reach
                // 2 for this attempt.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String strData = response.body().string();
                    Type type = new TypeToken<RequestBean<String>>(){}.getType();
                    RequestBean<String> data = gson.fromJson(strData, type);
                    if (data.getCode().equals("200")) {
                        // On success the data field is the upload token string.
                        uploadImage(data.getData());
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QiniuUploadErrorMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = QiniuUploadErrorMsg;
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * description:获取七牛上传视频token
     */
    private void getVideoToken() {
        // Mirrors getImageToken, differing only in type 2 and in starting the video upload.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("type", "2")
                .build();

        OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(), requestBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                Message msg = mHandler.obtainMessage();
                msg.what = QiniuUploadErrorMsg;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String strData = response.body().string();
                    Type type = new TypeToken<RequestBean<String>>(){}.getType();
                    RequestBean<String> data = gson.fromJson(strData, type);
                    if (data.getCode().equals("200")) {
                        uploadVideo(data.getData());
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QiniuUploadErrorMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = QiniuUploadErrorMsg;
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * description:上传视频文件
     * @param strToken 上传token
     */
    private void uploadVideo(String strToken) {
        // The key joins a prefix, the current millis, a random UUID and the file name after the
        // last slash. For example, /x/rec.mp4 gives AndroidVideo_<millis>_<uuid>_rec.mp4, so
        // repeated uploads of the same file name get distinct keys.
        String strKey = "AndroidVideo_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" + mVideoPath.substring(mVideoPath.lastIndexOf('/')+1, mVideoPath.length());
        myApp.qiniuUploadManager.put(mVideoPath, strKey, strToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Both branches increment UploadCount, so whichever of the two upload callbacks
                // finishes second sees 2 and decides the outcome.
                if (info.isOK()) {
                    videoUrl = "http://video.media-host.example/" + key;
                    UploadCount++;
                    if (UploadCount == 2) {
                        Message msg = mHandler.obtainMessage();
                        // Example: the image upload failed first (count 1, errors 1) and the video
                        // now succeeds (count 2). The error message is sent because
                        // ErrorUploadCount is above zero.
                        msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    UploadCount++;
                    ErrorUploadCount++;
                    if (UploadCount == 2) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }, null);
    }

    /**
     * description: 上传封面
     * @param strToken 上传凭证
     */
    private void uploadImage(String strToken) {
        // The cover key has no file name part because the image is uploaded from memory rather
        // than from a file.
        String strKey = "AndroidImg_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + ".jpg";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The thumbnail set in onActivityResult is encoded as a JPEG at quality 100 into a byte
        // array, which is uploaded directly.
        sendVideoAdapter.getVideoThumbnail().compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] datas = baos.toByteArray();
        myApp.qiniuUploadManager.put(datas, strKey, strToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The count goes up before the result is checked, so a failed upload still counts
                // toward the two needed.
                UploadCount++;
                if (info.isOK()) {
                    picUrl = "http://source.media-host.example/" + key;
                } else {
                    ErrorUploadCount++;
                }
                if (UploadCount == 2) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                    mHandler.sendMessage(msg);
                }
            }
        }, null);
    }

    /**
     * description:发布视频新闻
     */
    private void sendVideoNews() {
        // picUrl and videoUrl were set by the upload callbacks before the completion message
        // triggered this call. The author falls back to the nickname when the field is empty.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("schoolid", String.valueOf(mSchoolId))
                .add("appuserid", myApp.getUserInfo().getId())
                .add("title", edtSendNewsTitile.getText().toString())
                .add("content", edtSendNewsContext.getText().toString())
                .add("author", edtSendNewsName.getText().toString().equals("") ? myApp.getUserInfo().getNickName() : edtSendNewsName.getText().toString())
                .add("picurl", picUrl)
                .add("videourl", videoUrl)
                .add("videosize", String.valueOf(fileSize))
                .build();
        // Passing this routes the response to the activity's own onFailure and onResponse below.
        OkHttpUtils.simplePost(ServiceHostUtils.getSendVideo(), requestBody, this);
    }

    /**
     * description:检查输入
     */
    private boolean checkedInput() {
        // The checks run in this order: title, school, summary, then video. The first missing item
        // shows a toast and yields false. The school is judged by its label text rather than by
        // mSchoolId.
        if (edtSendNewsTitile.getText().toString().equals("")) {
            edtSendNewsTitile.requestFocus();
            MyToast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
        } else if (txtSendNewsSchool.getText().toString().equals("")) {
            MyToast.makeText(this, "请先选取学校", Toast.LENGTH_SHORT).show();
        } else if (edtSendNewsContext.getText().toString().equals("")) {
            edtSendNewsContext.requestFocus();
            MyToast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else if (mVideoPath == null || mVideoPath.equals("")){
            MyToast.makeText(this, "请添加视频", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RecorderRequest && resultCode == RESULT_OK) {
            if (data != null) {
                // A new recording replaces the path, clears URLs from any earlier video, measures
                // the file and takes a representative frame as the cover thumbnail.
                mVideoPath = data.getStringExtra("videoPath");
                videoUrl = null;
                picUrl = null;
                fileSize = FileUtils.getFileOrFilesSize(mVideoPath);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mVideoPath);
                Bitmap bitmap = mmr.getFrameAtTime();
                // Release sits in its own try so that a failure there still lets the thumbnail be
                // shown.
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendVideoAdapter.setVideoThumbnail(bitmap);
            }
        } else if (SearchSchoolRequest == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // A chosen school overwrites the id, the name and the label together.
                mSchoolId = data.getIntExtra("schoolId", -1);
                mSchoolName = data.getStringExtra("schoolName");
                txtSendNewsSchool.setText(mSchoolName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            // The request URL is compared with the publish endpoint, so only publish responses are
            // parsed and forwarded to the Handler.
            String strUrl = response.request().httpUrl().toString();
            String strData = response.body().string();
            if (strUrl.equals(ServiceHostUtils.getSendVideo())) {
                Type type = new TypeToken<RequestBean<Map<String, Integer>>>(){}.getType();
                RequestBean<Map<String, Integer>> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = SendArticleMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            // A non-success HTTP status for the publish request is treated as a failure.
            mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
        }
    }
}
