/*
 * An EditText that installs its own editor-action listener in the constructor and sends search-key
 * or Enter presses to an OnSearchClickListener set later. Only the constructor with attributes
 * exists, as used when the view is inflated from a layout.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框: the keyboard's search or enter key calls the search listener.
 */
public class IconCenterEditText extends EditText {
	private OnSearchClickListener listener;

	public IconCenterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event may be null, as for soft-keyboard actions. Enter counts only on
				// ACTION_DOWN, so a key press that sends both down and up calls the listener once.
				boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN);
				if (search && listener != null) {
					listener.onSearchClick(v);
				}
				// Returning true consumes the action and skips the keyboard's default handling,
				// even when no listener is set.
				return search;
			}
		});
	}

	public void setOnSearchClickListener(OnSearchClickListener listener) {
		this.listener = listener;
	}

	public interface OnSearchClickListener {
		void onSearchClick(View view);
	}
}
