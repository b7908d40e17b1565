/*
 * Loads the user's schools and shows them in a list. Tapping a row returns that school's schoolId
 * with RESULT_OK and closes the screen, while the close image returns RESULT_CANCELED. A
 * change-state mode shows checkboxes, the adapter reports the chosen row through selected, and the
 * confirm button asks the server to make that row the default. On a success reply, every row's
 * defaultSchool flag is cleared, the chosen one is set to 1, and both ids are stored through
 * AccountUtils and on the user info.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.adapter.MySchoolAdapter;
import com.peldenix.teacher.bean.MySchoolBaseBean;
import com.peldenix.teacher.bean.MySchoolBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.PhoneInfoUtils;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.xlistview.XListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择学校页面
 */
public class MySchoolActivity extends STUBaseActivity implements
		Response.Listener<MySchoolBaseBean>, Response.ErrorListener, MySchoolAdapter.OnCheckBoxSelected {

	private XListView xlsvMySchool;

	private MySchoolAdapter adapter;
	private ArrayList<MySchoolBean> list;

	private ImageView img_myschool;

	public TextView tv_myschool_ensure;

	public TextView tv_myschool_changestate;

	/**
	 * This holds the row last reported by the adapter's checkbox callback. It stays 0 until a row
	 * is reported, so confirming without a selection acts on the first school.
	 */
	private int position = 0;
	private int schoolId = 0;

	public TextView tv_myschool_cancel;

	@Override
	protected void init() {

		setContentView(R.layout.activity_myschool);

		xlsvMySchool = ((XListView) finder.find(R.id.xlsv_myschool));
		img_myschool = ((ImageView) finder.find(R.id.img_myschool));
		tv_myschool_changestate = ((TextView) finder
				.find(R.id.tv_myschool_changestate));
		tv_myschool_cancel = (TextView) finder.find(R.id.tv_myschool_cancel);
		tv_myschool_ensure = (TextView) finder.find(R.id.tv_myschool_ensure);
		xlsvMySchool.setPullLoadEnable(false);
		xlsvMySchool.setPullRefreshEnable(false);

	}

	@Override
	protected void setListener() {
		img_myschool.setOnClickListener(onClick);
		tv_myschool_changestate.setOnClickListener(onClick);
		tv_myschool_cancel.setOnClickListener(onClick);

		xlsvMySchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list's row positions run one ahead of the data, so the row is shifted back
				// before list is indexed.
				int location = position - 1;
				Intent data = new Intent();
				data.putExtra("schoolId", list.get(location).getSchoolId());

				// The close button uses RESULT_CANCELED with no data.
				setResult(RESULT_OK, data);
				finish();

			}
		});

		tv_myschool_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a row whose defaultSchool is 0 or less starts a request. Confirming the
				// current default does nothing and leaves the mode open.
				if (list.get(position).getDefaultSchool() <= 0) {
					adapter.setShowCheckBox(false);
					changeDefaultSchool(position, list.get(position).getId(),
							list.get(position).getSchoolId());
					// The screen goes back to normal mode right after the request is queued,
					// before any reply arrives.
					initStatus();
				}

			}
		});
	}

	@Override
	protected void getData() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserId", myApplication.getUserInfo().getId());

		FastJsonRequest<MySchoolBaseBean> mSchool = new FastJsonRequest<MySchoolBaseBean>(
				Request.Method.POST, ServiceUrlUtil.getMySchool(),
				MySchoolBaseBean.class, params, this, this);
		myApplication.getRequestQueue().add(mSchool);
	}

	protected View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_myschool:

				setResult(RESULT_CANCELED, null);

				finish();
				break;

			case R.id.tv_myschool_changestate:
				// adapter stays null until a non-empty school list arrives, so the mode cannot
				// open before then.
				if (adapter == null) {
					break;
				}
				// 设置为选中的状态
				xlsvMySchool.turnToNormal();
				// Side swipe is turned off while the checkboxes show, and initStatus turns it back
				// on.
				xlsvMySchool.setEnableSideslip(false);
				adapter.setShowCheckBox(true);
				tv_myschool_changestate.setVisibility(View.GONE);
				tv_myschool_ensure.setVisibility(View.VISIBLE);
				img_myschool.setVisibility(View.GONE);
				tv_myschool_cancel.setVisibility(View.VISIBLE);
				break;

			case R.id.tv_myschool_cancel:
				initStatus();
				tv_myschool_changestate.setEnabled(true);

				break;

			default:
				break;
			}

		}
	};

	@Override
	public void selected(int position, int schoolId) {

		// The adapter calls this when a checkbox is chosen, and the confirm button reads position
		// from here.
		this.position = position;
		this.schoolId = schoolId;

	}

	@Override
	public void onErrorResponse(VolleyError error) {

		Toast.makeText(mContext, "失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化状态
	 */
	private void initStatus() {

		// Leaves change-state mode. It hides cancel and confirm, brings back the close image and
		// the change-state label with its text and color reset, and calls turnToNormal on the
		// list.
		xlsvMySchool.setEnableSideslip(true);
		adapter.setShowCheckBox(false);
		img_myschool.setVisibility(View.VISIBLE);

		tv_myschool_cancel.setVisibility(View.GONE);
		tv_myschool_ensure.setVisibility(View.GONE);
		tv_myschool_changestate.setVisibility(View.VISIBLE);
		xlsvMySchool.turnToNormal();
		tv_myschool_changestate.setText(getResources().getString(
				R.string.str_changestate));
		tv_myschool_changestate.setTextColor(getResources().getColor(
				R.color.rd_checked_color));
	}

	@Override
	public void onResponse(MySchoolBaseBean response) {
		// A null or empty reply returns early, which leaves list and adapter null.
		if (response == null || response.getData() == null
				|| response.getData().size() == 0) {
			return;
		}
		list = response.getData();
		adapter = new MySchoolAdapter(mContext, list, this);
		adapter.setDatas(list);
		xlsvMySchool.setAdapter(adapter);
	}

	/**
	 * 更换默认学校网络请求
	 * 
	 * @param position
	 */
	private void changeDefaultSchool(final int position, final int id,
			final int defaultSchoolId) {
		// The parameters go in the query string and not in a form body. id is the row's getId()
		// value, and defaultSchoolId is its schoolId.
		StringRequest request = new StringRequest(
				Request.Method.POST,
				"https://api.school-app.example/app-server/school/setDefaultSchool?appuserId="
						+ AccountUtils.getId(mContext) + "&setIdentityId="
						+ id, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Success is judged by the reply's JSON msg field matching the expected
						// success text.
						String msg = JSONObject.parseObject(response).getString(
								"msg");
						if ("成功".equals(msg)) {
							// Clearing every flag before setting the chosen one keeps a single
							// default. Example: flags [1,0,0] with position 2 become [0,0,1].
							for (int i = 0; i < adapter.getDatas().size(); i++) {
								adapter.getDatas().get(i).setDefaultSchool(0);
							}
							adapter.getDatas().get(position)
									.setDefaultSchool(1);

							ToastUtil.ImageToast(mContext,
									R.drawable.ic_launcher, "学校修改成功", Toast.LENGTH_SHORT);
							// Both stores get the same two ids, so the saved settings and the
							// in-memory user info agree.
							AccountUtils.setDefaultIdentityId(mContext,
									String.valueOf(id));
							AccountUtils.setDefaultSchoolId(mContext,
									String.valueOf(defaultSchoolId));
							myApplication.getUserInfo().setDefaultIdentityId(
									String.valueOf(id));
							myApplication.getUserInfo().setDefaultSchoolId(
									String.valueOf(defaultSchoolId));
							adapter.notifyDataSetChanged();
						} else {
							// On failure, the server's msg is shown and no flags change.
							ToastUtil.ImageToast(mContext,
									R.drawable.ic_launcher, "学校修改失败:" + msg,
									Toast.LENGTH_SHORT);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher,
								"网络异常", Toast.LENGTH_SHORT);
					}
				}) {
			// Adds device headers to this request, with deviceId taken from PhoneInfoUtils.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("deviceId", PhoneInfoUtils.getInfo(mContext));
				headers.put("dType", "1");
				headers.put("version", "2.0.5");
				headers.put("safeCode", "YOUR_SAFE_CODE");
				headers.put("softtype", "1");
				return headers;
			}
		};
		queue.add(request);
	}
}
