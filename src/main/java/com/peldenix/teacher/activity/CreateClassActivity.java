/*
 * First step of creating a class: it collects a class name, the teacher's own name in the class
 * and a school picked from the list passed in the Intent. Next checks the input and opens
 * CreateClassUserActivity with request code 19. When that screen returns RESULT_OK, this one
 * finishes with RESULT_OK as well. With no schools passed, a dialog is shown instead, and its
 * confirm button closes the screen.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.GroupSchoolBean;
import com.peldenix.teacher.popupwindows.BottomListPopupwindow;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.MyToast;

import java.util.ArrayList;

public class CreateClassActivity extends BaseActivity {

    private ImageView imgCreateClassBack;
    private TextView txtCreateClassNext, txtCreateClassSchool;
    private EditText edtCreateClassName, edtCreateUserName;

    private BottomListPopupwindow mBottomListPopupwindow;
    /**
     * strType and mColors run parallel to mSchoolBean, so a popup position is also an index into
     * mSchoolBean.
     */
    private String[] strType;
    private int[] mColors;

    private ArrayList<GroupSchoolBean> mSchoolBean;
    private GroupSchoolBean checkedSchool;
    private TextView txtDialogClassConfirm;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);

        imgCreateClassBack = (ImageView) findViewById(R.id.imgCreateClassBack);
        txtCreateClassNext = (TextView) findViewById(R.id.txtCreateClassNext);
        txtCreateClassSchool = (TextView) findViewById(R.id.txtCreateClassSchool);
        edtCreateClassName = (EditText) findViewById(R.id.edtCreateClassName);
        edtCreateUserName = (EditText) findViewById(R.id.edtCreateUserName);

        // The school list comes from the caller; if it is missing or empty, nothing can be chosen
        // and the dialog path is taken.
        mSchoolBean = getIntent().getParcelableArrayListExtra("schoolBean");
        if (mSchoolBean == null || mSchoolBean.size() == 0) {
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_dialog_addclss,
                    null);
            mDialog = new AlertDialog.Builder(this).create();
            mDialog.show();
            // The inflated layout fills the whole dialog window instead of the default AlertDialog
            // content.
            mDialog.getWindow().setContentView(view);
            txtDialogClassConfirm = (TextView) view
                    .findViewById(R.id.txtDialogClassConfirm);
            // The activity's shared onClick also serves the dialog, choosing the action by view
            // id.
            txtDialogClassConfirm.setOnClickListener(onClick);
        }else{
            strType = new String[mSchoolBean.size()];
            mColors = new int[mSchoolBean.size()];
            for (int i = 0; i < mSchoolBean.size(); i++) {
                strType[i] = mSchoolBean.get(i).getShcoolName();
                // Each school gets the same text color in the picker.
                mColors[i] = Color.parseColor("#f87b3d");
            }
        }

        initListener();

    }

    private void initListener() {
        imgCreateClassBack.setOnClickListener(onClick);
        txtCreateClassSchool.setOnClickListener(onClick);
        txtCreateClassNext.setOnClickListener(onClick);

    }

    private void showLogoutPopupwindow() {
        // 构建一个popupwindow的布局

        if (strType == null) {
            return;
        }
        // The popup is built once and reused, since its entries never change after onCreate.
        if (mBottomListPopupwindow == null) {
            mBottomListPopupwindow = new BottomListPopupwindow(this, strType,
                    mColors, onItemClick);
        }

        mBottomListPopupwindow.showAtLocation(imgCreateClassBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgCreateClassBack:
                    finish();
                    break;
                case R.id.txtCreateClassSchool:
                    showLogoutPopupwindow();
                    break;
                case R.id.txtCreateClassNext:
                    // A passing checkInput guarantees that checkedSchool is set before it is read
                    // below.
                    if (checkInput()) {
                        Intent i = new Intent(CreateClassActivity.this,
                                CreateClassUserActivity.class);
                        i.putExtra("className", edtCreateClassName.getText()
                                .toString());
                        i.putExtra("myRemark", edtCreateUserName.getText()
                                .toString());
                        i.putExtra("schoolId", checkedSchool.getId());
                        i.putExtra("schoolName", checkedSchool.getShcoolName());
                        // 19 is the request code that onActivityResult checks for.
                        startActivityForResult(i, 19);
                    }
                    break;
                case R.id.txtDialogClassConfirm:
                    mDialog.dismiss();
                    finish();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // position indexes mSchoolBean directly, because strType was built from it in the same
            // order.
            checkedSchool = mSchoolBean.get(position);

            txtCreateClassSchool.setText(checkedSchool.getShcoolName());
            txtCreateClassSchool
                    .setTextColor(Color.parseColor("#f87b3d"));
            mBottomListPopupwindow.dismiss();

        }
    };

    /**
     * Fields are checked in order, and the first empty one shows its own toast; true is returned
     * only when the class name, the user's name and the school are all present.
     */
    private boolean checkInput() {
        boolean isPass = false;

        if (StringUtils.isEmpty(edtCreateClassName.getText().toString())) {
            MyToast.makeText(this, "请输入班级名称", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(edtCreateUserName.getText().toString())) {
            MyToast.makeText(this, "请输入您在班级内名称", Toast.LENGTH_SHORT).show();
        } else if (checkedSchool == null) {
            MyToast.makeText(this, "请选择班级所在的学校", Toast.LENGTH_SHORT).show();
        } else {
            isPass = true;
        }

        return isPass;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from request 19 closes this screen; any other result leaves it open so
        // the user can change the input.
        if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
