/*
 * Shows one school-join application passed in the intent under "joinDetails". onCreate binds the
 * views, then viewInitStatus fills them from the JoinBean and setListener makes the back icon
 * close the screen. The parsed exam status picks the status text from join_status_array, the
 * status icon, and whether the login account or the rejection reason is shown.
 */
package com.peldenix.teacher.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.JoinBean;

public class JoinDetailsActivity extends BaseActivity {

    private JoinBean joinBean; //加入学校申请
    private String[] strJoinArray; //加入学校状态
    /**
     * 展示控件
     */
    private TextView txtJoinDetailsStatus; //申请状态
    private TextView txtJoinDetailsHint; //未通过原因

    private TextView txtJoinLoginUrl; //登录地址
    private TextView txtJoinLoginName; //登录账号
    private TextView txtJoinLoginPsw; //登录密码

    private TextView txtJoinDetailsSchoolName; //学校名称
    private TextView txtJoinDetailsUserName; //申请人
    private TextView txtJoinDetailsUserPhone; //申请人电话
    private TextView txtJoinDetailsUserEmail; //申请人邮箱
    private TextView txtJoinDetailsAdminName; //管理员姓名
    private TextView txtJoinDetailsAdminPhone; //管理员电话
    private ImageView imgJoinAptitude; //学校证明
    private ImageView imgBackJoin; //返回

    /**
     * Set to this in onCreate and used to load the status drawables.
     */
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_join_details);
        joinBean = (JoinBean) getIntent().getSerializableExtra("joinDetails");
        strJoinArray = getResources().getStringArray(R.array.join_status_array);
        txtJoinDetailsStatus = (TextView) findViewById(R.id.txt_join_details_status);
        txtJoinDetailsHint = (TextView) findViewById(R.id.txt_join_details_hint);
        txtJoinLoginUrl = (TextView) findViewById(R.id.txt_join_login_url);
        txtJoinLoginName = (TextView) findViewById(R.id.txt_join_login_name);
        txtJoinLoginPsw = (TextView) findViewById(R.id.txt_join_login_psw);
        txtJoinDetailsSchoolName = (TextView) findViewById(R.id.txt_join_details_school_name);
        txtJoinDetailsUserName = (TextView) findViewById(R.id.txt_join_details_user_name);
        txtJoinDetailsUserPhone = (TextView) findViewById(R.id.txt_join_details_user_phone);
        txtJoinDetailsUserEmail = (TextView) findViewById(R.id.txt_join_details_user_email);
        txtJoinDetailsAdminName = (TextView) findViewById(R.id.txt_join_details_admin_name);
        txtJoinDetailsAdminPhone = (TextView) findViewById(R.id.txt_join_details_admin_phone);
        imgJoinAptitude = (ImageView) findViewById(R.id.img_join_aptitude);
        imgBackJoin = (ImageView) findViewById(R.id.img_back_join);
        viewInitStatus();
        setListener();
    }

    /**
     * 页面赋值
     */
    private void viewInitStatus() {

        // The status string is parsed and used directly as an index into strJoinArray, so it must
        // be an integer within the array's bounds; "1" selects strJoinArray[1].
        int status = Integer.parseInt(joinBean.getExamStatus());
        txtJoinDetailsStatus.setText(strJoinArray[status]);

        Drawable draStatus;
        // Status 0 shows the waiting icon. Status 1 hides the reason and shows the login address,
        // account and password. Any other value shows the rejection reason from getExamDescribe.
        if (status == 0) { //待处理
            draStatus = mContext.getResources().getDrawable(R.drawable.icon_waiting);
        } else if (status == 1) { //通过
            draStatus = mContext.getResources().getDrawable(R.drawable.icon_pass);
            txtJoinDetailsHint.setVisibility(View.GONE);
            // Only made visible; its text is not set here.
            txtJoinLoginUrl.setVisibility(View.VISIBLE);
            txtJoinLoginName.setVisibility(View.VISIBLE);
            txtJoinLoginName.setText(getResources().getString(R.string.str_login_name) + joinBean.getSysUser());
            txtJoinLoginPsw.setVisibility(View.VISIBLE);
            txtJoinLoginPsw.setText(getResources().getString(R.string.str_login_psw) + joinBean.getSysPwd());
        } else { //未通过
            draStatus = mContext.getResources().getDrawable(R.drawable.icon_not_pass);
            txtJoinDetailsHint.setText(joinBean.getExamDescribe());
        }
        // setCompoundDrawables draws a drawable only if its bounds are already set, so they are
        // sized to its intrinsic minimum here.
        draStatus.setBounds(0, 0, draStatus.getMinimumWidth(), draStatus.getMinimumHeight());
        txtJoinDetailsStatus.setCompoundDrawables(draStatus, null, null, null);

        // Each label is a string-resource prefix followed by the bean's value, for example the
        // school prompt followed by the school name.
        txtJoinDetailsSchoolName.setText(getResources().getString(R.string.str_school_hint) + joinBean.getSchoolName());
        txtJoinDetailsUserName.setText(getResources().getString(R.string.str_applicant) + joinBean.getUserName());
        txtJoinDetailsUserPhone.setText(getResources().getString(R.string.str_applicant_tel) + joinBean.getUserTel());
        txtJoinDetailsUserEmail.setText(getResources().getString(R.string.str_applicant_email) + joinBean.getEmail());
        txtJoinDetailsAdminName.setText(getResources().getString(R.string.str_admin_name) + joinBean.getSysName());
        txtJoinDetailsAdminPhone.setText(getResources().getString(R.string.str_admin_phone) + joinBean.getSysTel());

        // Universal Image Loader loads the proof image from the bean's address into the view
        // asynchronously.
        ImageLoader.getInstance().displayImage(joinBean.getAptitudeImg(), imgJoinAptitude);
    }

    /**
     * 设置监听
     */
    protected void setListener() {

        //返回
        imgBackJoin.setOnClickListener(new View.OnClickListener() {
            // The back icon closes the screen without setting a result.
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
