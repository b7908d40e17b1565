/*
 * Lets the user pick recipients from groups of users shown in an expandable list, then hands the
 * choice back to the caller. The list comes from one of three sources, checked in order: a single
 * group passed in the intent, a full group list passed in, or a server request. A server reply is
 * parsed on the OkHttp thread and delivered to the main thread through mHandler. Typing in the
 * search box builds a filtered copy of the groups and swaps it into the adapter, while mListData
 * keeps the full list. The confirm button returns either that full list or the single group.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.peldenix.teacher.adapters.TaskChooseUserAdapter;
import com.peldenix.teacher.beans.TaskSendGroupBean;
import com.peldenix.teacher.beans.TaskSendUserBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 选择用户
 */
public class TaskChooseUserActivity extends BaseActivity implements Callback{

    private MyApplication myApp;
    private ImageView imgTaskConfirmBack,imgSearchChooseUser;
    private TextView txtTaskConfirmTitle,txtTaskConfirm;
    private TaskChooseUserAdapter taskChooseUserAdapter;
    private View layTaskConfirmSearch;
    private EditText edtSearchChooseUser;
    private ExpandableListView exlsvTaskConfirm;
    private ArrayList<TaskSendGroupBean> mListData;//发送对象集合
    private ArrayList<TaskSendGroupBean> mTempSearchData;//存储搜索结果
    private TaskSendGroupBean mSingleGroup;//保存单个节点信息
    private final int ChooseSenderMsg=1;//发送对象
    /**
     * When true, the server list is cut to groups with a positive school id, and the flag is also
     * passed to the adapter.
     */
    private boolean isWork=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_confirm_list);
        myApp=MyApplication.getApplication();
        imgTaskConfirmBack=(ImageView)findViewById(R.id.imgTaskConfirmBack);
        layTaskConfirmSearch=findViewById(R.id.layTaskConfirmSearch);
        imgSearchChooseUser=(ImageView)findViewById(R.id.imgSearchChooseUser);
        edtSearchChooseUser=(EditText)findViewById(R.id.edtSearchChooseUser);
        txtTaskConfirmTitle=(TextView)findViewById(R.id.txtTaskConfirmTitle);
        txtTaskConfirmTitle.setText("发送对象");
        txtTaskConfirm=(TextView)findViewById(R.id.txtTaskConfirm);
        exlsvTaskConfirm=(ExpandableListView)findViewById(R.id.exlsvTaskConfirm);
        // Either extra may be absent; when both are present, mSingleGroup takes precedence.
        mListData=getIntent().getParcelableArrayListExtra("chooseUser");
        mSingleGroup=getIntent().getParcelableExtra("singleGroup");
        isWork=getIntent().getBooleanExtra("isWork",false);
        initListener();
        if(mSingleGroup!=null){
            // The single group is wrapped in a new one-element list that holds that same object,
            // so the group returned on confirm carries any state set on it through the list.
            mListData = new ArrayList<>();
            mListData.add(mSingleGroup);
            taskChooseUserAdapter=new TaskChooseUserAdapter(TaskChooseUserActivity.this,mListData,isWork);
            exlsvTaskConfirm.setAdapter(taskChooseUserAdapter);
        }else{
            if(mListData==null){
                // No list was given, so the adapter is created only once the server reply reaches
                // mHandler; until then, search does nothing and confirm sees a null list.
                getChooseSender();
            }else{
                taskChooseUserAdapter=new TaskChooseUserAdapter(TaskChooseUserActivity.this,mListData,isWork);
                exlsvTaskConfirm.setAdapter(taskChooseUserAdapter);
            }

        }
    }

    private void initListener(){
        imgTaskConfirmBack.setOnClickListener(onClick);
        imgSearchChooseUser.setOnClickListener(onClick);
        txtTaskConfirm.setOnClickListener(onClick);

        edtSearchChooseUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text filters the list. Empty text, including the empty text set by the
                // clear icon, restores the full list.
                if(editable.length()>0){
                    String searchValue=editable.toString();
                    imgSearchChooseUser.setVisibility(View.VISIBLE);
                    // Typing before the list or adapter exists does nothing, and the typed text is
                    // not applied again when the list arrives later.
                    if(mListData!=null&&taskChooseUserAdapter!=null){
                        if(mTempSearchData==null){
                            mTempSearchData=new ArrayList<TaskSendGroupBean>();
                        }else{
                            mTempSearchData.clear();
                        }

                        for (int i = 0; i <mListData.size() ; i++) {
                            // Each group is copied field by field with an empty user list, so
                            // filtering never alters the groups held in mListData.
                            TaskSendGroupBean taskSendGroupBean=new TaskSendGroupBean();
                            taskSendGroupBean.setAppuserid(mListData.get(i).getAppuserid());
                            taskSendGroupBean.setChecked(mListData.get(i).isChecked());
                            taskSendGroupBean.setGroupuser(new ArrayList<TaskSendUserBean>());
                            taskSendGroupBean.setId(mListData.get(i).getId());
                            taskSendGroupBean.setName(mListData.get(i).getName());
                            taskSendGroupBean.setSchool_id(mListData.get(i).getSchool_id());
                            taskSendGroupBean.setShcoolName(mListData.get(i).getShcoolName());
                            // Groups with a null user list are left out of the results.
                            if(mListData.get(i).getGroupuser()!=null){
                                boolean exist=false;
                                for (int j = 0; j <mListData.get(i).getGroupuser().size() ; j++) {
                                    TaskSendUserBean groupUserBean=mListData.get(i).getGroupuser().get(j);
                                    // Case-sensitive substring match on name, nickname or phone;
                                    // e.g. searching 138 keeps users whose phone contains 138. The
                                    // matching user objects themselves are shared with mListData,
                                    // not copied.
                                    if(groupUserBean.getName().contains(searchValue)||groupUserBean.getNickName().contains(searchValue)||
                                            groupUserBean.getTel().contains(searchValue)){
                                        exist=true;
                                        taskSendGroupBean.getGroupuser().add(groupUserBean);
                                    }
                                }
                                // Only groups with at least one matching user are shown; a group
                                // is dropped if no user matches, even when the group's own name
                                // contains the text.
                                if(exist){
                                    mTempSearchData.add(taskSendGroupBean);
                                }
                            }
                        }
                        // The adapter now shows the filtered copy; mListData itself is untouched.
                        taskChooseUserAdapter.changeData(mTempSearchData);
                    }
                }else {
                    imgSearchChooseUser.setVisibility(View.GONE);
                    if(taskChooseUserAdapter!=null){
                        taskChooseUserAdapter.changeData(mListData);
                    }
                }

            }

        });

    }

    /**
     * Runs on the main thread and is the only place the fetched list reaches the view;
     * data.getData() is used as is, already trimmed in onResponse when isWork is set.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ChooseSenderMsg:
                    RequestListBean<TaskSendGroupBean> data= (RequestListBean<TaskSendGroupBean>) msg.obj;
                    mListData = data.getData();
                    taskChooseUserAdapter=new TaskChooseUserAdapter(TaskChooseUserActivity.this,mListData,isWork);
                    exlsvTaskConfirm.setAdapter(taskChooseUserAdapter);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgTaskConfirmBack:
                    finish();
                    break;
                // The full mListData is returned, not the current search results.
                case R.id.txtTaskConfirm:
                    if(mSingleGroup==null){
                        Intent i=new Intent();
                        i.putParcelableArrayListExtra("chooseUser",mListData);
                        // Nothing loaded yet (or the load failed): there is no choice to return.
                        setResult(mListData == null ? RESULT_CANCELED : RESULT_OK,i);
                    }else{
                        Intent i=new Intent();
                        // In single-group mode the caller gets its group back under the same extra
                        // key it sent.
                        i.putExtra("singleGroup",mSingleGroup);
                        setResult(RESULT_OK,i);
                    }
                    finish();
                    break;
                case R.id.imgSearchChooseUser:
                    // Clearing the text fires afterTextChanged with empty text, which hides this
                    // icon and restores the full list.
                    edtSearchChooseUser.setText("");
                    break;
            }
        }
    };

    /**
     * Asks the server for the groups available to the logged-in user, identified by that user's
     * id.
     */
    private void getChooseSender(){
       RequestBody requestBody=new FormEncodingBuilder()
               .add("appuserid",myApp.getUserInfo().getId())
               .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getChooseSender(),requestBody,this);
    }
    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Runs on an OkHttp background thread, so the parsed reply is handed to mHandler instead
        // of touching views here.
        if(response.isSuccessful()){
            Gson gson=new Gson();
            String httpUrl = response.request().httpUrl().toString();
            String strData=response.body().string();
            // Exact string match on the request URL; a reply for any other address is read and
            // then discarded.
            if(httpUrl.equals(ServiceHostUtils.getChooseSender())){
                Type type=new TypeToken<RequestListBean<TaskSendGroupBean>>(){}.getType();
                RequestListBean<TaskSendGroupBean> data=gson.fromJson(strData,type);
                if(isWork&&data.getData()!=null){
                    // Walks backwards so that removing an entry does not shift the entries still
                    // to be checked. For example, with school ids 0, 5 and -1 it removes index 2
                    // and then index 0, leaving only the group with id 5.
                    for(int i=data.getData().size()-1;i>=0;i--){
                        if (data.getData().get(i).getSchool_id()<=0){
                            data.getData().remove(i);
                        }
                    }
                }

                Message msg=mHandler.obtainMessage();
                msg.what=ChooseSenderMsg;
                msg.obj=data;
                mHandler.sendMessage(msg);
            }
        }else{
            // The body is closed unread to free the connection; no message is sent, so no list is
            // shown.
            response.body().close();
        }
    }
}
