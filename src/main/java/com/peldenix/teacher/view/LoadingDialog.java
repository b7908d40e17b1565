package com.peldenix.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldenix.teacher.R;

/**
 * 加载框: a spinner with a message. It cannot be cancelled by the back key or an outside touch,
 * so the caller dismisses it. The views exist after the first show(), so setTextMsg comes after
 * show().
 */
public class LoadingDialog extends Dialog {

	private TextView txtLoadingMsg;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.layout_loading_dialog);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		txtLoadingMsg = (TextView) findViewById(R.id.txtLoadingMsg);
	}

	public void setTextMsg(String strMsg) {
		txtLoadingMsg.setText(strMsg);
	}
}
