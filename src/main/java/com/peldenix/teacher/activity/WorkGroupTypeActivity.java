/*
 * Lets the user pick a member type, "1" for the student group or "2" for the teacher group, on a
 * SendWorkBean passed in under "sendBean". Next hands the bean to WorkTypeActivity, which in turn
 * leads to WorkGradeTypeActivity. When that chain ends with RESULT_OK, this screen finishes with
 * RESULT_OK too. When a later screen cancels and returns the bean, this screen takes the returned
 * copy, so choices made further along are kept.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.SendWorkBean;
import com.peldenix.teacher.view.MyToast;

/**
 * 选择各个圈子作品详情的分组
 */
public class WorkGroupTypeActivity extends BaseActivity {
    private RadioGroup rgGroupType;
    private TextView txtWorkGroupTypeBack;
    private TextView txtWorkGroupTypeNext;
    private SendWorkBean sendWorkBean;
    /**
     * Request code used to recognise the result coming back from WorkTypeActivity.
     */
    private final int SendWorkRequest=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_type);
        txtWorkGroupTypeBack= (TextView) findViewById(R.id.txtWorkGroupTypeBack);
        txtWorkGroupTypeBack.setOnClickListener(onClick);
        txtWorkGroupTypeNext= (TextView) findViewById(R.id.txtWorkGroupTypeNext);
        txtWorkGroupTypeNext.setOnClickListener(onClick);
        rgGroupType= (RadioGroup) findViewById(R.id.rgGroupType);
        rgGroupType.setOnCheckedChangeListener(onCheckedChangeListener);
        sendWorkBean=getIntent().getParcelableExtra("sendBean");
        // Restores a choice the bean already holds. Because the listener is attached first,
        // check() fires it and writes the same value back; for example, membertype "2" checks
        // rbTeacherGroup, which sets "2" again.
        if(sendWorkBean.getMembertype()!=null) {
            if (sendWorkBean.getMembertype().equals("1")) {
                rgGroupType.check(R.id.rbStudentGroup);
            } else if (sendWorkBean.getMembertype().equals("2")) {
                rgGroupType.check(R.id.rbTeacherGroup);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The bean goes back with RESULT_CANCELED, so the previous screen keeps the member type
        // picked here.
        Intent intent=new Intent();
        intent.putExtra("sendBean",sendWorkBean);
        setResult(RESULT_CANCELED,intent);
        finish();
        super.onBackPressed();
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.rbStudentGroup:
                    //学生组
                    sendWorkBean.setMembertype("1");
                    break;
                case R.id.rbTeacherGroup:
                    //老师组
                    sendWorkBean.setMembertype("2");
                    break;
            }
        }
    };
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.txtWorkGroupTypeBack://返回
                    Intent intent=new Intent();
                    intent.putExtra("sendBean",sendWorkBean);
                    WorkGroupTypeActivity.this.setResult(RESULT_CANCELED,intent);
                    WorkGroupTypeActivity.this.finish();
                    break;
                case R.id.txtWorkGroupTypeNext://下一步
                    int checkID=rgGroupType.getCheckedRadioButtonId();
                    // Moving on requires one of the two buttons; otherwise a toast asks for a
                    // choice.
                    if(checkID==R.id.rbStudentGroup||checkID==R.id.rbTeacherGroup){
                        Intent sendwork=new Intent(WorkGroupTypeActivity.this,WorkTypeActivity.class);
                        sendwork.putExtra("sendBean",sendWorkBean);
                        startActivityForResult(sendwork,SendWorkRequest);
                    } else{
                        MyToast.makeText(WorkGroupTypeActivity.this,"请选择作品分组",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(SendWorkRequest==requestCode){
            // RESULT_OK means the work was posted, so this screen closes too and passes success
            // further back.
            if(resultCode==RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }else if(resultCode==RESULT_CANCELED&&data!=null){
                // The returned bean replaces the local one, so the opus type and school type set
                // on later screens survive going back.
                sendWorkBean=data.getParcelableExtra("sendBean");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
