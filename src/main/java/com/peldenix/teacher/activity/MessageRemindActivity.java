/*
 * Shows two checkboxes for message reminders, loads their state from AppSettingUtils, and on each
 * toggle saves the new value and sets the matching sound or vibrate flag on the model held by
 * STUHelper. Both checkboxes share one listener, which tells them apart by view id. The back arrow
 * in the top bar closes the screen.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.STUHelper;
import com.peldenix.teacher.account.AppSettingUtils;
import com.peldenix.teacher.view.TopBar;

/**
 * 消息提醒
 */
public class MessageRemindActivity extends STUBaseActivity {
	/** 顶部bar */
	private TopBar barMsgRemind;
	private CheckBox cboxSound;
	private CheckBox cboxShake;

	@Override
	protected void init() {
		setContentView(R.layout.activity_message_remind);
		barMsgRemind = (TopBar) finder.find(R.id.bar_msg_remind);
		barMsgRemind.setMoreVisibility(View.GONE);
		barMsgRemind.setCommentVisibility(View.GONE);
		barMsgRemind.setTitle(getResources().getString(R.string.str_msg_remind));

		cboxSound = (CheckBox) finder.find(R.id.cbox_sound);
		cboxShake = (CheckBox) finder.find(R.id.cbox_shake);

		// The boxes start from the stored disturb settings, so they show whatever was saved last.
		cboxSound.setChecked(AppSettingUtils.getDisturbSound());
		cboxShake.setChecked(AppSettingUtils.getDisturbShake());

	}

	@Override
	protected void setListener() {
		cboxSound.setOnCheckedChangeListener(onCheckedChange);
		cboxShake.setOnCheckedChangeListener(onCheckedChange);
		barMsgRemind.findViewById(R.id.img_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void getData() {

	}
	private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cbox_sound:
				AppSettingUtils.setDisturbSound(isChecked);
				// The model flag is the inverse of the box. A checked box, or the general disturb
				// setting being on, turns message sound off, and sound is turned on only when both
				// are off. Example: an unchecked box while getDisturb() is true still gives
				// setSettingMsgSound(false).
				if(isChecked||AppSettingUtils.getDisturb()){
					STUHelper.getInstance().getModel().setSettingMsgSound(false);
				}else{
					STUHelper.getInstance().getModel().setSettingMsgSound(true);
				}
				break;
			case R.id.cbox_shake:
				AppSettingUtils.setDisturbShake(isChecked);
				// Vibrate follows the same rule as sound above.
				if(isChecked||AppSettingUtils.getDisturb()){
					STUHelper.getInstance().getModel().setSettingMsgVibrate(false);
				}else{
					STUHelper.getInstance().getModel().setSettingMsgVibrate(true);
				}
				break;
			}
		}
	};

}
