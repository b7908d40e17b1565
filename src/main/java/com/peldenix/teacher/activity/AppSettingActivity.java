/*
 * Settings screen whose rows open other screens for password change, feedback, update, help and
 * about, plus a logout row. The help row reuses AgreementActivity by passing its own URL and title
 * extras. Logout goes through a bottom popup created on first use. Choosing its first item clears
 * the user info held by MyApplication, returns RESULT_OK and finishes, while the second item only
 * dismisses the popup.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.popupwindows.BottomListPopupwindow;

/**
 * 程序设置界面类
 */
public class AppSettingActivity extends BaseActivity {
	// 修改密码布局
	private TextView txtSettingChangePassword,
	// 意见反馈布局
	txtSettingFeedBack,
	// 系统更新布局
	txtSettingUpdate,
	// 使用帮助布局
	txtSettingHelp,
	// 关于程序布局
	txtSettingAboutApp,
	// 退出登录布局
	txtSettingLogout;
	// 使用Include包含进来的标题栏的布局
	private View barAppSetting;
  // 返回按钮
	private ImageView imgBarBack,
	// 分享按钮
	imgBarShare;
	// 标题栏头部标题
	private TextView txtBarTitle,
	// 标题栏头部的评论布局
	txtBarComment;
	/**
	 * Obtained in onCreate and used to remove the stored sign-in time on logout.
	 */
	MyApplication application;
	// 退出时的弹出选择框对象
	private BottomListPopupwindow mBottomListPopupwindow;
	/**
	 * Popup labels and their colors are paired by index. The index also drives the switch in
	 * onItemClick, so reordering either array changes what each choice does.
	 */
	private String[] strLogout = { "退出登录", "取消" };
	private int[] mColors = { Color.parseColor("#e15252"),
			Color.parseColor("#333333") };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);
		application = MyApplication.getApplication();
		//将标题栏头部Include进来的布局
		barAppSetting = findViewById(R.id.barAppSetting);
		// Title bar views are looked up inside the included bar layout rather than across the
		// whole activity.
		imgBarBack = (ImageView) barAppSetting.findViewById(R.id.imgBarBack);
		imgBarShare = (ImageView) barAppSetting.findViewById(R.id.imgBarShare);
		// 隐藏分享按钮
		imgBarShare.setVisibility(View.GONE);
		txtBarTitle = (TextView) barAppSetting.findViewById(R.id.txtBarTitle);
		// 设置标题栏头部显示的标题
		txtBarTitle.setText("设置");
		txtBarComment = (TextView) barAppSetting.findViewById(R.id.txtBarComment);
		// 隐藏包含进来的布局中的评论布局
		txtBarComment.setVisibility(View.GONE);
		// 将程序设置界面的各控件初始化
		txtSettingChangePassword = (TextView) findViewById(R.id.txtSettingChangePassword);
		txtSettingFeedBack 		  = (TextView) findViewById(R.id.txtSettingFeedBack);
		txtSettingUpdate 			  = (TextView) findViewById(R.id.txtSettingUpdate);
		txtSettingHelp 				  = (TextView) findViewById(R.id.txtSettingHelp);
		txtSettingAboutApp 		  = (TextView) findViewById(R.id.txtSettingAboutApp);
		txtSettingLogout 			  = (TextView) findViewById(R.id.txtSettingLogout);
		// 设置所有布局的监听器
		initListener();
	}

	/**
	 * 设置所有布局组件的监听器
	 */
	private void initListener() {
		// 返回按钮
		imgBarBack.setOnClickListener(onClick);
		// 修改密码布局
		txtSettingChangePassword.setOnClickListener(onClick);
		// 意见反馈布局
		txtSettingFeedBack.setOnClickListener(onClick);
		// 系统更新布局
		txtSettingUpdate.setOnClickListener(onClick);
		// 使用帮助布局
		txtSettingHelp.setOnClickListener(onClick);
		// 关于程序布局
		txtSettingAboutApp.setOnClickListener(onClick);
		// 退出登录布局
		txtSettingLogout.setOnClickListener(onClick);
	}

	/**
	 * 应用设置界面所有控件的监听事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 标题栏头部的返回按钮，结束当前Activity
			case R.id.imgBarBack:
				AppSettingActivity.this.finish();
				break;
			// 当点击修改密码布局时
			case R.id.txtSettingChangePassword:
				// 跳转到修改密码的Activity
				Intent ChangePassword = new Intent(AppSettingActivity.this, UserPasswordActivity.class);
				AppSettingActivity.this.startActivity(ChangePassword);
				break;
			//当点击反馈意见布局时
			case R.id.txtSettingFeedBack:
				// 跳转到反馈意见的Activity
				Intent FeedBack = new Intent(AppSettingActivity.this, FeedbackActivity.class);
				AppSettingActivity.this.startActivity(FeedBack);
				break;
			// 当点击系统更新布局时
			case R.id.txtSettingUpdate:
				// 跳转到系统更新的Activity
				Intent Update = new Intent(AppSettingActivity.this,SystemUpdateActivity.class);
				AppSettingActivity.this.startActivity(Update);
				break;
			// 当点击使用帮助的布局时
			case R.id.txtSettingHelp:
				// 跳转到使用帮助的Activity
				Intent intent = new Intent(AppSettingActivity.this,AgreementActivity.class);
				// Opens the same viewer as the agreement page, pointed at the help page through
				// the extras it reads.
				intent.putExtra("strUrl", "http://api.school-portal.example/help.html");
				intent.putExtra("strTitle", "使用帮助");
				AppSettingActivity.this.startActivity(intent);
				break;
			// 点击关于布局时
			case R.id.txtSettingAboutApp:
				// 跳转到关于程序的Activity
				AppSettingActivity.this.startActivity(new Intent(AppSettingActivity.this,AboutAppActivity.class));
				break;
			// 点击了退出登录布局时
			case R.id.txtSettingLogout:
				// Removed when the logout row is tapped, before the popup choice is made.
				application.remove("lastSinginTime");//退出登录时将保存的时间一并删除
				showLogoutPopupwindow();
				break;
			}

		}
	};
	
	private void showLogoutPopupwindow() {
		// Built once and reused on later taps.
		if (mBottomListPopupwindow == null) {
			mBottomListPopupwindow = new BottomListPopupwindow(this,
					strLogout, mColors, onItemClick);
		}
		// The title bar view serves only as the parent for the window token. Gravity places the
		// popup at the bottom centre of the screen with no offset.
		mBottomListPopupwindow.showAtLocation(barAppSetting, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			// i is the position in strLogout: 0 logs out and 1 cancels.
			switch (i) {
			case 0:
				mBottomListPopupwindow.dismiss();
				// Clearing the user info is the logout itself; the caller can react to RESULT_OK.
				MyApplication.getApplication().setUserInfo(null);
				setResult(RESULT_OK,null);
				AppSettingActivity.this.finish();
				break;
			case 1:
				mBottomListPopupwindow.dismiss();
				break;
			}
		}
	};
}
