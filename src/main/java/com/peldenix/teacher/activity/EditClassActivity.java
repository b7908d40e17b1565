/*
 * Lets a user manage a class: it reads the class's members, push setting, name and school from the
 * launching Intent and shows one set of controls to the creator and another to other members. The
 * creator can tick members in an expandable list and remove them, dissolve the class, or pick a
 * new school through SearchSchoolActivity. Other members can only leave the class. Each action
 * posts a form request through OkHttpUtils with this activity as the callback. onResponse and
 * onFailure match the request URL against the ServiceHostUtils endpoints and hand a parsed
 * RequestBean or an error code to mHandler, which changes views and state. A control is disabled
 * while its request is pending, and the handler enables it again.
 */
package com.peldenix.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.peldenix.teacher.adapters.TaskClassDetailsAdapter;
import com.peldenix.teacher.adapters.TaskClassDetailsAdapter.OnClickEditTaskClassUserName;
import com.peldenix.teacher.beans.TaskSendUserBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 编辑班级
 *
 */
public class EditClassActivity extends BaseActivity implements Callback, OnClickEditTaskClassUserName {

    private ImageView imgClassEditBack;
    private TextView txtClassEditName;
    private TextView txtClassDeleteUser;
    private TextView txtDisClass;
    //解散班级提示
    private TextView txtDisClassHint;
    private TextView txtClassSchoolName;
    private TextView txtClassChangeSchool;
    private View layChangeSchool;

    private SwitchCompat swcChangeSend;
    //退出班级
    private TextView txtQuitClass;
    // 退出班级提示
    private TextView txtQuitClassHint;

    private ExpandableListView exlsvClassEditUser;

    /**
     * The members shown and edited on this screen. The same list is passed to the adapter, trimmed
     * in place after a successful delete, and put into the back result.
     */
    private ArrayList<TaskSendUserBean> mClassUser;
    private TaskClassDetailsAdapter taskClassDetailsAdapter;
    /**
     * Number of members currently ticked in the list. The child click listener keeps it up to
     * date, and it is reset to 0 after a successful delete. The delete button is enabled only
     * while it is above zero.
     */
    private int checkedCount = 0;
    private MyApplication myApp;
    /**
     * Comes from the "isCreater" extra. When true, the delete, dissolve and school controls are
     * shown and leave is hidden; when false it is the reverse.
     */
    private boolean isCreater;
    /**
     * Class id sent in every request. It is 0 when the extra is missing.
     */
    private int taskgroupid;
    /**
     * 1 when push is on and 0 when it is off. It is read from the extra, rewritten by both push
     * branches of mHandler, and returned on back.
     */
    private int pushSwitch;

    //点击修改班级的时候提示框
    private Dialog mDialog;
    /**
     * Buttons inside mDialog. They are looked up only when the dialog is first built.
     */
    private TextView txtConfirmUpdate;
    private TextView txtCancelUpdate;

    /**
     * These values are the message codes used by mHandler, kept distinct from ChangeSchoolCode.
     * ExitClassMsg also becomes the result code given to setResult after a successful leave or
     * dissolve, so the caller receives 1.
     */
    private final int ExitClassMsg = 1;
    private final int ExitClassErrorMsg = 2;
    private final int SwitchPushMsg = 3;
    private final int SwitchPushError = 4;
    /**
     * This is the request code for SearchSchoolActivity.
     */
    private final int ChangeSchoolCode = 5;
    private final int DeleteUserMsg = 6;
    private final int ChangeSchoolMsg = 7;
    private final int DeleteUserErrorMsg = 8;
    private final int ChangeSchoolErrorMsg = 9;

    /**
     * Used only for display.
     */
    private String className;
    private String schoolName;
    /**
     * The school name from before the latest pick. It is put back when the server refuses the
     * change or the request fails.
     */
    private String oldSchoolName;
    /**
     * Set once a push or member change has gone through the handler, or a school was chosen. The back button returns
     * RESULT_OK with the updated extras only when this is true; otherwise no result is set.
     */
    private boolean changeData = false;
    /**
     * Reads every extra before building the list, so the adapter gets the member list and the
     * switch gets its starting state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_class);

        myApp = MyApplication.getApplication();

        imgClassEditBack = (ImageView) findViewById(R.id.imgClassEditBack);

        txtClassEditName = (TextView) findViewById(R.id.txtClassEditName);
        txtClassDeleteUser = (TextView) findViewById(R.id.txtClassDeleteUser);

        txtDisClass = (TextView) findViewById(R.id.txtDisClass);
        txtDisClassHint = (TextView) findViewById(R.id.txtDisClassHint);

        txtClassSchoolName = (TextView) findViewById(R.id.txtClassSchoolName);
        txtClassChangeSchool = (TextView) findViewById(R.id.txtClassChangeSchool);
        layChangeSchool = findViewById(R.id.layChangeSchool);

        swcChangeSend = (SwitchCompat) findViewById(R.id.swcChangeSend);

        txtQuitClass = (TextView) findViewById(R.id.txtQuitClass);
        txtQuitClassHint = (TextView) findViewById(R.id.txtQuitClassHint);

        exlsvClassEditUser = (ExpandableListView) findViewById(R.id.exlsvClassEditUser);

        isCreater = getIntent().getBooleanExtra("isCreater", false);
        // Each TaskSendUserBean carries its own checked flag. The list, the delete loop and the
        // handler all read that flag.
        mClassUser = getIntent().getParcelableArrayListExtra("classUser");
        taskgroupid = getIntent().getIntExtra("taskgroupid", 0);
        pushSwitch = getIntent().getIntExtra("pushSwitch", 0);
        className = getIntent().getStringExtra("className");
        schoolName = getIntent().getStringExtra("schoolName");

        txtClassEditName.setText(className);
        txtClassSchoolName.setText(schoolName);
        // This runs before initListener attaches the change listener, so setting the starting
        // state sends no push request.
        swcChangeSend.setChecked(pushSwitch == 1);
        if (isCreater) {
            txtClassDeleteUser.setVisibility(View.VISIBLE);
            txtQuitClass.setVisibility(View.GONE);
            txtQuitClassHint.setVisibility(View.GONE);
            // Only the creator gets an adapter. For everyone else taskClassDetailsAdapter stays
            // null and the list shows no rows.
            taskClassDetailsAdapter = new TaskClassDetailsAdapter(this, mClassUser, this);
            taskClassDetailsAdapter.setShowEditView(false);
            // Checkboxes are shown for choosing members to remove, and the edit views are hidden.
            taskClassDetailsAdapter.setShowCheckBox(true);
            exlsvClassEditUser.setAdapter(taskClassDetailsAdapter);
            // Every group starts expanded. onGroupClick consumes group clicks, so the groups stay
            // open.
            for (int i = 0; i < taskClassDetailsAdapter.getGroupCount(); i++) {
                exlsvClassEditUser.expandGroup(i);
            }
        } else {
            txtClassDeleteUser.setVisibility(View.GONE);
            txtDisClass.setVisibility(View.GONE);
            txtDisClassHint.setVisibility(View.GONE);
            layChangeSchool.setVisibility(View.GONE);
        }
        initListener();
    }

    /**
     * All buttons, including the dialog's, share the single onClick listener, which dispatches on
     * the view id.
     */
    private void initListener() {

        imgClassEditBack.setOnClickListener(onClick);
        txtClassDeleteUser.setOnClickListener(onClick);
        txtDisClass.setOnClickListener(onClick);
        txtQuitClass.setOnClickListener(onClick);
        txtClassChangeSchool.setOnClickListener(onClick);
        swcChangeSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A disabled switch only moves when a failed request flips it back: no request then.
                if (!swcChangeSend.isEnabled()) return;
                // The switch stays disabled until mHandler handles the push reply or failure. This
                // blocks a second request while one is pending.
                swcChangeSend.setEnabled(false);
                switchPush();
            }
        });

        exlsvClassEditUser.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The tapped member's checked flag is toggled directly on the bean that the
                // adapter holds.
                TaskSendUserBean sendUserBean = (TaskSendUserBean) taskClassDetailsAdapter.getChild(groupPosition, childPosition);
                // appuserid is turned into a string so it can be compared with the signed-in
                // user's id. A match means it is the user's own row, which cannot be ticked.
                String appuserId = String.valueOf(sendUserBean.getAppuserid());
                if (!myApp.getUserInfo().getId().equals(appuserId)) {
                    sendUserBean.setChecked(!sendUserBean.isChecked());
                    taskClassDetailsAdapter.notifyDataSetChanged();
                    if (sendUserBean.isChecked()) {
                        checkedCount++;
                    } else {
                        checkedCount--;
                    }
                    // For example, ticking two rows gives a count of 2 and enables the button.
                    // Unticking one leaves 1, so the button stays enabled. Unticking the last
                    // leaves 0 and disables it.
                    txtClassDeleteUser.setEnabled(checkedCount > 0);
                }
                // Returning true marks the click as handled, even when the user's own row was
                // ignored.
                return true;
            }
        });
        exlsvClassEditUser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming the click stops the list from collapsing the group.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // schoolId falls back to 0 if the picker omits it. The name shown is updated before the
        // server confirms the change and set back if the server refuses it or the request fails.
        if (requestCode == ChangeSchoolCode && resultCode == RESULT_OK) {
            // The old name is saved before the new one is applied, so a refusal or a failure can
            // restore it.
            int schoolId = data.getIntExtra("schoolId", 0);
            oldSchoolName = schoolName;
            schoolName = data.getStringExtra("schoolName");
            changeData = true;
            txtClassSchoolName.setText(schoolName);
            updateSchool(schoolId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the confirm dialog on the first call and reuses it afterwards. The message is chosen
     * from isCreater only at build time, which holds because isCreater is fixed for the life of
     * the activity.
     */
    private void showDialog() {
        if (mDialog == null) {
            LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_dialog_update, null);
            mDialog = new AlertDialog.Builder(this).create();
            // The custom layout is put on the window after show(), where it replaces the dialog's
            // own content.
            mDialog.show();
            mDialog.getWindow().setContentView(view);
            TextView textMsg = (TextView) view.findViewById(R.id.txtDialogMsg);
            textMsg.setText(isCreater ? "正在解散此班级，请慎重" : "是否退出当前班级");
            txtConfirmUpdate = (TextView) view.findViewById(R.id.txt_confirm_update);
            txtConfirmUpdate.setOnClickListener(onClick);
            txtCancelUpdate = (TextView) view.findViewById(R.id.txt_cancel_update);
            txtCancelUpdate.setTextColor(Color.parseColor("#666666"));
            txtCancelUpdate.setOnClickListener(onClick);
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Handles both the screen's buttons and the dialog's buttons, distinguishing them by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgClassEditBack:
                    // changeData is set by the push and delete branches of mHandler and by a school
                    // change, so this result carries members, push state and school name after one of those.
                    if (changeData) {
                        Intent intent = new Intent();
                        intent.putExtra("classUser", mClassUser);
                        intent.putExtra("pushSwitch", pushSwitch);
                        intent.putExtra("schoolName", schoolName);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    break;
                case R.id.txtClassDeleteUser:
                    deleteUser();
                    break;
                case R.id.txtDisClass:
                    showDialog();
                    break;
                case R.id.txtClassChangeSchool:
                    // The chosen school comes back through onActivityResult under
                    // ChangeSchoolCode.
                    Intent intent = new Intent(EditClassActivity.this, SearchSchoolActivity.class);
                    startActivityForResult(intent, ChangeSchoolCode);
                    break;
                // Leave and dissolve open the same dialog. On confirm, isCreater decides which
                // request is sent.
                case R.id.txtQuitClass:
                    showDialog();
                    break;
                case R.id.txt_cancel_update:
                    mDialog.dismiss();
                    break;
                case R.id.txt_confirm_update:
                    // The button is disabled to block repeat requests. The ExitClassMsg and
                    // ExitClassErrorMsg branches of mHandler enable it again.
                    if (isCreater) {
                        txtDisClass.setEnabled(false);
                        disClass();
                    } else {
                        txtQuitClass.setEnabled(false);
                        quitClass();
                    }
                    // The dialog is dismissed right after the request is sent, without waiting for
                    // the reply.
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the chosen school for this class. onResponse and onFailure recognise the reply by the
     * getUpdGroupSchool URL.
     */
    private void updateSchool(int schoolId) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("taskgroupid", String.valueOf(taskgroupid))
                .add("schoolId", String.valueOf(schoolId))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getUpdGroupSchool(), requestBody, this);
    }

    /**
     * Asks the server to remove the current user from the class. The reply shares the ExitClassMsg
     * handling with disClass.
     */
    private void quitClass() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("taskgroupid", String.valueOf(taskgroupid))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getExitTaskGroup(), requestBody, this);
    }

    /**
     * Asks the server to dissolve the class. onResponse matches this URL and the leave URL in one
     * branch, so both end in ExitClassMsg or ExitClassErrorMsg.
     */
    private void disClass() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("taskgroupid", String.valueOf(taskgroupid))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getDelTaskGroup(), requestBody, this);
    }

    /**
     * Collects the getId values of the ticked members, not their appuserid, into a bracketed comma
     * list. Walking from the end reverses the order: with members 3, 7 and 9 where 3 and 9 are
     * ticked, the field becomes "[9,3]". With nothing ticked it would be "[]", but the button is
     * enabled only while checkedCount is above zero.
     */
    private void deleteUser() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        // The flag puts a comma before every id except the first, so the list has no leading
        // comma.
        boolean first = true;
        for (int i = mClassUser.size() - 1; i >= 0; i--) {
            if (mClassUser.get(i).isChecked()) {
                if (first)
                    first = false;
                else
                    stringBuilder.append(",");
                stringBuilder.append(mClassUser.get(i).getId());
            }
        }
        // Disabled until mHandler handles the delete reply or failure.
        txtClassDeleteUser.setEnabled(false);
        stringBuilder.append("]");
        RequestBody requestBody = new FormEncodingBuilder()
                .add("taskgroupuserid", stringBuilder.toString())
                .add("appuserid", myApp.getUserInfo().getId())
                .add("taskgroupid", String.valueOf(taskgroupid))
                .build();

        OkHttpUtils.simplePost(ServiceHostUtils.getTaskClassDeleteUser(), requestBody, this);
    }

    /**
     * Called from the change listener after the switch has already moved, so isChecked gives the
     * state being requested.
     */
    private void switchPush() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("taskgroupid", String.valueOf(taskgroupid))
                .add("state", swcChangeSend.isChecked() ? "1" : "0") //0(关闭推送) 1(接收推送)
                .build();

        OkHttpUtils.simplePost(ServiceHostUtils.getClassSendPush(), requestBody, this);
    }

    /**
     * Required by OnClickEditTaskClassUserName. Both bodies do nothing here, and
     * setShowEditView(false) hides the edit views on this screen.
     */
    @Override
    public void clickPos(int groupIndex, int childIndex) {
        // TODO 地址编辑点击
    }

    @Override
    public void clickPhone(int groupIndex, int childIndex) {
        // TODO 号码编辑点击
    }

    /**
     * Routes a failure by the whole request URL string, so each ServiceHostUtils getter must give
     * the same text the request was posted to. A URL that matches none of the endpoints is
     * ignored. onResponse also calls this method for non-2xx replies.
     */
    @Override
    public void onFailure(Request request, IOException e) {

        String strUrl = request.httpUrl().toString();
        if (strUrl.equals(ServiceHostUtils.getClassSendPush())) {
            // This branch has the same effect as sendEmptyMessage with SwitchPushError.
            Message msg = mHandler.obtainMessage();
            msg.what = SwitchPushError;
            mHandler.sendMessage(msg);
        } else if (strUrl.equals(ServiceHostUtils.getExitTaskGroup())
                || strUrl.equals(ServiceHostUtils.getDelTaskGroup())) {
            Message msg = mHandler.obtainMessage();
            msg.what = ExitClassErrorMsg;
            mHandler.sendMessage(msg);
        } else if (strUrl.equals(ServiceHostUtils.getTaskClassDeleteUser())) {
            mHandler.sendEmptyMessage(DeleteUserErrorMsg);
        } else if (strUrl.equals(ServiceHostUtils.getUpdGroupSchool())) {
            mHandler.sendEmptyMessage(ChangeSchoolErrorMsg);
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Non-2xx responses are closed and handled like a failed request. The body is read once here and parsed
        // per endpoint.
        if (response.isSuccessful()) {
            // Each matched endpoint has its body parsed as RequestBean<String> and forwarded. The
            // "200" check on the code is left to mHandler.
            Gson gson = new Gson();
            String strUrl = response.request().httpUrl().toString();
            String strData = response.body().string();
            if (strUrl.equals(ServiceHostUtils.getTaskClassDeleteUser())) {
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = DeleteUserMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (strUrl.equals(ServiceHostUtils.getExitTaskGroup())
                    || strUrl.equals(ServiceHostUtils.getDelTaskGroup())) {
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = ExitClassMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (strUrl.equals(ServiceHostUtils.getClassSendPush())) {
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = SwitchPushMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (strUrl.equals(ServiceHostUtils.getUpdGroupSchool())) {
                Type type = new TypeToken<RequestBean<String>>() {
                }.getType();
                RequestBean<String> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = ChangeSchoolMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            response.body().close();
            onFailure(response.request(), new IOException("HTTP " + response.code()));
        }
    }

    /**
     * Created with no Looper argument while the activity is being built, so its messages run on
     * the activity's main thread. All view and state changes that follow a request happen here.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Both buttons are enabled again whatever the reply says. Only code "200" closes
                // the screen; any other code leaves it open without a message.
                case ExitClassMsg://退出班级 返回数据
                    txtDisClass.setEnabled(true);
                    txtQuitClass.setEnabled(true);
                    RequestBean<String> data = (RequestBean<String>) msg.obj;
                    if (data.getCode().equals("200")) {
                        setResult(msg.what);
                        finish();
                    }
                    break;
                case ExitClassErrorMsg:
                    txtDisClass.setEnabled(true);
                    txtQuitClass.setEnabled(true);
                    MyToast.makeText(EditClassActivity.this, "连接服务器失败，请检查您的网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                // The ticked members are still ticked, so the button is enabled again only if
                // checkedCount is still above zero.
                case DeleteUserErrorMsg:
                    txtClassDeleteUser.setEnabled(checkedCount > 0);
                    MyToast.makeText(EditClassActivity.this, "连接服务器失败，请检查您的网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                case ChangeSchoolErrorMsg:
                    // Puts back the name saved in onActivityResult, both in the field and in the
                    // view.
                    schoolName = oldSchoolName;
                    txtClassSchoolName.setText(schoolName);
                    MyToast.makeText(EditClassActivity.this, "连接服务器失败，请检查您的网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SwitchPushMsg://设置推送返回数据
                    // A refused change flips the switch back while it is still disabled, so no new request goes out.
                    if (!((RequestBean<String>) msg.obj).getCode().equals("200")) {
                        swcChangeSend.setChecked(!swcChangeSend.isChecked());
                    }
                    // pushSwitch is taken from the switch after any flip-back. For example, if the
                    // switch is turned from on to off and the server refuses, it is flipped back
                    // on and pushSwitch becomes 1.
                    changeData = true;
                    swcChangeSend.setEnabled(true);
                    pushSwitch = swcChangeSend.isChecked() ? 1 : 0;
                    break;
                // A network failure always flips the switch back. This happens while the switch is
                // still disabled, so the listener sends nothing.
                case SwitchPushError:
                    changeData = true;
                    swcChangeSend.setChecked(!swcChangeSend.isChecked());
                    swcChangeSend.setEnabled(true);
                    pushSwitch = swcChangeSend.isChecked() ? 1 : 0;
                    break;
                // On "200" the name already shown is kept. Any other code restores the old name
                // and shows the server's msg text.
                case ChangeSchoolMsg:
                    RequestBean<String> schoolMsg = (RequestBean<String>) msg.obj;
                    if (!schoolMsg.getCode().equals("200")) {
                        schoolName = oldSchoolName;
                        txtClassSchoolName.setText(schoolName);
                        MyToast.makeText(EditClassActivity.this, schoolMsg.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DeleteUserMsg: //删除成员返回数据
                    changeData = true;
                    RequestBean<String> delMsg = (RequestBean<String>) msg.obj;
                    if (delMsg.getCode().equals("200")) {
                        MyToast.makeText(EditClassActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // Walking backwards means a removal cannot shift an index that has not
                        // been visited yet.
                        for (int index = mClassUser.size() - 1; index >= 0; index--) {
                            if (mClassUser.get(index).isChecked()) {
                                mClassUser.remove(index);
                            }
                        }
                        // 已选中的成员都已删除
                        checkedCount = 0;
                        // Gives the trimmed list to the adapter so the removed rows disappear.
                        taskClassDetailsAdapter.changeData(mClassUser);
                        // 成功
                    } else {
                        // The refused members stay ticked and checkedCount is unchanged, so the
                        // button is simply enabled again.
                        txtClassDeleteUser.setEnabled(true);
                        MyToast.makeText(EditClassActivity.this, "没有删除权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
