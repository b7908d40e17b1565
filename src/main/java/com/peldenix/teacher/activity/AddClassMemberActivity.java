/*
 * Collects a list of people to add to a task group and submits them in one POST. Entries come from
 * the contacts picker started for a result, or from a reusable dialog that both adds and edits
 * rows. Both paths de-duplicate by phone number into mAddMember, which the adapter displays. The
 * complete button is enabled only while the list is non-empty, and it is disabled while a submit
 * is in flight. The network callback arrives off the UI thread, so results are handed to mHandler,
 * which re-enables the button and either finishes with RESULT_OK or shows a toast.
 */
package com.peldenix.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.peldenix.teacher.adapters.AddMemberAdapter;
import com.peldenix.teacher.beans.ContactBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 添加成员
 */
public class AddClassMemberActivity extends BaseActivity implements Callback {

    private ImageView imgAddMemberBack;
    private TextView txtAddMemberTitle,txtAddMemberComplete,txtImportMember,txtHandAddMember;
    private ListView lsvAddMember;

    /**
     * Both come from the launching intent and default to 1. type picks the teacher or member title
     * text and is also sent with the POST.
     */
    private int type,taskgroupid;
    /**
     * A single list shared by the adapter, the dialog, the import result and the POST body. Every
     * change is followed by notifyDataSetChanged and a refresh of the complete button's enabled
     * state.
     */
    private ArrayList<ContactBean> mAddMember;
    private AddMemberAdapter addMemberAdapter;
    /**
     * The row being edited. It is set only when an edit icon is tapped, and it is read by
     * showDialog and the confirm handler while isEdit is true.
     */
    private ContactBean curContact;

    /**
     * Chooses whether the shared dialog adds a new contact or rewrites curContact.
     */
    private boolean isEdit;
    private Dialog mDialog;
    private TextView txtDialogTitle,txtConfirmEdit,txtCancelEdit;
    private EditText edtClassUserName,edtClassUserPhone;
    private TextView txtClassUserNameHint,txtClassUserPhoneHint;

    /**
     * Request code for the contacts picker. The two message codes below route handler messages
     * from the network callback.
     */
    private final int ImportUserRequestCode = 1;
    private final int ImportMemberMsg  = 2;
    private final int ImportMemberErrorMsg  = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class_member);

        imgAddMemberBack = (ImageView) findViewById(R.id.imgAddMemberBack);
        txtAddMemberTitle = (TextView) findViewById(R.id.txtAddMemberTitle);
        txtAddMemberComplete = (TextView) findViewById(R.id.txtAddMemberComplete);
        txtImportMember = (TextView) findViewById(R.id.txtImportMember);
        txtHandAddMember = (TextView) findViewById(R.id.txtHandAddMember);
        lsvAddMember = (ListView) findViewById(R.id.lsvAddMember);
        type        = getIntent().getIntExtra("type",1);
        taskgroupid = getIntent().getIntExtra("taskgroupid",1);

        if(type == 1){
            txtAddMemberTitle.setText("添加老师");
        }else{
            txtAddMemberTitle.setText("添加成员");
        }

        initListener();

        mAddMember = new ArrayList<>();
        // The adapter gets the same click listener, so the edit and delete icons in each row are
        // handled by the switch in onClick.
        addMemberAdapter = new AddMemberAdapter(this,mAddMember,onClick);
        lsvAddMember.setAdapter(addMemberAdapter);
        // Starts disabled because the list is empty.
        txtAddMemberComplete.setEnabled(mAddMember.size()>0);
    }

    private void initListener(){
        imgAddMemberBack.setOnClickListener(onClick);
        txtAddMemberComplete.setOnClickListener(onClick);

        txtImportMember.setOnClickListener(onClick);
        txtHandAddMember.setOnClickListener(onClick);
        txtAddMemberComplete.setOnClickListener(onClick);
    }

    /**
     * 显示添加成员的对话框
     */
    private void showDialog(){
        // The dialog is built once and reused. Later calls only re-show it and refresh its texts.
        if (mDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 去加载布局
            View view = inflater.inflate(R.layout.layout_add_member_dialog, null);
            // Shown before setting content, so the custom view replaces what the AlertDialog puts
            // into its window when it is first shown.
            mDialog = new AlertDialog.Builder(this).create();
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(view);

            WindowManager.LayoutParams params = window.getAttributes();
            // Keeps the soft keyboard open while the dialog is up. The flags assignment replaces
            // any flags already on the window with the dim-behind flag alone.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);

            txtDialogTitle       = (TextView)view.findViewById(R.id.txtDialogTitle);
            edtClassUserName     = (EditText)view.findViewById(R.id.edtClassUserName);
            txtClassUserNameHint = (TextView)view.findViewById(R.id.txtClassUserNameHint);
            edtClassUserPhone    = (EditText)view.findViewById(R.id.edtClassUserPhone);
            txtClassUserPhoneHint= (TextView)view.findViewById(R.id.txtClassUserPhoneHint);
            txtConfirmEdit       = (TextView)view.findViewById(R.id.txtConfirmEdit);
            txtConfirmEdit.setOnClickListener(onClick);
            txtCancelEdit        = (TextView)view.findViewById(R.id.txtCancelEdit);
            txtCancelEdit.setOnClickListener(onClick);
        }else{
            if(!mDialog.isShowing())
                mDialog.show();
        }
        // Title and fields are set on every call because the dialog is reused between add and edit
        // modes.
        if(isEdit){
            txtDialogTitle.setText("修改信息");
            txtConfirmEdit.setText("修改");
            edtClassUserName.setText(curContact.getName());
            edtClassUserPhone.setText(curContact.getPhone());
        }else{
            edtClassUserName.setText("");
            edtClassUserPhone.setText("");
            txtConfirmEdit.setText("添加");
            if(type == 1){
                txtDialogTitle.setText("添加老师");
            }else{

                txtDialogTitle.setText("添加成员");
            }
        }
    }

    /**
     * 添加一个成员到群组中
     */
    private void addMemberPost(){
        // Builds a JSON array by hand. For example, two entries give
        // [{"tel":"1","name":"A"},{"tel":"2","name":"B"}] and an empty list gives []. The comma is
        // skipped after the last element.
        StringBuilder userBuilder = new StringBuilder();
        userBuilder.append("[");
        for(int i = 0; i < mAddMember.size(); i++ ){
            userBuilder.append("{");
            userBuilder.append("\"tel\":\""+escapeJson(mAddMember.get(i).getPhone())+"\",");
            userBuilder.append("\"name\":\""+escapeJson(mAddMember.get(i).getName())+"\"");
            userBuilder.append("}");
            if(i < mAddMember.size()-1)
                userBuilder.append(",");
        }
        userBuilder.append("]");
        // Sent as form fields; groupmember carries the whole JSON text as a single string value.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", MyApplication.getApplication().getUserInfo().getId())
                .add("taskgroupid", String.valueOf(taskgroupid))
                .add("type", String.valueOf(type))
                .add("groupmember", userBuilder.toString())
                .build();
        // The reply arrives through this activity's onResponse or onFailure.
        OkHttpUtils.simplePost(ServiceHostUtils.getAddMember(), requestBody, this);
    }

    /**
     * 转义JSON字符串中的反斜杠和双引号
     */
    private static String escapeJson(String value){
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; for example a"b becomes a\"b. A null value becomes the text null
        // through String.valueOf.
        return String.valueOf(value).replace("\\","\\\\").replace("\"","\\\"");
    }

    /**
     * 检查输入的字符串是否合法
     */
    private boolean checkedInput(){
        // The phone is checked only once the name is non-empty, so at most one hint turns on per
        // call. Returns true only when both checks pass.
        boolean isRight = false;
        if(StringUtils.isEmpty(edtClassUserName.getText().toString())){
            txtClassUserNameHint.setVisibility(View.VISIBLE);
        }else {
            txtClassUserNameHint.setVisibility(View.INVISIBLE);
           if(!StringUtils.isChinaPhone(edtClassUserPhone.getText().toString())){
               txtClassUserPhoneHint.setVisibility(View.VISIBLE);
               // Makes the next focus select the rejected number so it can be retyped.
               edtClassUserPhone.setSelectAllOnFocus(true);
           }else{
               txtClassUserPhoneHint.setVisibility(View.INVISIBLE);
               isRight = true;
           }
        }
        return isRight;
    }

    /**
     * 响应各种点击事件
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgAddMemberBack :
                    AddClassMemberActivity.this.finish();
                    break;
                case R.id.txtAddMemberComplete:
                    // Disabled here to block repeat submits. mHandler re-enables it for both a
                    // reply and an error.
                    txtAddMemberComplete.setEnabled(false);
                    addMemberPost();
                    break;
                case R.id.txtImportMember:
                    Intent intent = new Intent(AddClassMemberActivity.this,ImportContactsActivity.class);
                    // The picked contacts are merged in onActivityResult.
                    startActivityForResult(intent, ImportUserRequestCode);
                    break;
                case R.id.txtHandAddMember:
                    isEdit = false;
                    showDialog();
                    break;
                case R.id.imgEditClassUser:
                    if(view.getTag() != null){
                        // The tag is read as the row's index into mAddMember.
                        int index = (Integer)view.getTag();
                        isEdit = true;
                        curContact = mAddMember.get(index);
                        showDialog();
                    }
                    break;
                case R.id.imgDelClassUser:
                    if(view.getTag() != null){
                        int index = (Integer)view.getTag();
                        // remove(int) removes by position, because index is a primitive int and
                        // not an Integer object.
                        mAddMember.remove(index);
                        txtAddMemberComplete.setEnabled(mAddMember.size()>0);
                        addMemberAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.txtCancelEdit:
                    mDialog.dismiss();
                    break;
                case R.id.txtConfirmEdit:
                    if(checkedInput()){
                        if(!isEdit){
                            // A new contact is added only when no existing entry has the same
                            // phone text. A duplicate is dropped without notice, and the dialog
                            // still closes.
                            boolean existTeacher = false;
                            for(int i = 0; i < mAddMember.size();i++){
                                if(edtClassUserPhone.getText().toString().equals(mAddMember.get(i).getPhone())){
                                    existTeacher = true;
                                    break;
                                }
                            }
                            if(!existTeacher) {
                                ContactBean about = new ContactBean();
                                about.setName(edtClassUserName.getText().toString());
                                about.setPhone(edtClassUserPhone.getText().toString());
                                mAddMember.add(about);
                                addMemberAdapter.notifyDataSetChanged();
                            }
                            txtAddMemberComplete.setEnabled(mAddMember.size()>0);
                        }else{
                            // Edits the list element in place, since curContact refers to the same
                            // object held in mAddMember.
                            curContact.setName(edtClassUserName.getText().toString());
                            curContact.setPhone(edtClassUserPhone.getText().toString());
                            addMemberAdapter.notifyDataSetChanged();
                        }
                        // Closes only after valid input. On invalid input the dialog stays open
                        // with its hints shown.
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying data is merged; cancelling the picker leaves the list
        // unchanged.
        if(requestCode == ImportUserRequestCode && resultCode == RESULT_OK && data != null){
            ArrayList<ContactBean> checkData  = data.getParcelableArrayListExtra("checkedContacts");
                // Each picked contact is checked against the list as it grows, so duplicates
                // within the picked set are dropped too. For example, picking phones 1, 2, 1 with
                // 2 already listed adds only 1.
                for(int i = 0; i < checkData.size();i++){
                    boolean isExist = false;
                    for(int j = 0; j < mAddMember.size();j++){
                        if(checkData.get(i).getPhone().equals(mAddMember.get(j).getPhone())){
                            isExist = true;
                            break;
                        }
                    }
                    if(!isExist)
                       mAddMember.add(checkData.get(i));
                }
                txtAddMemberComplete.setEnabled(mAddMember.size()>0);
                addMemberAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on the main thread along with the activity, so messages sent from the network thread
     * are handled on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ImportMemberMsg:
                    txtAddMemberComplete.setEnabled(true);
                    RequestBean<String> data = (RequestBean<String>)msg.obj;
                    // A code of 200 in the parsed body counts as success. Any other code shows the
                    // no-permission toast and keeps the screen open.
                    if(data.getCode().equals("200")){
                        MyToast.makeText(AddClassMemberActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        AddClassMemberActivity.this.finish();
                    }else{
                        MyToast.makeText(AddClassMemberActivity.this,"没有修改权限",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ImportMemberErrorMsg:
                    txtAddMemberComplete.setEnabled(true);
                    MyToast.makeText(AddClassMemberActivity.this,"服务器连接失败，请检查您的网络后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onFailure(Request request, IOException e) {
        // Runs on the network thread and only posts the error code, so the handler does the UI
        // work.
        Message msg = mHandler.obtainMessage();
        msg.what = ImportMemberErrorMsg;
        mHandler.sendMessage(msg);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Response response) throws IOException {
        // Only successful responses to the add-member URL are parsed and passed on. Any other
        // response sends the error message, and an unsuccessful body is closed unread.
        if(response.isSuccessful()){
            Gson gson = new Gson();
            // The request URL is compared exactly with the add-member URL, so a reply for any
            // other URL falls through to the error message.
            String strUrl = response.request().httpUrl().toString();
            // string() reads the body and closes it, so the body is not closed again on this path.
            String strData = response.body().string();
            if (strUrl.equals(ServiceHostUtils.getAddMember())){
                // A TypeToken keeps the generic argument that erasure would drop, so Gson builds a
                // RequestBean<String>.
                Type type = new TypeToken<RequestBean<String>>() {}.getType();
                RequestBean<String> data = (RequestBean<String>)gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = ImportMemberMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
                return;
            }
        }else{
            response.body().close();
        }
        Message msg = mHandler.obtainMessage();
        msg.what = ImportMemberErrorMsg;
        mHandler.sendMessage(msg);
    }
}
