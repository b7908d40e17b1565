/*
 * Lets the user pick a work type, an opustype code from "1" to "4", on a SendWorkBean passed in
 * under "sendBean". It pre-selects any type the bean already holds. Next hands the bean on to
 * WorkGradeTypeActivity for the school-level choice and the upload. A RESULT_OK from that screen
 * closes this one with RESULT_OK as well. A cancel that carries data replaces the local bean with
 * the returned one.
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
public class WorkTypeActivity extends BaseActivity {
    private RadioGroup rgWorkType;
    private TextView txtWorkTypeBack;
    private TextView txtWorkTypeNext;
    private SendWorkBean sendWorkBean;
    /**
     * Request code used to recognise the result coming back from WorkGradeTypeActivity.
     */
    private final int SendWorkRequest=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_type);
        txtWorkTypeBack= (TextView) findViewById(R.id.txtWorkTypeBack);
        txtWorkTypeBack.setOnClickListener(onClick);
        txtWorkTypeNext= (TextView) findViewById(R.id.txtWorkTypeNext);
        txtWorkTypeNext.setOnClickListener(onClick);
        rgWorkType= (RadioGroup) findViewById(R.id.rgWorkType);
        rgWorkType.setOnCheckedChangeListener(onChecked);
        sendWorkBean= getIntent().getParcelableExtra("sendBean");
        // Restores an earlier choice after going back. Because the listener is attached first,
        // check() rewrites the same code; for example, opustype "3" checks rbCalligraphyGroup,
        // which sets "3" again. Any other value leaves nothing checked.
        if(sendWorkBean.getOpustype()!=null){
            if(sendWorkBean.getOpustype().equals("1")){
                rgWorkType.check(R.id.rbEssayGroup);
            }else if(sendWorkBean.getOpustype().equals("2")){
                rgWorkType.check(R.id.rbEnglishGroup);
            }else if(sendWorkBean.getOpustype().equals("3")){
                rgWorkType.check(R.id.rbCalligraphyGroup);
            }else if(sendWorkBean.getOpustype().equals("4")){
                rgWorkType.check(R.id.rbPeintureGroup);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The bean goes back with RESULT_CANCELED, so WorkGroupTypeActivity keeps the opus type
        // picked here.
        Intent intent=new Intent();
        intent.putExtra("sendBean",sendWorkBean);
        setResult(RESULT_CANCELED,intent);
        finish();
        super.onBackPressed();
    }

    private RadioGroup.OnCheckedChangeListener onChecked=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each of the four buttons writes its own opustype code; an unknown ID leaves the bean
            // unchanged.
            switch (checkedId){
                case R.id.rbEssayGroup:
                    //作文
                    sendWorkBean.setOpustype("1");
                    break;
                case R.id.rbEnglishGroup:
                    //英语
                    sendWorkBean.setOpustype("2");
                    break;
                case R.id.rbCalligraphyGroup:
                    //毛笔字
                    sendWorkBean.setOpustype("3");
                    break;
                case R.id.rbPeintureGroup:
                    //绘本
                    sendWorkBean.setOpustype("4");
                    break;
            }
        }
    };
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.txtWorkTypeBack://返回
                    Intent intent=new Intent();
                    intent.putExtra("sendBean",sendWorkBean);
                    WorkTypeActivity.this.setResult(RESULT_CANCELED,intent);
                    WorkTypeActivity.this.finish();
                    break;
                case R.id.txtWorkTypeNext://下一步
                    int checkID=rgWorkType.getCheckedRadioButtonId();
                    // Only the four known buttons allow moving on. getCheckedRadioButtonId gives
                    // -1 when nothing is checked, which shows the toast instead.
                    if(checkID==R.id.rbEssayGroup||checkID==R.id.rbEnglishGroup
                            ||checkID==R.id.rbCalligraphyGroup||checkID==R.id.rbPeintureGroup){
                        //选择对应的年级
                        Intent sendwork=new Intent(WorkTypeActivity.this,WorkGradeTypeActivity.class);
                        // The bean already carries the member type and opus type, which
                        // WorkGradeTypeActivity sends with the work.
                        sendwork.putExtra("sendBean",sendWorkBean);
                        startActivityForResult(sendwork,SendWorkRequest);
                    } else{
                        MyToast.makeText(WorkTypeActivity.this,"请选择作品分组",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are passed on to the superclass untouched.
        if(SendWorkRequest==requestCode){
            if(resultCode==RESULT_OK){
                //发送成功
                setResult(RESULT_OK);
                finish();
            }else if(resultCode==RESULT_CANCELED&&data!=null){
                // The returned bean carries any schooltype set on the grade screen, and it becomes
                // the local copy.
                sendWorkBean=data.getParcelableExtra("sendBean");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
