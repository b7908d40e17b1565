/*
 * Lets a user compose an article with a title, author, school and up to nine pictures, then
 * publishes it to the server. Sending validates the input and fetches an upload token. Each
 * picture that still lacks a URL is then uploaded through the application's Qiniu upload manager,
 * and once every picture is counted the article is posted with a JSON array of the pictures. The
 * activity is itself the OkHttp callback for both requests and tells their responses apart by
 * request URL. Background results reach the views only through messages to mHandler. mCheckedArray
 * is shared state: the picker sets it, the delete button shrinks it, and uploads write URLs and
 * sizes into its entries.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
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
import com.peldenix.teacher.adapters.SendImageAdapter;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.FixedGridView;
import com.peldenix.teacher.view.LoadingDialog;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SendImageNewsActivity extends BaseActivity implements Callback{

    /**
     * 布局控件
     */
    private TextView txtSendNews,txtSendNewsSchool;
    private EditText edtSendNewsTitile,edtSendNewsName,edtSendNewsContext;
    private ImageView imgSendNewsBack;
    private FixedGridView gdvSendNewsPics;
    private LoadingDialog mDialog;

    /**
     * 全局变量
     */
    private MyApplication myApp;
    /**
     * Passed both to the adapter and to the picker, so the grid and the picker share one limit.
     */
    private final int maxCount=9; //最大选择数量
    /**
     * Request codes that onActivityResult uses to tell a picker result from a school-search
     * result.
     */
    private final int SelectImageRequest=1,SearchSchoolRequest=2; //请求码
    /**
     * Values of Message.what that mHandler switches on; no other codes are sent.
     */
    private final int QiniuUploadCompleteMsg=3,QiniuUploadErrorMsg=4,SendArticleMsg=5; //消息
    /**
     * GridView照片
     */
    private SendImageAdapter sendImageAdapter;
    /**
     * Null until the picker first returns. It is handed back to the picker as "checkedArray" so
     * earlier choices stay selected.
     */
    private ArrayList<ImageBean> mCheckedArray;
    /**
     * -1 stands for no school and is sent to the server unchanged as "schoolid".
     */
    private int mSchoolId=-1;
    private String mSchoolName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_image_news);
        myApp=MyApplication.getApplication();
        imgSendNewsBack=(ImageView)findViewById(R.id.imgSendNewsBack);
        txtSendNews=(TextView)findViewById(R.id.txtSendNews);
        txtSendNewsSchool=(TextView)findViewById(R.id.txtSendNewsSchool);

        edtSendNewsTitile=(EditText)findViewById(R.id.edtSendNewsTitile);
        edtSendNewsName=(EditText)findViewById(R.id.edtSendNewsName);
        edtSendNewsName.setText(myApp.getUserInfo().getNickName());
        edtSendNewsContext=(EditText)findViewById(R.id.edtSendNewsContext);
        gdvSendNewsPics=(FixedGridView)findViewById(R.id.gdvSendNewsPics);
        // The caller may preselect a school; without a schoolId extra the label stays empty, which
        // checkedInput reads as no school chosen.
        mSchoolId=getIntent().getIntExtra("schoolId",-1);
        mSchoolName=getIntent().getStringExtra("schoolName");
        if(mSchoolId==-1) {
            txtSendNewsSchool.setText("");
        }else{
            txtSendNewsSchool.setText(mSchoolName);
        }
        // The adapter starts with no list and gets the same onClick listener, so its delete
        // buttons (imgDeleteSendPicture) land in onClick with their ImageBean in the view tag.
        sendImageAdapter=new SendImageAdapter(SendImageNewsActivity.this,null,maxCount,onClick);
        gdvSendNewsPics.setAdapter(sendImageAdapter);

        initListener();
    }
    private void initListener(){
        imgSendNewsBack.setOnClickListener(onClick);
        txtSendNewsSchool.setOnClickListener(onClick);
        txtSendNews.setOnClickListener(onClick);

        gdvSendNewsPics.setOnItemClickListener(onItemClick);
    }
    AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item marks the add slot; only that slot opens the picker, and taps on real
            // pictures do nothing.
            if(sendImageAdapter.getItem(position)==null){
                Intent intent=new Intent(SendImageNewsActivity.this,ImageSelectActivity.class);
                intent.putExtra("maxCount",maxCount);
                if(mCheckedArray!=null){
                    intent.putParcelableArrayListExtra("checkedArray",mCheckedArray);
                }
                startActivityForResult(intent,SelectImageRequest);
            }
        }
    };

    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imgSendNewsBack:
                    finish();
                    break;
                case R.id.txtSendNews:
                    if(checkedInput()) {
                        showLoadingDialog();
                        if(mCheckedArray!=null && mCheckedArray.size()>0){
                            // Both counters are reset before each attempt because uploadImage
                            // compares UploadCount with the list size; counts left from an earlier
                            // attempt would skew that comparison.
                            UploadCount=0;
                            ErrorUploadCount=0;
                            // The token response reaches onResponse, which starts uploadImage; the
                            // final upload message then leads to sendArticle.
                            getToken();
                        }else{
                            sendArticle();
                        }
                    }
                    break;
                case R.id.txtSendNewsSchool:
                    Intent searchSchool=new Intent(SendImageNewsActivity.this,SearchSchoolActivity.class);
                    startActivityForResult(searchSchool,SearchSchoolRequest);
                    break;
                case R.id.imgDeleteSendPicture:
                    if(v.getTag()!=null){
                        ImageBean imageBean=(ImageBean)v.getTag();
                        imageBean.setChecked(false);
                        // The entry is unchecked as well as removed from the list.
                        mCheckedArray.remove(imageBean);
                        sendImageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread;
     * OkHttp and upload callbacks post here rather than touching views themselves.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case QiniuUploadCompleteMsg:
                    // The loading dialog stays open here and is closed only when the article
                    // response arrives as SendArticleMsg.
                    sendArticle();
                    break;
                case SendArticleMsg:
                    if(mDialog.isShowing()) mDialog.dismiss();
                    RequestBean<Map<String,Integer>> requestBean=(RequestBean<Map<String,Integer>>)msg.obj;
                    // The server code is compared as a string. "10010" opens the login screen
                    // without finishing this activity, so the draft is still there on return.
                    if(requestBean.getCode().equals("200")){
                        MyToast.makeText(SendImageNewsActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }else if(requestBean.getCode().equals("10010")){
                        startActivity(new Intent(SendImageNewsActivity.this,LoginActivity.class));
                    }else{
                        MyToast.makeText(SendImageNewsActivity.this,"发布失败，请稍后重试！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Besides upload errors, this message is sent for a failed token reply and for
                // transport or HTTP failures of either request, so it is the shared failure path.
                case QiniuUploadErrorMsg:
                    if(mDialog.isShowing()) mDialog.dismiss();
                    MyToast.makeText(SendImageNewsActivity.this,"资讯发布失败，请稍后重试！",Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * One dialog is created lazily and reused; it is shown only when not already showing, so a
     * second tap on send does not show it twice.
     */
    private void showLoadingDialog(){
        if(mDialog==null)
            mDialog=new LoadingDialog(SendImageNewsActivity.this,R.style.LoadingDialog);
        if(!mDialog.isShowing()){
            mDialog.show();
            mDialog.setTextMsg("正在上传...");
        }
    }
    /**
     * Posts type=1 to the token service; the reply is handled in onResponse.
     */
    private void getToken(){
        RequestBody requestBody=new FormEncodingBuilder()
                .add("type","1")
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(),requestBody,this);
    }
    private void sendArticle(){
        // Joins each picture's toJsonString with commas inside brackets. For two pictures A and B
        // this gives "[A,B]", and for an empty or null list it gives "[]".
        StringBuilder strPic=new StringBuilder();
        strPic.append("[");
        if(mCheckedArray!=null) {
            for (int i = 0; i < mCheckedArray.size(); i++) {
                strPic.append(mCheckedArray.get(i).toJsonString());
                if (i != mCheckedArray.size() - 1) {
                    strPic.append(",");
                }
            }
        }
        strPic.append("]");
        RequestBody requestBody=new FormEncodingBuilder()
                .add("schoolid",String.valueOf(mSchoolId))
                .add("appuserid",myApp.getUserInfo().getId())
                .add("title",edtSendNewsTitile.getText().toString())
                .add("content",edtSendNewsContext.getText().toString())
                .add("author",edtSendNewsName.getText().toString().equals("")?myApp.getUserInfo().getNickName():edtSendNewsName.getText().toString())
                .add("jsonpic",strPic.toString())
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getSendArticle(),requestBody,this);
    }

    //输入检测
    private boolean checkedInput(){
        // Checks title, school, content and pictures in that order. The first failure shows a
        // toast, and for text fields it moves focus, and returns false. Pictures are required.
        boolean valid=false;
        if(edtSendNewsTitile.getText().toString().equals("")){
            edtSendNewsTitile.requestFocus();
            MyToast.makeText(SendImageNewsActivity.this,"请输入标题",Toast.LENGTH_SHORT).show();
        }else if(txtSendNewsSchool.getText().toString().equals("")){
            MyToast.makeText(SendImageNewsActivity.this,"请先选取学校",Toast.LENGTH_SHORT).show();
        }else if(edtSendNewsContext.getText().toString().equals("")){
            edtSendNewsContext.requestFocus();
            MyToast.makeText(SendImageNewsActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
        }else if(mCheckedArray==null||mCheckedArray.size()==0){
            MyToast.makeText(SendImageNewsActivity.this,"请添加图片",Toast.LENGTH_SHORT).show();
        }else {
            valid=true;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result replaces the whole list; a school result updates the id, the name and
        // the label.
        if(requestCode==SelectImageRequest && resultCode==RESULT_OK){
            //图片信息
            mCheckedArray=data.getParcelableArrayListExtra("checkedArray");
            //刷新界面
            sendImageAdapter.setArrayImageBean(mCheckedArray);
        }else if(SearchSchoolRequest==requestCode && resultCode==RESULT_OK){
            mSchoolId=data.getIntExtra("schoolId",-1);
            mSchoolName=data.getStringExtra("schoolName");
            txtSendNewsSchool.setText(mSchoolName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片到七牛
     */
    private int UploadCount=0,ErrorUploadCount=0;
    private void uploadImage(String strToken){
        // onClick calls getToken only with a non-empty list, so this return is a guard.
        if(mCheckedArray==null||mCheckedArray.size()==0)
            return;
        for(int i=0;i<mCheckedArray.size();i++){
            // Copied into a final local because the completion callback runs later and needs the
            // position it was started for.
            final int index=i;
            // Images that already have an HttpUrl, such as ones uploaded in an earlier attempt,
            // are counted and skipped, so a retry uploads only those still without a URL. They are
            // counted on the main thread, where the upload callbacks count too.
            if(mCheckedArray.get(i).getHttpUrl()!=null && !mCheckedArray.get(i).getHttpUrl().equals("")){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadCount++;
                        if(UploadCount==mCheckedArray.size()){
                            Message msg=mHandler.obtainMessage();
                            msg.what=ErrorUploadCount>0?QiniuUploadErrorMsg:QiniuUploadCompleteMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
                continue;
            }
            // The current time plus a random UUID keeps keys distinct even when two pictures share
            // a file name. The key also becomes the tail of the stored URL.
            String strKey="AndroidImg_"+String.valueOf(System.currentTimeMillis())+"_"+UUID.randomUUID()+"_"+mCheckedArray.get(i).getFileName();
            myApp.qiniuUploadManager.put(mCheckedArray.get(i).getFilePath(), strKey, strToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            UploadCount++;
                            if(info.isOK()) {
                                // The URL and the file size are written into the shared ImageBean,
                                // where a later retry sees the URL and skips the upload.
                                mCheckedArray.get(index).setHttpUrl("http://cdn.example/" + key);
                                mCheckedArray.get(index).setFileSize(FileUtils.getFileOrFilesSize(mCheckedArray.get(index).getFilePath()));
                            }else{
                                ErrorUploadCount++;
                            }
                            // UploadCount grows for every image, whether it was already online,
                            // uploaded now or failed, so reaching the list size means every image
                            // is settled. ErrorUploadCount then decides the message. With 3 images
                            // where one already has a URL, that image is counted via mHandler and
                            // the two callbacks bring the count to 3.
                            if(UploadCount==mCheckedArray.size()){
                                Message msg=mHandler.obtainMessage();
                                msg.what=ErrorUploadCount>0?QiniuUploadErrorMsg:QiniuUploadCompleteMsg;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, null);
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Message msg=mHandler.obtainMessage();
        msg.what=QiniuUploadErrorMsg;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if(response.isSuccessful()){
            Gson gson=new Gson();
            // The response is identified by comparing its full request URL with the two service
            // URLs; a response from any other URL sends no message.
            String strUrl=response.request().httpUrl().toString();
            // The body can be read only once, so it is read here into a string before either
            // branch parses it.
            String strData=response.body().string();
            if(strUrl.equals(ServiceHostUtils.getQiniuToken())){
                Type type=new TypeToken<RequestBean<String>>(){}.getType();
                RequestBean<String> requestBean=gson.fromJson(strData,type);
                // On code "200" the token in the data field starts the uploads from this OkHttp
                // callback thread; any other code is reported as failure.
                if(requestBean.getCode().equals("200")) {
                    uploadImage(requestBean.getData());
                }else{
                    Message msg=mHandler.obtainMessage();
                    msg.what=QiniuUploadErrorMsg;
                    mHandler.sendMessage(msg);
                }
            }else if(strUrl.equals(ServiceHostUtils.getSendArticle())){
                Type type=new TypeToken<RequestBean<Map<String,Integer>>>(){}.getType();
                RequestBean<Map<String,Integer>> requestBean=gson.fromJson(strData,type);
                Message msg=mHandler.obtainMessage();
                msg.what=SendArticleMsg;
                msg.obj=requestBean;
                mHandler.sendMessage(msg);
            }
        }else{
            Message msg=mHandler.obtainMessage();
            msg.what=QiniuUploadErrorMsg;
            mHandler.sendMessage(msg);
        }
    }
}
