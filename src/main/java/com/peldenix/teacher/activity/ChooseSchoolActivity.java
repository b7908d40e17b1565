/*
 * Lets the user pick a school on a search screen and submit it as their default school. The chosen
 * id and name come back through onActivityResult, and the confirm button posts them as a form to
 * the server with this activity as the callback. Network callbacks hand all UI work to mHandler, a
 * Handler created with the activity, so toasts, button state and finish() run on the main thread.
 * Half a second after creation, four carrot images swing outward together, and when that ends the
 * eye's frame animation starts. On a "200" reply the user info is updated and the screen closes
 * with RESULT_OK.
 */
package com.peldenix.teacher.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 选择学校
 */
public class ChooseSchoolActivity extends BaseActivity implements Callback {

	private ImageView imgChooseSchoolCancel;
	private ImageView imgChooseSchoolConfirm;
	private TextView txtChooseSchool;
	private ImageView imgCarrotOne;
	private ImageView imgCarrotTwo;
	private ImageView imgCarrotThree;
	private ImageView imgCarrotFour;
	private ImageView imgEye;
	/**
	 * Stays null until the carrot animation set ends; onDestroy checks it for that reason.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Holds 0 until a school comes back from the search screen, since getIntExtra falls back to 0;
	 * confirm sends whatever value it holds.
	 */
	private int schoolId;
	private MyApplication myApp;
	/**
	 * Created while the activity is constructed, so posted Runnables run on the main thread; used
	 * both for the delayed animation and to bring network callbacks back to the UI.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school);
		myApp = MyApplication.getApplication();
		// 初始化控件
		this.imgCarrotOne = (ImageView) findViewById(R.id.imgCarrotOne);
		this.imgCarrotTwo = (ImageView) findViewById(R.id.imgCarrotTwo);
		this.imgCarrotThree = (ImageView) findViewById(R.id.imgCarrotThree);
		this.imgCarrotFour = (ImageView) findViewById(R.id.imgCarrotFour);
		this.imgEye = (ImageView) findViewById(R.id.imgEye);
		this.imgChooseSchoolCancel = (ImageView) findViewById(R.id.imgChooseSchoolCancel);
		this.imgChooseSchoolConfirm = (ImageView) findViewById(R.id.imgChooseSchoolConfirm);
		this.txtChooseSchool = (TextView) findViewById(R.id.txtChooseSchool);
		// 初始化监听
		initListener();
		// The animators are built inside run(), so the carrots become visible only when the 500 ms
		// delay ends.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnimatorSet animatorSet = new AnimatorSet();
				// Chaining with() on the first play() starts all four animators at the same time.
				animatorSet
						.play(playRightOne())
						.with(playRightTwo())
						.with(playLeftOne())
						.with(playLeftTwo());
				// The set's duration is applied to each child, so every carrot moves for 500 ms.
				animatorSet.setDuration(500);
				animatorSet.addListener(animatorListener);
				animatorSet.start();
			}
		}, 500);

	}

	private void initListener() {
		this.imgChooseSchoolCancel.setOnClickListener(onClick);
		this.imgChooseSchoolConfirm.setOnClickListener(onClick);
		this.txtChooseSchool.setOnClickListener(onClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the search screen launched from onClick; cancelled or other
		// results leave schoolId and the label unchanged.
		if (requestCode == 1 && RESULT_OK == resultCode) {
			schoolId = data.getIntExtra("schoolId", 0);
			txtChooseSchool.setText(data.getStringExtra("schoolName"));
			// Switches the label to #333333 once a chosen school name is shown.
			txtChooseSchool.setTextColor(Color.parseColor("#333333"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgChooseSchoolCancel:
				finish();
				break;
			case R.id.imgChooseSchoolConfirm:
				// Disabled so repeated taps cannot send several requests. It is enabled again on
				// network failure, on a non-2xx HTTP status, or when the body code is not "200".
				imgChooseSchoolConfirm.setEnabled(false);
				setDeflautSchool(schoolId);
				break;
			case R.id.txtChooseSchool:
				// The 1 here must match the requestCode check in onActivityResult.
				startActivityForResult(new Intent(ChooseSchoolActivity.this,
						SearchSchoolActivity.class), 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the chosen id across activity recreation, so confirming afterwards still sends the
		// selected school.
		savedInstanceState.putInt("schoolId", this.schoolId);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.schoolId = savedInstanceState.getInt("schoolId");
	}

	/**
	 * 设置默认学校
	 * 
	 * @param SchoolId
	 */
	private void setDeflautSchool(int SchoolId) {
		// Sends the id as text (schoolId 12 becomes "12") with the current user's id; the reply
		// comes to this activity's onFailure or onResponse.
		RequestBody requestBody = new FormEncodingBuilder()
				.add("schoolid", String.valueOf(SchoolId))
				.add("appuserid", myApp.getUserInfo().getId()).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getSetDeflautSchool(),
				requestBody, this);
	}

	@Override
	protected void onDestroy() {

		// The frame animation exists only if the carrot set reached its end, so a screen closed
		// within about a second skips this block.
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);

		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 四个动画
	private ObjectAnimator playRightOne() {
		// The four builders share one pattern: make the view visible, then move and rotate it from
		// 0. The right pair moves left and turns counterclockwise; the left pair mirrors them. One
		// and Three go 50 dp across, 5 dp down and 20°, while Two and Four go 80 dp, 20 dp and
		// 45°.
		imgCarrotOne.setVisibility(View.VISIBLE);
		PropertyValuesHolder xMove = PropertyValuesHolder.ofFloat(
				"translationX", 0, -MeasureUtil.dip2px(this, 50));

		PropertyValuesHolder yMove = PropertyValuesHolder.ofFloat(
				"translationY", 0, MeasureUtil.dip2px(this, 5));
		PropertyValuesHolder rota = PropertyValuesHolder.ofFloat("rotation", 0,
				-20);
		ObjectAnimator anima = ObjectAnimator.ofPropertyValuesHolder(
				imgCarrotOne, xMove, yMove, rota);
		return anima;
	}

	private ObjectAnimator playRightTwo() {
		imgCarrotTwo.setVisibility(View.VISIBLE);
		PropertyValuesHolder xMove = PropertyValuesHolder.ofFloat(
				"translationX", 0, -MeasureUtil.dip2px(this, 80));

		PropertyValuesHolder yMove = PropertyValuesHolder.ofFloat(
				"translationY", 0, MeasureUtil.dip2px(this, 20));
		PropertyValuesHolder rota = PropertyValuesHolder.ofFloat("rotation", 0,
				-45);
		ObjectAnimator anima = ObjectAnimator.ofPropertyValuesHolder(
				imgCarrotTwo, xMove, yMove, rota);
		return anima;
	}

	private ObjectAnimator playLeftOne() {
		imgCarrotThree.setVisibility(View.VISIBLE);
		PropertyValuesHolder xMove = PropertyValuesHolder.ofFloat(
				"translationX", 0, MeasureUtil.dip2px(this, 50));

		PropertyValuesHolder yMove = PropertyValuesHolder.ofFloat(
				"translationY", 0, MeasureUtil.dip2px(this, 5));
		PropertyValuesHolder rota = PropertyValuesHolder.ofFloat("rotation", 0,
				20);
		ObjectAnimator anima = ObjectAnimator.ofPropertyValuesHolder(
				imgCarrotThree, xMove, yMove, rota);
		return anima;
	}

	private ObjectAnimator playLeftTwo() {
		imgCarrotFour.setVisibility(View.VISIBLE);
		PropertyValuesHolder xMove = PropertyValuesHolder.ofFloat(
				"translationX", 0, MeasureUtil.dip2px(this, 80));

		PropertyValuesHolder yMove = PropertyValuesHolder.ofFloat(
				"translationY", 0, MeasureUtil.dip2px(this, 20));
		PropertyValuesHolder rota = PropertyValuesHolder.ofFloat("rotation", 0,
				45);
		ObjectAnimator anima = ObjectAnimator.ofPropertyValuesHolder(
				imgCarrotFour, xMove, yMove, rota);
		return anima;
	}

	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// 胡萝卜动画结束后开始眼睛的帧动画
			animationDrawable = (AnimationDrawable) imgEye.getBackground();
			animationDrawable.start();

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	@Override
	public void onFailure(Request request, IOException e) {
		// Toasts and setEnabled must run on the main thread, so the work is posted to mHandler.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MyToast.makeText(ChooseSchoolActivity.this,
						"连接服务器失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				imgChooseSchoolConfirm.setEnabled(true);
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			// The request URL tells the reply apart. A successful reply from any other URL is read
			// and then dropped without touching the UI.
			String url = response.request().httpUrl().toString();
			// string() reads the whole body and closes it, so only the failure branch closes the
			// body explicitly.
			String strData = response.body().string();
			if (url.equals(ServiceHostUtils.getSetDeflautSchool())) {
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();
				final RequestBean<String> requestBean = gson.fromJson(strData,
						type);
				// Success is decided by the code field inside the JSON body, not by the HTTP
				// status alone.
				if (requestBean.getCode().equals("200")) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							MyToast.makeText(ChooseSchoolActivity.this, "设置默认学校成功",
									Toast.LENGTH_SHORT).show();
							// Updates and saves the user info and returns RESULT_OK so the caller can
							// react to the new default school.
							myApp.getUserInfo().setDefaultSchoolId(
									String.valueOf(schoolId));
							// The saved name is the text shown in the label, which is the
							// schoolName returned by the search screen.
							myApp.getUserInfo().setDefaultSchool(txtChooseSchool.getText().toString());
							myApp.setUserInfo(myApp.getUserInfo());
							setResult(RESULT_OK);
							finish();

						}
					});
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							MyToast.makeText(ChooseSchoolActivity.this, "设置默认学校失败",
									Toast.LENGTH_SHORT).show();
							imgChooseSchoolConfirm.setEnabled(true);
						}
					});
				}
			}
		} else {
			// This branch does not read the body, so it is closed here to release the connection.
			response.body().close();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MyToast.makeText(ChooseSchoolActivity.this, "设置默认学校失败",
							Toast.LENGTH_SHORT).show();
					imgChooseSchoolConfirm.setEnabled(true);
				}
			});
		}
	}
}
