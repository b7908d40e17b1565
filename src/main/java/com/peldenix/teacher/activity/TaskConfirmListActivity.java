/*
 * Shows, grouped, the recipients a task was sent to, for the task job id given in the intent.
 * onCreate reuses a confirm-list layout with its search row and confirm button hidden and its
 * title set to "发送对象", then posts the job id. onResponse parses the reply on the OkHttp thread and
 * passes it through mHandler, which builds ConfirmTaskAdapter and expands all groups on the main
 * thread. A failed connection shows a toast, also posted to the main thread.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.ConfirmTaskAdapter;
import com.peldenix.teacher.beans.ConfirmDataBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class TaskConfirmListActivity extends BaseActivity implements com.squareup.okhttp.Callback {
    private ImageView imgTaskConfirmBack;
    private View layTaskConfirmSearch;
    private TextView txtTaskConfirmTitle,txtTaskConfirm;
    private ExpandableListView exlsvTaskConfirm;
    /**
     * Job id from the "taskjobid" extra (0 if absent); it is the only parameter of the request.
     */
    private int mTaskjobid;
    private List<ConfirmDataBean> confirmData;
    private ConfirmTaskAdapter confirmTaskAdapter;
    /**
     * Message code that handleMessage matches to recognize the parsed recipient list.
     */
    private final int TaskConfirmMsg=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_confirm_list);
        mTaskjobid=getIntent().getIntExtra("taskjobid",0);
        imgTaskConfirmBack=(ImageView)findViewById(R.id.imgTaskConfirmBack);
        layTaskConfirmSearch=findViewById(R.id.layTaskConfirmSearch);
        // Hides the search row and the confirm button, which this read-only view does not use.
        layTaskConfirmSearch.setVisibility(View.GONE);
        txtTaskConfirmTitle=(TextView)findViewById(R.id.txtTaskConfirmTitle);
        txtTaskConfirmTitle.setText("发送对象");
        txtTaskConfirm=(TextView)findViewById(R.id.txtTaskConfirm);
        txtTaskConfirm.setVisibility(View.GONE);
        exlsvTaskConfirm=(ExpandableListView)findViewById(R.id.exlsvTaskConfirm);
        initListener();
        getTaskConfirmList();
    }
    private void initListener() {
        imgTaskConfirmBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Consumes group clicks so groups cannot collapse; all are expanded after loading.
        exlsvTaskConfirm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }
    /**
     * Sends only the job id, with no paging or user id.
     */
    private void getTaskConfirmList(){
        RequestBody requestBody=new FormEncodingBuilder()
                .add("taskjobid",String.valueOf(mTaskjobid))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getTaskConfirmList(), requestBody,this);
    }
    /**
     * Created on the main thread, so its messages and posted tasks run there and may update views.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
              case TaskConfirmMsg:
                 RequestListBean<ConfirmDataBean> data=(RequestListBean<ConfirmDataBean>)msg.obj;
                  confirmData=data.getData();
                  // The list is fetched once in onCreate, so this adapter is built a single time
                  // per screen.
                  confirmTaskAdapter=new ConfirmTaskAdapter(TaskConfirmListActivity.this,confirmData);
                  exlsvTaskConfirm.setAdapter(confirmTaskAdapter);
                  // Expands each group, since group clicks are consumed.
                  for (int i=0;i<confirmTaskAdapter.getGroupCount();i++){
                      exlsvTaskConfirm.expandGroup(i);
                  }
                  break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onFailure(Request request, IOException e) {
        // onFailure runs on OkHttp's worker thread, so the toast is posted through the handler to
        // be shown on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyToast.makeText(TaskConfirmListActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Only a successful reply from the confirm-list endpoint is parsed; other URLs are read
        // and dropped.
        if(response.isSuccessful()){
            Gson gson=new Gson();
            String httpUrl=response.request().httpUrl().toString();
            String strData=response.body().string();
            if(httpUrl.equals(ServiceHostUtils.getTaskConfirmList())){
                Type type = new TypeToken<RequestListBean<ConfirmDataBean>>() {
                }.getType();
                RequestListBean<ConfirmDataBean> data=gson.fromJson(strData,type);
                // The parsed data goes to mHandler as a message so the list is built on the main
                // thread.
                Message msg=mHandler.obtainMessage();
                msg.what=TaskConfirmMsg;
                msg.obj=data;
                mHandler.sendMessage(msg);
            }
        }else{
            // For an unsuccessful reply the body is closed without being read.
            response.body().close();
        }
    }
}
