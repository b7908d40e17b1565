/*
 * Builds the profile tab: a header with the user's avatar and name, and buttons that open the
 * personal screens, a send-notice popup and a review entry. getData fills the header from the
 * application's stored user on resume, on unhide and from getSysUserIsExam. getSysUserIsExam asks
 * the server whether the user reviews and hands the answer to setExam through the handler, while
 * isExam holds it across view creation. The send-notice popup is given this fragment as click
 * listener, so its three choices come back through onClick.
 */
package com.peldenix.teacher.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseFragment;
import com.peldenix.teacher.activity.AbsenceActivity;
import com.peldenix.teacher.activity.AppSettingActivity;
import com.peldenix.teacher.activity.CollectNewsActivity;
import com.peldenix.teacher.activity.ConcernSchoolActivity;
import com.peldenix.teacher.activity.ExamineActivity;
import com.peldenix.teacher.activity.MyCommentActivity;
import com.peldenix.teacher.activity.MyNoticeActivity;
import com.peldenix.teacher.activity.MySchoolActivity;
import com.peldenix.teacher.activity.SendLeaveActivity;
import com.peldenix.teacher.activity.SendNoticeActivity;
import com.peldenix.teacher.activity.UserInfoActivity;
import com.peldenix.teacher.beans.UserInfoBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.CircleImageView;
import com.peldenix.teacher.view.SendNoticePopupwindow;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 我的界面
 */
public class MineFragment extends STUBaseFragment implements View.OnClickListener {
	private CircleImageView imgUserinfoIcon;
	private TextView txtUserinfoName;
	private Button btnCollect, btnInterest, btnMessage, btnComment, btnAbsence,
			btnContacts, btnSchool, btnSetting, btnSendNotice,btnLeave, btnExamine;

	/**
	 * The last answer of getSysUserIsExam: true when the user reviews (审核). Kept so that
	 * initView applies it when the view is made after the answer came.
	 */
	private boolean isExam = false;
	/**
	 * Created with the fragment, so it posts to the thread that made the fragment; the network
	 * callback uses it to touch views there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Made on the first send-notice tap and reused afterwards, so later taps show the same popup.
	 */
	private SendNoticePopupwindow mSendNoticePopup;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	protected void initView() {
		imgUserinfoIcon = (CircleImageView) finder
				.find(R.id.img_userinfo_icon);
		txtUserinfoName = (TextView) finder.find(R.id.txt_userinfo_name);
		btnCollect = (Button) finder.find(R.id.btn_collect);
		btnInterest = (Button) finder.find(R.id.btn_interest);
		btnMessage = (Button) finder.find(R.id.btn_message);
		btnComment = (Button) finder.find(R.id.btn_comment);
		btnAbsence = (Button) finder.find(R.id.btn_absence);
		btnContacts = (Button) finder.find(R.id.btn_contacts);
		btnSchool = (Button) finder.find(R.id.btn_school);
		btnSetting = (Button) finder.find(R.id.btn_setting);
		btnSendNotice = (Button) finder.find(R.id.btn_send_notice);
		btnLeave = (Button) finder.find(R.id.btn_leave);
		btnExamine = (Button) finder.find(R.id.btn_examine);
		btnExamine.setVisibility(isExam ? View.VISIBLE : View.GONE);
		btnLeave.setText("  "+getResources().getString(R.string.str_leave)+"  ");
		// Without a user or a default identity, sending notices and leave stays off: both buttons
		// are disabled and greyed with the list line colour, though their click listeners are
		// still set.
		if(myApplication.getUserInfo() == null || StringUtils.isEmpty(myApplication.getUserInfo().getDefaultIdentityId())){
			btnSendNotice.setEnabled(false);
			btnLeave.setEnabled(false);
			btnSendNotice.setTextColor(getResources().getColor(R.color.listview_line));
			btnLeave.setTextColor(getResources().getColor(R.color.listview_line));
		}
		String isTrue="1";
		if(!isTrue.equals("1")){
			btnSendNotice.setVisibility(View.GONE);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) btnLeave.getLayoutParams();
			params.leftMargin=0;
			btnLeave.setLayoutParams(params);
		}
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Re-reads the header whenever the tab comes back, since unhiding does not recreate the
		// view.
		if(!hidden){
			getData();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile screens change name and avatar while this tab stays shown.
		getData();
	}

	/**
	 * Called by MainActivity each time this tab shows, also before the view exists (then no view
	 * is touched). Refreshes the header from the stored user and asks the server whether the user
	 * reviews; the answer shows or hides the 审核 entry.
	 */
	public void getSysUserIsExam() {
		// Skips the header while the view is not made yet, because getData writes straight to the
		// header views.
		if (getView() != null) {
			getData();
		}
		UserInfoBean userInfo = MyApplication.getApplication().getUserInfo();
		// With no stored user no request is sent and the review entry is hidden.
		if (userInfo == null) {
			setExam(false);
			return;
		}
		RequestBody requestBody = new FormEncodingBuilder()
				.add("appuserid", userInfo.getId()).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getSysUserIsExam(), requestBody, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// The entry keeps its last state.
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The JSON body is parsed with Gson into a RequestBean whose data field is a
				// string.
				if (response.isSuccessful()) {
					Type type = new TypeToken<RequestBean<String>>() {
					}.getType();
					RequestBean<String> data = new Gson().fromJson(response.body().string(), type);
					// data "1": the user reviews; anything else: not.
					final boolean exam = data != null && "200".equals(data.getCode())
							&& "1".equals(data.getData());
					// Example: code "200" with data "1" gives true; code "200" with data "0", or
					// any other code, gives false. Posting makes setExam run on the handler's
					// thread rather than the callback's.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setExam(exam);
						}
					});
				} else {
					// On success body().string() reads and closes the body; a failed reply's body
					// is closed here without being read.
					response.body().close();
				}
			}
		});
	}

	/**
	 * Records the answer even with no view, then shows or hides the review button only when both
	 * the view and btnExamine exist.
	 */
	private void setExam(boolean exam) {
		isExam = exam;
		if (getView() != null && btnExamine != null) {
			btnExamine.setVisibility(exam ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void getData() {
		// Needs initView to have run, as it writes to the header views without null checks.
		if (myApplication.getUserInfo() == null) {
			// Logged out: the header shows the defaults.
			txtUserinfoName.setText("");
			imgUserinfoIcon.setImageResource(R.mipmap.user_default_icon);
		} else {
			// The nickname is shown if non-empty, otherwise the phone number.
			if(!StringUtils.isEmpty(myApplication.getUserInfo().getNickName())){
				txtUserinfoName
						.setText(myApplication.getUserInfo().getNickName());
			}else{
				txtUserinfoName
				.setText(myApplication.getUserInfo().getTelePhone());
			}
			// An empty head URL leaves whatever image the view already shows; only a logged-out
			// user resets it to the default icon.
			if (!StringUtils.isEmpty(myApplication.getUserInfo().getHeadUrl())) {
				ImageLoaderUtil.loadImage(myApplication.getUserInfo()
						.getHeadUrl(), imgUserinfoIcon);
			}
		}
	}

	@Override
	protected void setListener() {
		// Every view gets this fragment as listener and onClick tells them apart by id; a view
		// whose id has no case in onClick does nothing when tapped.
		imgUserinfoIcon.setOnClickListener(this);
		txtUserinfoName.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		btnInterest.setOnClickListener(this);
		btnMessage.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnAbsence.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnSchool.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnSendNotice.setOnClickListener(this);
		btnLeave.setOnClickListener(this);
		btnExamine.setOnClickListener(this);

	}

	@Override
	protected View setView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_infomation, container, false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Screens started through getActivity().startActivityForResult report their result to the
		// host activity's onActivityResult rather than straight to this fragment.
		switch (v.getId()) {
		case R.id.img_userinfo_icon:// 头像
			// 进入个人信息界面
			intent = new Intent(mContext, UserInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_collect:// 收藏
			intent = new Intent(mContext, CollectNewsActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_interest:// 选课
			intent = new Intent(getActivity(), ConcernSchoolActivity.class);
			// Started through the host activity with its request code mineConcernSchool 19
			// (settings: mineLogoutRequestCode 20), so MainActivity handles the result.
			getActivity().startActivityForResult(intent, 19);

			break;

		case R.id.btn_message:// 通知
			startActivity(new Intent(mContext, MyNoticeActivity.class));
			break;

		case R.id.btn_comment:// 评论
			startActivity(new Intent(mContext, MyCommentActivity.class));
			break;

		case R.id.btn_absence:// 请假
			startActivity(new Intent(mContext, AbsenceActivity.class));
			break;

		case R.id.btn_school:// 学校
			intent = new Intent(getActivity(), MySchoolActivity.class);
			// Uses request code 19, the same code as the interest entry.
			getActivity().startActivityForResult(intent, 19);
			break;

		case R.id.btn_setting:// 设置
			Intent i = new Intent(getActivity(), AppSettingActivity.class);
			// Request code 20 marks the settings screen's result for the host activity.
			getActivity().startActivityForResult(i, 20);
			break;

		case R.id.btn_send_notice:// 发布通知
			if (mSendNoticePopup == null) {
				mSendNoticePopup = new SendNoticePopupwindow(mContext, this);
			}
			// Shown at the bottom centre of the window; the avatar view serves only as the anchor
			// that supplies the window.
			mSendNoticePopup.showAtLocation(imgUserinfoIcon, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			break;
		// The three choices map to noticeType 3 for students, 2 for the parent group and 1 for the
		// teacher group; each closes the popup before starting SendNoticeActivity, and does
		// nothing if the popup was never made.
		case R.id.img_notice_student:
			// 学生
			if (mSendNoticePopup != null) {
				mSendNoticePopup.dismiss();
				Intent middleSchool = new Intent(mContext,
						SendNoticeActivity.class);
				middleSchool.putExtra("noticeType", 3);
				startActivity(middleSchool);

			}
			break;
		case R.id.img_notice_parent:
			// 家长群
			if (mSendNoticePopup != null) {
				mSendNoticePopup.dismiss();
				Intent parent = new Intent(mContext, SendNoticeActivity.class);
				parent.putExtra("noticeType", 2);
				startActivity(parent);

			}

			break;
		case R.id.img_notice_work:
			// 教师群
			if (mSendNoticePopup != null) {
				mSendNoticePopup.dismiss();
				Intent teacherNotice = new Intent(mContext, SendNoticeActivity.class);
				teacherNotice.putExtra("noticeType", 1);
				startActivity(teacherNotice);
			}
			
			break;
		case R.id.btn_examine:// 审核
			// Reachable only while setExam has made the button visible.
			startActivity(new Intent(mContext, ExamineActivity.class));
			break;
		case R.id.btn_leave://请假
			  Intent leave = new Intent(mContext, SendLeaveActivity.class);
		        startActivity(leave);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds nothing beyond the base behaviour.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
