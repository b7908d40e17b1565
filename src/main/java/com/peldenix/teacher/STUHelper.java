package com.peldenix.teacher;

import android.content.Context;

/**
 * 聊天帮助类: keeps the chat user of this app and the chat settings model. init runs once in
 * MyApplication.onCreate (main process), before any screen uses getModel.
 */
public class STUHelper {

	private static STUHelper instance;

	private STUModel model;

	private STUHelper() {
	}

	public synchronized static STUHelper getInstance() {
		if (instance == null) {
			instance = new STUHelper();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		model = new STUModel(context.getApplicationContext());
	}

	/**
	 * 设置当前用户名, kept in the model's preferences
	 */
	public void setCurrentUserName(String username) {
		model.setCurrentUserName(username);
	}

	/**
	 * 注册群组和联系人监听. The chat SDK in use reports no group or contact changes, so there is
	 * nothing to register with it.
	 */
	public void registerGroupAndContactListener() {
	}

	public STUModel getModel() {
		return model;
	}
}
