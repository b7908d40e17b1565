/*
 * Shows one task group's name, school and member list, letting the group's creator add members,
 * rename the class and rename members, while other users only reach a settings screen. onCreate
 * reads the group id and display fields from the launching intent, then getClassMember posts a
 * form request. onResponse parses the reply on the OkHttp thread and hands it to mHandler, which
 * builds the adapter and expands every group on the main thread. Sub-screens are started for
 * result, and onActivityResult either reloads the list, patches the shown fields or swaps in a
 * returned list. ChangeData records any change so the back button can report RESULT_OK to the
 * caller.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.TaskClassDetailsAdapter;
import com.peldenix.teacher.beans.TaskSendUserBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Implements the OkHttp Callback so replies to getClassMember arrive in onResponse, and the
 * adapter's row listener so taps on a member's name or phone come back as clickPos and clickPhone.
 */
public class TaskClassDetailsActivity extends BaseActivity implements com.squareup.okhttp.Callback, TaskClassDetailsAdapter.OnClickEditTaskClassUserName {
    private ImageView imgTaskClassBack;
    private ExpandableListView exlsvClassUser;
    private TextView txtClassName;
    private TextView txtAddClassUser, txtAddClassTeacher, txtClassEditor;
    private View layAddClassUser;
    private ImageView imgEditClassName;
    private TextView txtClassSchool;
    /**
     * Group id from the "taskgroupid" extra (0 if absent); it is sent with the member request and
     * passed to every sub-screen.
     */
    private int taskgroupid;
    private final int ClassMemberMsg = 1;
    /**
     * Request codes 2 to 5 tell onActivityResult which sub-screen returned; EditUserNameCode is
     * the one used by clickPos.
     */
    private final int AddMemberCode =2;
    private final int EditClassNameCode =3;
    private final int EditUserNameCode =4;
    private final int EditClassUserCode =5;
    /**
     * Compared as a string with the logged-in user's id to decide creator rights; the same test is
     * repeated when opening the editor and when building the adapter.
     */
    private int createUserId;
    /**
     * Member list shown by the adapter; it is null until the first reply and is replaced on each
     * reload and by an EditClassActivity result.
     */
    private ArrayList<TaskSendUserBean> mClassUser;
    private TaskClassDetailsAdapter taskClassDetailsAdapter;
    private MyApplication myApp;
    // 返回数据是否改变
    private boolean ChangeData = false;
    private String className;
    private String schoolName;
    /**
     * Passed through to EditClassActivity and replaced from its result, defaulting to 0 in both
     * places.
     */
    private int pushSwitch=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_class_details);
        myApp = MyApplication.getApplication();
        exlsvClassUser=(ExpandableListView)findViewById(R.id.exlsvClassUser);
        imgTaskClassBack=(ImageView) findViewById(R.id.imgTaskClassBack);
        txtClassName=(TextView)findViewById(R.id.txtClassName);
        txtAddClassUser = (TextView)findViewById(R.id.txtAddClassUser);
        txtAddClassTeacher = (TextView)findViewById(R.id.txtAddClassTeacher);
        txtClassEditor=(TextView)findViewById(R.id.txtClassEditor);
        layAddClassUser=findViewById(R.id.layAddClassUser);
        imgEditClassName=(ImageView)findViewById(R.id.imgEditClassName);
        txtClassSchool=(TextView)findViewById(R.id.txtClassSchool);

        taskgroupid=getIntent().getIntExtra("taskgroupid",0);
        className = getIntent().getStringExtra("className");
        schoolName = getIntent().getStringExtra("schoolName");
        pushSwitch=getIntent().getIntExtra("pushSwitch",0);
        txtClassName.setText(className);
        // An empty or missing school name shows the placeholder text instead.
        txtClassSchool.setText(StringUtils.isEmpty(schoolName)?"未入驻学校":schoolName);
        createUserId = getIntent().getIntExtra("createUserId",0);
        // A non-creator loses the add-member row and the rename icon and sees "设置" on the editor
        // button; for the creator the button stays disabled until mHandler enables it after the
        // member list has loaded.
        if(!myApp.getUserInfo().getId().equals(String.valueOf(createUserId))){
            layAddClassUser.setVisibility(View.GONE);
            txtClassEditor.setText("设置");
            imgEditClassName.setVisibility(View.GONE);
        }
        else {
            txtClassEditor.setEnabled(false);
        }
        initListener();
        getClassMember();
    }
    private void initListener() {
        imgTaskClassBack.setOnClickListener(onClick);
        txtClassEditor.setOnClickListener(onClick);
        txtAddClassTeacher.setOnClickListener(onClick);
        txtAddClassUser.setOnClickListener(onClick);
        imgEditClassName.setOnClickListener(onClick);

        // Returning true consumes group clicks, so groups cannot be collapsed; they are all
        // expanded when the list loads.
        exlsvClassUser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                    return true;

            }
        });
    }

    /**
     * Asks for page 1 of the group's members on behalf of the current user; called from onCreate
     * and again after members are added.
     */
    private void getClassMember(){
        RequestBody requestBody=new FormEncodingBuilder()
                .add("taskgroupid",String.valueOf(taskgroupid))
                .add("pageNo","1")
                .add("appuserid",myApp.getUserInfo().getId())
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getTaskClassMember(),requestBody,this);

    }
    /**
     * One listener serves all five clickable views, dispatching on the view id.
     */
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgTaskClassBack:
                    // The caller is told of a change only if some sub-screen reported one;
                    // otherwise the screen closes with the default result.
                    if(ChangeData)
                        setResult(RESULT_OK);
                    finish();
                    break;
                // Both add buttons open the same screen with the same request code and differ only
                // in the "type" extra: 2 here, 1 for txtAddClassTeacher.
                case R.id.txtAddClassUser:
                    Intent intentAddClassUser=new Intent(TaskClassDetailsActivity.this,AddClassMemberActivity.class);
                    intentAddClassUser.putExtra("type",2);
                    intentAddClassUser.putExtra("taskgroupid",taskgroupid);
                    startActivityForResult(intentAddClassUser,AddMemberCode);
                    break;
                case R.id.txtAddClassTeacher:
                    Intent intentAddClassTeacher=new Intent(TaskClassDetailsActivity.this,AddClassMemberActivity.class);
                    intentAddClassTeacher.putExtra("type",1);
                    intentAddClassTeacher.putExtra("taskgroupid",taskgroupid);
                    startActivityForResult(intentAddClassTeacher,AddMemberCode);
                    break;
                case R.id.txtClassEditor:
                    Intent editClassIntent=new Intent(TaskClassDetailsActivity.this,EditClassActivity.class);
                    // Creator status is recomputed and sent along with the current list, push
                    // setting, names and group id.
                    editClassIntent.putExtra("isCreater",myApp.getUserInfo().getId().equals(String.valueOf(createUserId)));
                    editClassIntent.putExtra("classUser",mClassUser);
                    editClassIntent.putExtra("pushSwitch",pushSwitch);
                    editClassIntent.putExtra("className",className);
                    editClassIntent.putExtra("schoolName",schoolName);
                    editClassIntent.putExtra("taskgroupid",taskgroupid);
                    startActivityForResult(editClassIntent,EditClassUserCode);
                    break;
                case R.id.imgEditClassName:
                    // ChangeClassNameActivity also serves member renames; editClassName true
                    // selects a class rename, with the current class name as the hint.
                    Intent intentChangeClassName=new Intent(TaskClassDetailsActivity.this,ChangeClassNameActivity.class);
                    intentChangeClassName.putExtra("taskgroupid",taskgroupid);
                    intentChangeClassName.putExtra("strHint", className);
                    intentChangeClassName.putExtra("editClassName",true);
                    startActivityForResult(intentChangeClassName,EditClassNameCode);
                    break;
            }
        }
    };
    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
               case ClassMemberMsg:
                   //加载返回数据
                   txtClassEditor.setEnabled(true);
                   RequestListBean<TaskSendUserBean> data=(RequestListBean<TaskSendUserBean>)msg.obj;
                   mClassUser = data.getData();
                   // A new adapter is built for every reply, so a reload after adding members
                   // replaces the whole list.
                   taskClassDetailsAdapter=new TaskClassDetailsAdapter(TaskClassDetailsActivity.this, mClassUser,TaskClassDetailsActivity.this);
                   // The adapter's edit control is shown only to the group's creator.
                   taskClassDetailsAdapter.setShowEditView(myApp.getUserInfo().getId().equals(String.valueOf(createUserId)));
                   exlsvClassUser.setAdapter(taskClassDetailsAdapter);
                   // Expands every group, since group clicks are consumed and the user could not
                   // open them.
                   for (int i=0;i<taskClassDetailsAdapter.getGroupCount();i++){
                       exlsvClassUser.expandGroup(i);
                   }
                  break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A member added returns RESULT_OK: mark the change and fetch the list again from the
        // server.
        if (requestCode==AddMemberCode&&resultCode==RESULT_OK){
            ChangeData = true;
            getClassMember();
        }else if(requestCode==EditClassNameCode&&resultCode==RESULT_OK){
            ChangeData = true;
            // The new class name comes back under the "className" extra and is only shown on
            // screen.
            String resultName = data.getStringExtra("className");
            txtClassName.setText(resultName);
        }else if(requestCode==EditUserNameCode&&resultCode==RESULT_OK){
            // The member rename also returns under "className"; editUser is the bean chosen in
            // clickPos and is changed in place, so a refresh of the adapter is enough.
            editUser.setName(data.getStringExtra("className"));
            taskClassDetailsAdapter.notifyDataSetChanged();
        }else if(requestCode==EditClassUserCode){
            // On RESULT_FIRST_USER, this screen closes and tells its own caller to reload.
            if(resultCode==RESULT_FIRST_USER){
                setResult(RESULT_OK);
                finish();
            }else if(resultCode==RESULT_OK){
                ChangeData = true;
                mClassUser = data.getParcelableArrayListExtra("classUser");
                pushSwitch = data.getIntExtra("pushSwitch",0);
                schoolName = data.getStringExtra("schoolName");
                // The adapter exists only after the first member reply, so the list is swapped in
                // only when it does.
                if(taskClassDetailsAdapter!=null){
                    taskClassDetailsAdapter.changeData(mClassUser);
                    taskClassDetailsAdapter.notifyDataSetChanged();
                }
                txtClassSchool.setText(StringUtils.isEmpty(schoolName)?"未入驻学校":schoolName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Runs on OkHttp's worker thread; the body is read once and the request URL decides which
        // handler gets it, here only the member list.
        if(response.isSuccessful()){
            Gson gson=new Gson();
            String strUrl=response.request().httpUrl().toString();
            String strData=response.body().string();
            if(strUrl.equals(ServiceHostUtils.getTaskClassMember())){
                Type type = new TypeToken<RequestListBean<TaskSendUserBean>>() {
                }.getType();
                RequestListBean<TaskSendUserBean> data=gson.fromJson(strData,type);
                // Parsed data is passed to the main thread as a message, because views cannot be
                // changed from this thread.
                Message msg=mHandler.obtainMessage();
                msg.what=ClassMemberMsg;
                msg.obj=data;
                mHandler.sendMessage(msg);
            }
        }else{
            // For an unsuccessful reply the body is closed without being read.
            response.body().close();
        }
    }
    /**
     * Member picked in clickPos, kept until the EditUserNameCode result arrives to receive the new
     * name.
     */
    private TaskSendUserBean editUser;
    @Override
    public void clickPos(int groupPosition, int childPosition) {
        // Opens the rename screen for one member: the member's id, the group id and the current
        // name as hint, with editClassName false.
        editUser = (TaskSendUserBean) taskClassDetailsAdapter.getChild(groupPosition, childPosition);
        Intent intent=new Intent(TaskClassDetailsActivity.this,ChangeClassNameActivity.class);
        intent.putExtra("taskgroupuserid",editUser.getId());
        intent.putExtra("taskgroupid",taskgroupid);
        intent.putExtra("strHint",editUser.getName());
        intent.putExtra("editClassName",false);
        startActivityForResult(intent,EditUserNameCode);

    }

    @Override
    public void clickPhone(int groupPosition, int childPosition) {
        // Builds a "tel:" URI from the member's phone and opens the dialer with it; ACTION_DIAL
        // only fills in the number and does not place the call.
        String strTel=((TaskSendUserBean) taskClassDetailsAdapter.getChild(groupPosition, childPosition)).getTel();
        Intent intent=new Intent(Intent.ACTION_DIAL);
        Uri data=Uri.parse("tel:"+strTel);
        intent.setData(data);
        startActivity(intent);
    }


}
