/*
 * Lets the user choose whether their phone number is public: the checkbox starts from the stored
 * isShowTel string, and each change posts showStatus 1 or 0. A reply with code "200" stores the
 * box's state back into the user info and through AccountUtils. On a network error the box is put
 * back to the stored value and a toast asks the user to retry.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.TopBar;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私设置界面
 */
public class PrivacyActivity extends STUBaseActivity implements Response.ErrorListener{
	private TopBar barPrivacy;
	private CheckBox cboxPublicPhone;
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_privacy);
		barPrivacy = (TopBar) finder.find(R.id.bar_privacy);
		barPrivacy.setMoreVisibility(View.GONE);
		barPrivacy.setCommentVisibility(View.GONE);
		barPrivacy.setTitle(getResources().getString(R.string.str_privacy));
		cboxPublicPhone = (CheckBox) finder.find(R.id.cbox_public_phone);
		// The box is checked only when the stored value is exactly the string "true", the form
		// that the reply handler writes back.
		cboxPublicPhone.setChecked(myApplication.getUserInfo().getIsShowTel().equals("true"));
	}

	@Override
	protected void setListener() {
		cboxPublicPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appuserId", myApplication.getUserInfo().getId());
				// Checked sends "1" and unchecked sends "0".
				params.put("showStatus", isChecked ? "1":"0");
				String url = ServiceUrlUtil.getPublicPhone();
				FastJsonRequest<StringResultBean> fastRequest = new FastJsonRequest<StringResultBean>(Request.Method.POST, url, 
						StringResultBean.class, params, listener, PrivacyActivity.this);
				myApplication.getRequestQueue().add(fastRequest);
			}
		});
		
		barPrivacy.findViewById(R.id.img_bar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void getData() {
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The listener is removed while the box is reset, so the reset does not post another
		// request. setListener then reattaches it, along with the back button listener.
		cboxPublicPhone.setOnCheckedChangeListener(null);
		cboxPublicPhone.setChecked(myApplication.getUserInfo().getIsShowTel().equals("true"));
		setListener();
		Toast.makeText(this, "设置失败，请重试", Toast.LENGTH_SHORT).show();
	}

	private Response.Listener<StringResultBean> listener = new Response.Listener<StringResultBean>() {

		@Override
		public void onResponse(StringResultBean response) {
			// Only code "200" saves anything. The saved value is the box's state when the reply
			// arrives, stored as "true" or "false".
			if (response.getCode().equals("200")) {
				myApplication.getUserInfo().setIsShowTel(String.valueOf(cboxPublicPhone.isChecked()));
				AccountUtils.setIsShowTel(myApplication, String.valueOf(cboxPublicPhone.isChecked()));
			}
		}
	};
}
