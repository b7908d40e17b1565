package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.view.View;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.view.TopBar;

/**
 * 聊天 with the user of the "userId" extra. No messages pass through the chat stand-in, so the
 * screen has its title bar only.
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		TopBar barChat = (TopBar) findViewById(R.id.bar_chat);
		barChat.setTitle(getIntent().getStringExtra("userId"));
		barChat.setMoreVisibility(View.GONE);
		barChat.setCommentVisibility(View.GONE);
		barChat.findViewById(R.id.img_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
