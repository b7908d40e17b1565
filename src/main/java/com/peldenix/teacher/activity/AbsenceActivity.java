/*
 * Shows the leave requests sent to the user for handling and those the user sent, in one list
 * switched by a radio group. Each kind keeps its own list and its own page counter. getData
 * fetches the first page of both kinds, and load-more fetches the next page of whichever tab is
 * shown. Replies append to the list of the kind that was requested, whatever tab is on screen. The
 * adapter is pointed at the shown list whenever the tab changes.
 */
package com.peldenix.teacher.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.MyLeaveAdapter;
import com.peldenix.teacher.bean.MyLeaveBean;
import com.peldenix.teacher.bean.MyLeaveResponseBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.TopBar;
import com.peldenix.teacher.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请假记录: the tab 待办 lists the leave requests sent to me, the tab 发出 my own requests. Both
 * lists page on load-more.
 */
public class AbsenceActivity extends STUBaseActivity implements
		Response.ErrorListener, XListView.IXListViewListener {
	private TopBar barAbsence;
	private XListView lvAbsence;
	private RadioGroup tabAbsence;
	private MyLeaveAdapter mAdapter;

	/** true-->我发出的请假, false-->发给我的请假 */
	private boolean checkedSend = false;

	private List<MyLeaveBean> myHandleLeave = new ArrayList<MyLeaveBean>();
	private List<MyLeaveBean> mySendLeave = new ArrayList<MyLeaveBean>();
	/** 待办列表的页数 */
	private int pageNo = 1;
	/** 发出列表的页数 */
	private int sendPageNo = 1;

	@Override
	protected void init() {
		setContentView(R.layout.activity_absence);
		barAbsence = (TopBar) finder.find(R.id.bar_about_app);
		barAbsence.setMoreVisibility(View.GONE);
		barAbsence.setCommentVisibility(View.GONE);
		barAbsence.setTitle(getResources().getString(R.string.str_leave));
		// The shared layout's search box is for notices only.
		finder.find(R.id.absence_searchET).setVisibility(View.GONE);
		tabAbsence = (RadioGroup) finder.find(R.id.tab_contacts);
		lvAbsence = (XListView) finder.find(R.id.lv_absence);
		// Only paging is offered, which is why onRefresh is left empty.
		lvAbsence.setPullRefreshEnable(false);
		lvAbsence.setEnableSideslip(false);
		lvAbsence.setPullLoadEnable(true);
		// The 待办 list is shown first, matching checkedSend starting as false.
		mAdapter = new MyLeaveAdapter(this, myHandleLeave);
		lvAbsence.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		barAbsence.findViewById(R.id.img_bar_back).setOnClickListener(this);
		lvAbsence.setXListViewListener(this);
		tabAbsence.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked button other than rd_transmit counts as the 待办 tab.
				checkedSend = checkedId == R.id.rd_transmit;
				mAdapter.setLeaveData(checkedSend ? mySendLeave : myHandleLeave);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_bar_back) {
			finish();
		}
	}

	@Override
	protected void getData() {
		getLeave(false);
		getLeave(true);
	}

	/**
	 * 获取发给我的(send false)或我发出的(send true)请假的下一页
	 */
	private void getLeave(final boolean send) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserId", myApplication.getUserInfo().getId());
		// The page is captured here so the error handler can roll back exactly the page this
		// request asked for.
		final int page = send ? sendPageNo : pageNo;
		params.put("pageNo", String.valueOf(page));
		myApplication.getRequestQueue().add(new FastJsonRequest<MyLeaveResponseBean>(
				Request.Method.POST,
				send ? ServiceUrlUtil.getMySendLeave() : ServiceUrlUtil.getMyHandleLeave(),
				MyLeaveResponseBean.class, params,
				new Response.Listener<MyLeaveResponseBean>() {
					@Override
					public void onResponse(MyLeaveResponseBean response) {
						// A non-200 code or missing data adds nothing, but the footer still stops
						// loading so another load-more can start.
						if ("200".equals(response.getCode()) && response.getData() != null) {
							(send ? mySendLeave : myHandleLeave).addAll(response.getData());
							mAdapter.notifyDataSetChanged();
						}
						lvAbsence.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the increment from onLoadMore so the next load-more retries the
						// same page; for example, pageNo 3 failing sets it back to 2. Page 1 is
						// never lowered.
						if (page > 1) {
							if (send) {
								sendPageNo = page - 1;
							} else {
								pageNo = page - 1;
							}
						}
						AbsenceActivity.this.onErrorResponse(error);
					}
				}));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		lvAbsence.stopLoadMore();
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// The counter goes up before the request so that getLeave sends the new page number.
		if (checkedSend) {
			sendPageNo++;
		} else {
			pageNo++;
		}
		getLeave(checkedSend);
	}
}
