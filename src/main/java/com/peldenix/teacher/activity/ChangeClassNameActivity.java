/*
 * Edits one name in a task group and reports the new name back to the caller. The "editClassName"
 * extra chooses whether the group name or a member's name is changed, and the field is prefilled
 * from "strHint". Confirm posts a form to the matching endpoint. onResponse, which OkHttp calls
 * off the main thread, parses the reply and sends it to mHandler as a ChangeNameMsg message; on
 * the main thread the handler shows a toast, sets the result and finishes. On code "200" the
 * result is RESULT_OK with the new name under "className", and any other code gives
 * RESULT_CANCELED.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;

public class ChangeClassNameActivity extends BaseActivity implements Callback {

    /**
     * True, the default, targets the group-name endpoint; false targets the member-name endpoint.
     */
    private boolean editClassName = true;

    private TextView txtClassEditorCancel;// 取消
    private TextView txtClassEditName;// 标题
    private TextView txtClassEditorConfirm;// 确认
    private EditText edtName;


    private String strHint;
    private int taskgroupid;
    private int taskgroupuserid;
    /**
     * Captured on confirm so the handler can return it as "className" after the reply arrives.
     */
    private String sendName;

    private final int ChangeNameMsg = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_class_name);
        txtClassEditorCancel = (TextView) findViewById(R.id.txtClassEditorCancel);
        txtClassEditName = (TextView) findViewById(R.id.txtClassEditName);
        txtClassEditorConfirm = (TextView) findViewById(R.id.txtClassEditorConfirm);
        edtName = (EditText) findViewById(R.id.edtName);

        // Both ids default to 0 when the caller leaves them out, and both are sent as decimal
        // strings.
        taskgroupid = getIntent().getIntExtra("taskgroupid", 0);
        editClassName=getIntent().getBooleanExtra("editClassName",true);

        strHint=getIntent().getStringExtra("strHint");
        edtName.setText(strHint);
        taskgroupuserid=getIntent().getIntExtra("taskgroupuserid",0);

        initListener();
    }

    private void initListener() {
        txtClassEditorCancel.setOnClickListener(onClick);
        txtClassEditorConfirm.setOnClickListener(onClick);

    }


    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtClassEditorCancel:
                    finish();
                    break;
                case R.id.txtClassEditorConfirm:
                    // Only an exactly empty field is refused; a field of spaces alone passes.
                    if(edtName.getText().toString().equals("")){
                        MyToast.makeText(ChangeClassNameActivity.this, "请输入修改的名字",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendName = edtName.getText().toString();
                    changeName();
                    break;
            }
        }
    };


    private void changeName() {
        RequestBody body = new FormEncodingBuilder()
                .add("taskgroupid", String.valueOf(taskgroupid))
                .add("name", edtName.getText().toString())
                .add("appuserid", MyApplication.getApplication().getUserInfo().getId())
                .add("taskgroupuserid", String.valueOf(taskgroupuserid))
                .build();


        // The URL chosen here must equal one of the two checked in onResponse, since replies are
        // routed by URL.
        OkHttpUtils.simplePost(editClassName? ServiceHostUtils.getChangeClassName():ServiceHostUtils.getChangeClassUserName(),body,this);

    }

    /**
     * Network failures are not reported; the screen stays open and no result is set.
     */
    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String strUrl = response.request().httpUrl().toString();
            // string() reads the whole body and closes it.
            String strData = response.body().string();
            if (strUrl.equals(ServiceHostUtils.getChangeClassName())||strUrl.equals(ServiceHostUtils.getChangeClassUserName())) {
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = ChangeNameMsg;
                msg.obj = data;
                // UI work is handed to mHandler because this callback runs on an OkHttp worker
                // thread.
                mHandler.sendMessage(msg);
            }
        } else {
            // A non-2xx reply only releases the body; no message is shown and the screen stays
            // open.
            response.body().close();
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs where views may be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChangeNameMsg:
                    RequestBean<String> data = (RequestBean<String>) msg.obj;
                    // Codes are compared as strings; anything other than "200" is shown as a
                    // missing-permission message.
                    if(data.getCode().equals("200")){
                        MyToast.makeText(ChangeClassNameActivity.this, "修改成功",Toast.LENGTH_SHORT).show();
                        Intent i=new Intent();
                        i.putExtra("className",sendName);
                        setResult(Activity.RESULT_OK,i);
                        finish();
                    } else {
                        MyToast.makeText(ChangeClassNameActivity.this, "没有修改权限",Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
