package com.peldenix.teacher.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框, the caller shows it: MyToast.makeText(...).show()
 */
public class MyToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
