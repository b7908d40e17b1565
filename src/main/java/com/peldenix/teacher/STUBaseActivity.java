/*
 * Base for screens that fill shared helpers in onCreate: the context, the application, the
 * preference and database utilities, a view finder and the app's single Volley queue. It then
 * calls the subclass hooks init, setListener and getData in that order. Each screen is registered
 * with ActivityManagement on create and unregistered on destroy.
 */
package com.peldenix.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.RequestQueue;
import com.github.kevinsawicki.wishlist.ViewFinder;

import com.peldenix.teacher.db.DatabaseUtil;
import com.peldenix.teacher.utils.ActivityManagement;
import com.peldenix.teacher.utils.PreferenceUtils;

public abstract class STUBaseActivity extends AppCompatActivity implements
		View.OnClickListener {
	protected Context mContext;
	protected MyApplication myApplication;
	protected PreferenceUtils spUtils;
	protected DatabaseUtil dbUtil;
	protected ViewFinder finder;
	protected RequestQueue queue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApplication = MyApplication.getApplication();
		spUtils = PreferenceUtils.getInstance(this);
		dbUtil = DatabaseUtil.getInstance(this);
		finder = new ViewFinder(this);
		queue = myApplication.getRequestQueue();
		// The hooks run after the helpers are set, so subclasses can use them there. init comes
		// before setListener, which comes before getData.
		init();
		setListener();
		getData();
		ActivityManagement.getInstance().addActivity(this);
	}

	@Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy.
        ActivityManagement.getInstance().removeActivity(this);
        super.onDestroy();
    }
	
	protected abstract void init();
	protected abstract void setListener();
	protected abstract void getData();

	/**
	 * Clicks are ignored by default. Subclasses override this to handle them.
	 */
	@Override
	public void onClick(View v) {

	}
}
