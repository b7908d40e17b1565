/*
 * Shows how many users have confirmed a notice and lists them. The notice id comes from the
 * launching intent. One POST sends it with the user's id, and a reply with code "200" sets the
 * title to "(confirmed/total)" and fills the list with the returned persons.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.ConfirmAdapter;
import com.peldenix.teacher.bean.ConfirmRequestBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.TopBar;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class ConfirmNoticeListActivity extends STUBaseActivity implements Response.ErrorListener {

	private TopBar barNoticeConfirm;
	private ListView lsvConfirmUser;
	private int noticeId;
	private ConfirmAdapter confirmAdapter;

	@Override
	protected void init() {
		setContentView(R.layout.activity_confirm_notice_list);
		barNoticeConfirm = (TopBar) finder.find(R.id.bar_notice_confirm);
		barNoticeConfirm.setMoreVisibility(View.GONE);
		barNoticeConfirm.setCommentVisibility(View.GONE);
		// The title shows "(0/0)" until a successful reply replaces the counts.
		barNoticeConfirm.setTitle(getResources().getString(
				R.string.str_notice_list_title)
				+ "(0/0)");
		lsvConfirmUser = (ListView) finder.find(R.id.lsv_confirm_user);
		// A missing "noticeId" extra becomes 0, and that 0 is sent to the server as is.
		noticeId = this.getIntent().getIntExtra("noticeId", 0);
	}

	@Override
	protected void setListener() {
		barNoticeConfirm.findViewById(R.id.img_bar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// A logged-in user is required here: if getUserInfo returns null, this line throws.
		params.put("appuserId", myApplication.getUserInfo().getId());
		params.put("noticeId", String.valueOf(noticeId));
		FastJsonRequest<ConfirmRequestBean> faseRequest = new FastJsonRequest<ConfirmRequestBean>(
				Request.Method.POST, ServiceUrlUtil.getConfirmNoticeList(),
				ConfirmRequestBean.class, params, listener, this);
		myApplication.getRequestQueue().add(faseRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(mContext, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
	}
	
	private Response.Listener<ConfirmRequestBean> listener = new Response.Listener<ConfirmRequestBean>(){

		@Override
		public void onResponse(ConfirmRequestBean response) {
			// Any code other than "200" is ignored, leaving the "(0/0)" title and an empty list.
			// With 12 of 30 confirmed, the title ends in "(12/30)".
			if (response.getCode().equals("200")) {
				barNoticeConfirm.setTitle(getResources().getString(R.string.str_notice_list_title)
						+"("+response.getData().getIsConfirm() + "/" +
						response.getData().getTotal() + ")");
				confirmAdapter = new ConfirmAdapter(ConfirmNoticeListActivity.this, response.getData().getPersons());
				lsvConfirmUser.setAdapter(confirmAdapter);
			}
		}
	};

}
