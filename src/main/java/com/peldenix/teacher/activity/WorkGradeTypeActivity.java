/*
 * Collects the school-level choice for a work being posted, uploads any of its images that have no
 * remote URL yet to Qiniu, and then posts the whole work to the server. Tapping Next shows a
 * loading dialog and does one of two things: if there are images, it requests an upload token; if
 * not, it posts the work straight away. This activity is the OkHttp callback for both posts, and
 * onResponse tells them apart by the request URL. The upload callbacks and the HTTP callbacks all
 * report back through mHandler. mHandler then starts the final post, shows an error, or finishes
 * with RESULT_OK. Back hands the edited bean to the previous screen with RESULT_CANCELED.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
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
import com.peldenix.teacher.beans.SendWorkBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.LoadingDialog;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implementing Callback lets this activity receive both the token response and the send-work
 * response in the same onResponse and onFailure.
 */
public class WorkGradeTypeActivity extends BaseActivity implements Callback {
    private RadioGroup rgWorkGradeType;
    private TextView txtWorkGradeTypeBack;
    private TextView txtWorkGradeTypeNext;
    /**
     * The bean is edited in place by every selection and upload, and is handed back to the
     * previous screen on cancel so its state survives.
     */
    private SendWorkBean sendWorkBean;
    private MyApplication myApp;
    private LoadingDialog mDialog;
    private final int QiniuUploadCompleteMsg = 1;
    /**
     * Besides upload failures, this code also signals a failed token request, a failed send
     * request and any non-2xx response.
     */
    private final int QiniuUploadErrorMsg = 2;
    private final int SendWorkMsg = 3;
    /**
     * Reset by getImageToken before each round and compared with the image list size to detect
     * that the round has finished.
     */
    private int UploadCount = 0;//已处理完的图片数量
    private int ErrorUploadCount = 0;//七牛上传图片失败的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_grade_type);
        myApp=MyApplication.getApplication();
        txtWorkGradeTypeBack= (TextView) findViewById(R.id.txtWorkGradeTypeBack);
        txtWorkGradeTypeBack.setOnClickListener(onClick);
        txtWorkGradeTypeNext= (TextView) findViewById(R.id.txtWorkGradeTypeNext);
        txtWorkGradeTypeNext.setOnClickListener(onClick);
        rgWorkGradeType= (RadioGroup) findViewById(R.id.rgWorkGradeType);
        rgWorkGradeType.setOnCheckedChangeListener(onChecked);
        // The caller must put a SendWorkBean under "sendBean", because every handler below uses it
        // directly.
        sendWorkBean= getIntent().getParcelableExtra("sendBean");
    }

    @Override
    public void onBackPressed() {
        // The current bean goes back with RESULT_CANCELED, so a school type picked here is kept
        // when the user returns.
        Intent intent=new Intent();
        intent.putExtra("sendBean",sendWorkBean);
        setResult(RESULT_CANCELED,intent);
        finish();
        super.onBackPressed();
    }

    private RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each button maps to a schooltype code from "1" to "3"; any other ID leaves the bean
            // unchanged.
            switch (checkedId) {
                case R.id.rbPrimaryGroup:
                    sendWorkBean.setSchooltype("1");
                    break;
                case R.id.rbJuniorGroup:
                    sendWorkBean.setSchooltype("2");
                    break;
                case R.id.rbHighGroup:
                    sendWorkBean.setSchooltype("3");
                    break;
            }
        }
    };
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtWorkGradeTypeBack://返回
                    Intent intent=new Intent();
                    intent.putExtra("sendBean",sendWorkBean);
                    WorkGradeTypeActivity.this.setResult(RESULT_CANCELED,intent);
                    WorkGradeTypeActivity.this.finish();
                    break;
                case R.id.txtWorkGradeTypeNext:
                    // getCheckedRadioButtonId gives -1 when nothing is checked, so Next only
                    // proceeds once one of the three buttons is selected.
                    int checkID=rgWorkGradeType.getCheckedRadioButtonId();
                    if(checkID==R.id.rbPrimaryGroup||checkID==R.id.rbJuniorGroup
                            ||checkID==R.id.rbHighGroup){
                        showLoadingDialog();
                        // Images need an upload token first; a work with no images, or a null
                        // list, skips straight to the post.
                        if(sendWorkBean.getImageArray()!=null&&sendWorkBean.getImageArray().size()>0){
                            getImageToken();
                        }else{
                            sendWork();
                        }
                    } else{
                        MyToast.makeText(WorkGradeTypeActivity.this,"请选择作品分组",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages sent from network threads are handled on the UI thread, where the dialog and toasts
     * can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QiniuUploadCompleteMsg://上传完成
                    sendWork();
                    break;
                case QiniuUploadErrorMsg://请求错误
                    // mDialog is never null here, because showLoadingDialog runs before either
                    // request is sent.
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    MyToast.makeText(WorkGradeTypeActivity.this,"资讯发布失败，请稍后重试！",Toast.LENGTH_SHORT).show();
                    break;
                case SendWorkMsg:
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    // The object was placed in msg.obj by the send-work branch of onResponse.
                    RequestBean<Map<String,Integer>> data=(RequestBean<Map<String,Integer>>)msg.obj;
                    // The server code is compared as a string: "200" finishes the whole chain with
                    // RESULT_OK, and "10010" opens the login screen while keeping this screen and
                    // its bean.
                    if(data.getCode().equals("200")){
                        MyToast.makeText(WorkGradeTypeActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }else if(data.getCode().equals("10010")){
                        startActivity(new Intent(WorkGradeTypeActivity.this,LoginActivity.class));
                    }else{
                        MyToast.makeText(WorkGradeTypeActivity.this,"发布失败，请稍后重试！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示正在上传
     */
    private void showLoadingDialog() {
        // One dialog is created lazily and reused for later attempts.
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, R.style.LoadingDialog);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
            mDialog.setTextMsg("正在上传...");
        }
    }
    /**
     * 获取七牛上传文件Token
     */
    private void getImageToken(){
        // Both counters restart at zero, so a retry after a failed round is not counted against
        // the earlier results.
        UploadCount=0;
        ErrorUploadCount=0;
        RequestBody requestBody=new FormEncodingBuilder()
                .add("type","1")
                .build();
        // The token comes back through onResponse, matched by the getQiniuToken URL.
        OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(),requestBody,this);
    }

    /**
     * 上传文件
     */
    private void uploadImage(String strToken){
        // Only images whose httpUrl is null or empty are uploaded, so a retry after a partial
        // failure uploads just the ones that failed before.
        for(int i=0;i<sendWorkBean.getImageArray().size();i++){
            // A final copy of the loop index is needed so the asynchronous callback writes its URL
            // and size to the right image.
            final int index=i;
            if(sendWorkBean.getImageArray().get(i).getHttpUrl()==null||sendWorkBean.getImageArray().get(i).getHttpUrl().equals("")){
                // The key joins the current time, a random UUID and the file name, so two images
                // with the same file name still get different keys.
                String strKey="AndroidImg_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" +sendWorkBean.getImageArray().get(i).getFileName();
                myApp.qiniuUploadManager.put(sendWorkBean.getImageArray().get(i).getFilePath(), strKey, strToken, new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        UploadCount++;
                        if (info.isOK()) {
                            // On success the remote URL is built from the key the service returns,
                            // and the local file size is recorded with it.
                            sendWorkBean.getImageArray().get(index).setHttpUrl("http://images.example/"+key);
                            sendWorkBean.getImageArray().get(index).setFileSize(FileUtils.getFileOrFilesSize(sendWorkBean.getImageArray().get(index).getFilePath()));
                        } else {
                            ErrorUploadCount++;
                        }
                        // The message goes out only after every image is accounted for. Example:
                        // with 3 images, 1 already has a URL, so its posted count brings it to 1
                        // and two callbacks bring it to 3. Any failure reports an error, but the
                        // successful images keep their URLs.
                        if(UploadCount==sendWorkBean.getImageArray().size()){
                            Message msg = mHandler.obtainMessage();
                            msg.what = ErrorUploadCount>0? QiniuUploadErrorMsg:QiniuUploadCompleteMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, null);
            }else{
                // Counted on the main thread, where the upload callbacks count too.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadCount++;
                        // If every image already has a URL, the last posted count sends the
                        // completion message, with no upload.
                        if(UploadCount==sendWorkBean.getImageArray().size()){
                            Message msg = mHandler.obtainMessage();
                            msg.what = ErrorUploadCount>0? QiniuUploadErrorMsg:QiniuUploadCompleteMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    }
    /**
     * 发布作品
     */
    private void sendWork(){
        // The image array is built by hand as a JSON-style list of quoted URLs. For example, two
        // images with URLs a and b give ["a","b"], and no images give [].
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("[");
        if(sendWorkBean.getImageArray()!=null&&sendWorkBean.getImageArray().size()>0){
            for(int i=0;i<sendWorkBean.getImageArray().size();i++){
                stringBuilder.append("\"");
                // sendWork is reached after uploads only when ErrorUploadCount is zero, so every
                // image has its URL set by this point.
                stringBuilder.append(sendWorkBean.getImageArray().get(i).getHttpUrl());
                stringBuilder.append("\"");
                if(i<sendWorkBean.getImageArray().size()-1){
                    stringBuilder.append(",");
                }
            }
        }
        stringBuilder.append("]");
        // The receiver group is sent as a one-element array.
        String strGroup="["+sendWorkBean.getReceiverGroup().toSendJson()+"]";
        RequestBody requestBody=new FormEncodingBuilder()
                .add("appuserid",myApp.getUserInfo().getId())
                .add("groupids",strGroup)
                .add("schoolid",String.valueOf(sendWorkBean.getReceiverGroup().getSchool_id()))
                .add("conment",sendWorkBean.getContext())
                .add("classname",(sendWorkBean.getClassName()!=null&&!sendWorkBean.getClassName().equals(""))?sendWorkBean.getClassName():sendWorkBean.getReceiverGroup().getName())
                .add("author",sendWorkBean.getAuthor())
                .add("imgurls",stringBuilder.toString())
                .add("membertype",sendWorkBean.getMembertype())
                .add("schooltype",sendWorkBean.getSchooltype())
                .add("opustype",sendWorkBean.getOpustype())
                .build();
        // The result returns through onResponse, matched by the getSendTaskWork URL, and reaches
        // mHandler as SendWorkMsg.
        OkHttpUtils.simplePost(ServiceHostUtils.getSendTaskWork(), requestBody, this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A transport failure of either request ends in the same error message, which dismisses
        // the dialog.
        e.printStackTrace();
        Message msg = mHandler.obtainMessage();
        msg.what = QiniuUploadErrorMsg;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if(response.isSuccessful()){
            Gson gson=new Gson();
            // Both posts share this callback, so the request URL decides which parser runs and
            // what happens next.
            String strUrl=response.request().httpUrl().toString();
            // The body can be read only once, so it is kept as a string before the URL is matched.
            String strData=response.body().string();
            if(strUrl.equals(ServiceHostUtils.getQiniuToken())){
                Type type=new TypeToken<RequestBean<String>>(){}.getType();
                RequestBean<String> data=gson.fromJson(strData,type);
                if(data.getCode().equals("200")){
                    // The token's data field is the upload token string, which is passed to each
                    // Qiniu put call.
                    uploadImage(data.getData());
                }else{
                    Message msg = mHandler.obtainMessage();
                    msg.what = QiniuUploadErrorMsg;
                    mHandler.sendMessage(msg);
                }
            }else if(strUrl.equals(ServiceHostUtils.getSendTaskWork())){
                Type type=new TypeToken<RequestBean<Map<String,Integer>>>(){}.getType();
                RequestBean<Map<String,Integer>> data=gson.fromJson(strData,type);
                // The send result is forwarded whatever its code; mHandler decides between
                // success, login and failure.
                Message msg = mHandler.obtainMessage();
                msg.what = SendWorkMsg;
                msg.obj=data;
                mHandler.sendMessage(msg);
            }
        }else{
            // The body is closed because it is never read on this path.
            response.body().close();
            Message msg = mHandler.obtainMessage();
            msg.what = QiniuUploadErrorMsg;
            mHandler.sendMessage(msg);
        }
    }
}
