/*
 * Lists teacher identity beans, showing school, teacher name, a user name and an initial password
 * per row, with a reset link. Tapping reset stores that row's bean in the shared bean field and
 * shows a yes/no dialog. Choosing yes sends a request through the application's Volley queue with
 * the current account id and that bean's school id, and the reply's "msg" field decides which
 * toast appears. The dialog, its key listener and its button listener are shared by all rows, so
 * yes acts on whatever the bean field holds when it is tapped.
 */
package com.peldenix.teacher.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseAdapter;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.bean.TeacherIdentityBean;
import com.peldenix.teacher.utils.PhoneInfoUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UserAuthenticationAdapter extends STUBaseAdapter<TeacherIdentityBean> {
	/**
	 * Taken from the application each time a reset is sent.
	 */
	protected RequestQueue queue;
	private Dialog mAlertDialog;
	/**
	 * Written both on every row bind and on every reset tap; the yes button reads it.
	 */
	private  TeacherIdentityBean bean;

	public UserAuthenticationAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Shared across getView calls and reassigned on each call, so it refers only to the row being
	 * bound.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LayoutInflater.from(mContext)).inflate(
					R.layout.activity_anthentica_list, null);
			holder = new ViewHolder();
			holder.tv_schoolname = (TextView) convertView
					.findViewById(R.id.tv_schoolname);
			holder.tv_techername = (TextView) convertView
					.findViewById(R.id.tv_techername);
			holder.tv_background_user = (TextView) convertView
					.findViewById(R.id.tv_background_user);
			holder.tv_init_password = (TextView) convertView
					.findViewById(R.id.tv_init_password);
			holder.tv_reset_password = (TextView) convertView
					.findViewById(R.id.tv_reset_password);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on each bind so that it captures this row's position.
		holder.tv_reset_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reading the bean at tap time makes the dialog act on the tapped row rather
				// than the last row bound.
				bean = getItem(position);
				showTwobuttonDialog("是否重置密码?");
				
			}
		});
		bean = getItem(position);
		holder.tv_background_user.setText(getItem(position).getUserName());
		holder.tv_init_password.setText(getItem(position).getPassWord());
		holder.tv_schoolname.setText(getItem(position).getSchoolName());
		holder.tv_techername.setText(getItem(position).getName());
		// The tag is set on every bind, so a recycled view always carries its holder back into the
		// else branch above.
		convertView.setTag(holder);
		return convertView;
	}

	class ViewHolder {
		TextView tv_background_user;
		TextView tv_init_password;
		TextView tv_schoolname;
		TextView tv_techername;
		TextView tv_reset_password;
	}
	/**
	 * 重置密码
	 */
	private void resetPassword(int schoolid) {
		// The three-argument StringRequest constructor sends a GET, with the account id and school
		// id as query parameters.
		StringRequest request = new StringRequest("https://api.school-app.example/app-server/myidentity/resetCMSPassWord?appuserid="+ AccountUtils.getId(mContext) + "&schoolid="+schoolid,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jResponse = JSONObject.parseObject(response);
						String msg = jResponse.getString("msg");
						// Any msg other than the expected success text shows a failure toast that
						// includes that msg.
						if (!"成功".equals(msg)) {
							ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "密码重置失败:"+msg, Toast.LENGTH_SHORT);
						}else{
							ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "密码重置成功", Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error, whether from the network or from an HTTP error status,
						// gives the same generic toast.
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each reset request carries a device identifier from PhoneInfoUtils plus fixed
				// client headers.
				HashMap<String, String> headers = new HashMap();
				headers.put("deviceId", PhoneInfoUtils.getInfo(mContext));
				headers.put("dType", "1");
				headers.put("version", "2.0.5");
				headers.put("safeCode", "SAFE_CODE_PLACEHOLDER");
				headers.put("softtype", "1");
				return headers;
			}
			
		};
		queue = MyApplication.getInstance().getRequestQueue();
		queue.add(request);
	}
	/**
	 * 显示是否重置密码的对话框
	 */
	public  void showTwobuttonDialog(String message) {
		// The custom layout is set on the window only after show(), because AlertDialog installs
		// its own content when first shown.
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.show();
		mAlertDialog.setOnKeyListener(mDialogTwoListener);
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog);
		TextView tvChange = (TextView) window.findViewById(R.id.tv_dialog);
		tvChange.setText(message);
		Button dialogYes = (Button) window.findViewById(R.id.btn_yes);
		Button dialogNo = (Button) window.findViewById(R.id.btn_no);
		dialogNo.setOnClickListener(onClick);
		dialogYes.setOnClickListener(onClick);
		// Outside taps cannot close the dialog, so only the buttons or the back key handled below
		// close it.
		mAlertDialog.setCanceledOnTouchOutside(false);
	}
	public DialogInterface.OnKeyListener mDialogTwoListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only the back key's up event is consumed and closes the dialog; every other key
			// event returns false and is handled normally.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& (event.getAction() == KeyEvent.ACTION_UP)) {
				arg0.dismiss();
				flag = true;
			}
			return flag;
		}
	};
	public View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// Yes sends the reset for the stored bean's school and then closes the dialog; no only
			// closes it.
			case R.id.btn_yes:
				resetPassword(bean.getSchoolId());
				mAlertDialog.dismiss();
				break;
			case R.id.btn_no:
				mAlertDialog.dismiss();
				break;
			}
		}
	};
}
