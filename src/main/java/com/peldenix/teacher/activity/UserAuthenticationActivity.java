/*
 * Shows the signed-in user's teacher identity records in a list. The base activity's hooks drive
 * it: init inflates the layout and configures the list, setListener wires the back button, and
 * getData posts one request. The result comes back to this same activity through the Volley
 * listener interfaces. The list gets an adapter only after a non-empty response arrives, so it
 * stays empty on an error or on empty data.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.UserAuthenticationAdapter;
import com.peldenix.teacher.bean.TeacherIdentityBaseBean;
import com.peldenix.teacher.bean.TeacherIdentityBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.xlistview.XListView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserAuthenticationActivity extends STUBaseActivity implements Response.Listener<TeacherIdentityBaseBean>,Response.ErrorListener{
	
	private ArrayList<TeacherIdentityBean> list;
	private XListView lv_authenic;
	private UserAuthenticationAdapter adapter;
	private ImageView img_anthenic_back;
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_userauthentication);
		img_anthenic_back = (ImageView) finder.find(R.id.img_anthenic_back);
		lv_authenic = (XListView) finder.find(R.id.lv_authenic);
		// Pull-to-load, pull-to-refresh and side-swipe are all turned off, so the list shows only
		// what the single request in getData returns.
		lv_authenic.setPullLoadEnable(false);
		lv_authenic.setPullRefreshEnable(false);
		lv_authenic.setEnableSideslip(false);
	}

	@Override
	protected void setListener() {
		img_anthenic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// The current user's id is sent with appType fixed to "1". The activity itself is passed
		// as both the success and the error listener.
		params.put("appuserid", myApplication.getUserInfo().getId());
		params.put("appType", "1");
		FastJsonRequest<TeacherIdentityBaseBean> mAuthentication = new FastJsonRequest<TeacherIdentityBaseBean>(Request.Method.POST, ServiceUrlUtil.getTeacherIdentity(), TeacherIdentityBaseBean.class, params, this, this);
		myApplication.getRequestQueue().add(mAuthentication);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network or parse error only shows a long failure toast; the list keeps whatever it
		// showed before.
		Toast.makeText(mContext, "失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponse(TeacherIdentityBaseBean response) {
		if (response != null) {
			if (response.getData() != null) {
				// A null response, null data or an empty list leaves the list without an adapter.
				// Otherwise a new adapter is built each time for the returned records.
				if (response.getData().size() != 0) {
					list = response.getData();
					adapter = new UserAuthenticationAdapter(mContext);
					adapter.setDatas(list);
					lv_authenic.setAdapter(adapter);
				}
			}
		}
	}
}
