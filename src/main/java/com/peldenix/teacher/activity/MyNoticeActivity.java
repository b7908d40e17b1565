/*
 * Lists the user's notices in two tabs, received and sent, each with its own list and page
 * counter, and shows one of them through a single MyNoticeAdapter. getData fetches the first page
 * of both lists. Load-more fetches the next page of the active tab and appends it, and a failed
 * request steps that tab's counter back. A search box filters the active list by title into a
 * temporary list. A broadcast sets a received notice's status to 1 and its noticeConId, and
 * tapping a row opens NoticeDatailActivity with the notice id.
 */
package com.peldenix.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.MyNoticeAdapter;
import com.peldenix.teacher.bean.NoticeBean;
import com.peldenix.teacher.bean.NoticeResponseBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.IconCenterEditText;
import com.peldenix.teacher.view.TopBar;
import com.peldenix.teacher.view.xlistview.XListView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的通知
 */
public class MyNoticeActivity extends STUBaseActivity implements
		Response.ErrorListener, XListView.IXListViewListener {
	private TopBar barAboutApp;
	private XListView lvNotice;
	private RadioButton rdAbeyance;
	private RadioGroup tabContacts;
	/**
	 * One adapter serves both tabs, and setData swaps which list it shows, so a list change
	 * reaches the screen only through setData or notifyDataSetChanged.
	 */
	private MyNoticeAdapter mAdapter;
	private IconCenterEditText absence_searchET;

	/** true-->发出的通知,false-->接受的通知 */
	private boolean checkedSend = false;

	// 发出的通知列表
	private List<NoticeBean> mySendNotice = new ArrayList<NoticeBean>();
	// 接收的通知列表
	private List<NoticeBean> myReceivedNotice = new ArrayList<NoticeBean>();

	// 搜索用的临时列表
	private List<NoticeBean> tempNotice = new ArrayList<NoticeBean>();
	/** 接收列表的开始页数 */
	private int pageNo = 1;
	/** 发送列表的开始页数 */
	private int sendPageNo = 1;

	@Override
	protected void init() {
		setContentView(R.layout.activity_absence);
		barAboutApp = (TopBar) finder.find(R.id.bar_about_app);
		barAboutApp.setMoreVisibility(View.GONE);
		barAboutApp.setCommentVisibility(View.GONE);
		barAboutApp.setTitle(getResources().getString(R.string.str_my_notice));
		lvNotice = (XListView) finder.find(R.id.lv_absence);

		// Pull-to-refresh is off, which matches the empty onRefresh, so only load-more at the
		// bottom pages through notices.
		lvNotice.setPullRefreshEnable(false);
		lvNotice.setEnableSideslip(false);
		lvNotice.setPullLoadEnable(true);

		rdAbeyance = (RadioButton) finder.find(R.id.rd_abeyance);
		tabContacts = (RadioGroup) finder.find(R.id.tab_contacts);
		absence_searchET = (IconCenterEditText) finder
				.find(R.id.absence_searchET);

		rdAbeyance.setText(getResources().getString(R.string.str_receive));
		// The screen starts on the received tab, so the adapter is bound to myReceivedNotice with
		// checkedSend false.
		mAdapter = new MyNoticeAdapter(this, myReceivedNotice, checkedSend);
		lvNotice.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		tabContacts.setOnCheckedChangeListener(onChangeListener);
		barAboutApp.findViewById(R.id.img_bar_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						
					}
				});
		lvNotice.setXListViewListener(this);
		lvNotice.setOnItemClickListener(onItemClick);
		absence_searchET.addTextChangedListener(textWatcher);
		// The receiver is registered here and unregistered in onDestroy. It lets another screen
		// change a notice's status in this list without a reload.
		IntentFilter intentFilter = new IntentFilter(
				"com.peldenix.teacher.changeNoticeStatus");
		registerReceiver(mReceiver, intentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.peldenix.teacher.changeNoticeStatus")) {
				// Missing extras default to 0, which matches only a notice whose id is 0.
				int id = intent.getIntExtra("noticeId", 0);
				int conId = intent.getIntExtra("noticeConId", 0);
				// Only the received list is searched, and the loop stops after the first notice
				// with a matching id.
				for (int i = 0; i < myReceivedNotice.size(); i++) {
					if (id == myReceivedNotice.get(i).getNoticeId()) {
						myReceivedNotice.get(i).setStatus(1);
						myReceivedNotice.get(i).setNoticeConId(conId);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	/** listview item点击事件 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions are one ahead of the data list; this maps them back. The range check
			// ignores any click outside the list shown, which is the search's matches while
			// searching.
			position = position - 1;
			NoticeBean noticeBean = null;
			if (position >= 0 && position < mAdapter.getCount()) {
				noticeBean = (NoticeBean) mAdapter.getItem(position);
			}
			if (noticeBean != null) {
				Intent intent = new Intent(MyNoticeActivity.this,
						NoticeDatailActivity.class);
				intent.putExtra("noticeId", noticeBean.getNoticeId());
				// The tab flag goes along with the id, so the detail screen receives which tab the
				// notice came from.
				intent.putExtra("checkedSend", checkedSend);
				startActivity(intent);
			}
		}
	};

	/** 搜索接受和发送的文本输入框 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A non-empty query rebuilds tempNotice from the active tab's list by a case-sensitive
			// substring match on the title. Example: typing "exam" on the received tab with titles
			// "Exam week" and "exam results" keeps only "exam results".
			if (s.length() > 0) {
				tempNotice.clear();
				if (checkedSend) {
					for (int i = 0; i < mySendNotice.size(); i++) {
						if (mySendNotice.get(i).getTitle().contains(s))
							tempNotice.add(mySendNotice.get(i));
					}
				} else {
					for (int i = 0; i < myReceivedNotice.size(); i++) {
						if (myReceivedNotice.get(i).getTitle()
								.contains(s)) {
							tempNotice.add(myReceivedNotice.get(i));
						}
					}
				}
				// Load-more is off while filtering, because a new page would go into the full list
				// and not into the matches on screen.
				lvNotice.setPullLoadEnable(false);
				mAdapter.setData(tempNotice, checkedSend);

			} else {
				// Clearing the query points the adapter back at the active tab's full list and
				// turns load-more on again.
				if (checkedSend) {
					mAdapter.setData(mySendNotice, checkedSend);
				} else {
					mAdapter.setData(myReceivedNotice, checkedSend);
				}
				lvNotice.setPullLoadEnable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public void onDestroy() {
		// This pairs with registerReceiver in setListener.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private RadioGroup.OnCheckedChangeListener onChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rd_abeyance:
				// The code acts only when the tab actually changes. The search is cleared first,
				// so the watcher's empty-text branch turns load-more back on before the adapter
				// switches to the other tab's list.
				if (checkedSend) {
					absence_searchET.setText("");
					checkedSend = false;
					mAdapter.setData(myReceivedNotice, checkedSend);
				}
				break;
			case R.id.rd_transmit:
				if (!checkedSend) {
					absence_searchET.setText("");
					checkedSend = true;
					mAdapter.setData(mySendNotice, checkedSend);
				}
				break;
			}
		}
	};

	/**
	 * 获取我的接收通知
	 */
	private void getMyReceivedNotice() {
		Map<String, String> params = new HashMap<String, String>();
		// Requests are sent as POST, with the page number as a form parameter.
		params.put("appuserId", myApplication.getUserInfo().getId());
		// onLoadMore raises pageNo before this runs, and receivedErrorListener lowers it again on
		// failure.
		params.put("pageNo", String.valueOf(pageNo));
		FastJsonRequest<NoticeResponseBean> receivedRequest = new FastJsonRequest<NoticeResponseBean>(
				Request.Method.POST, ServiceUrlUtil.getFindMyNotice(),
				NoticeResponseBean.class, params, receivedListener, receivedErrorListener);
		myApplication.getRequestQueue().add(receivedRequest);
	}

	/**
	 * 获取我的发送通知
	 */
	private void getMySendNotice() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserId", myApplication.getUserInfo().getId());
		// The sent tab uses its own counter, so paging one tab never moves the other.
		params.put("pageNo", String.valueOf(sendPageNo));
		FastJsonRequest<NoticeResponseBean> receivedRequest = new FastJsonRequest<NoticeResponseBean>(
				Request.Method.POST, ServiceUrlUtil.getFindMySendNotice(),
				NoticeResponseBean.class, params, sendListener, sendErrorListener);
		myApplication.getRequestQueue().add(receivedRequest);
	}

	private Response.Listener<NoticeResponseBean> receivedListener = new Response.Listener<NoticeResponseBean>() {
		@Override
		public void onResponse(NoticeResponseBean response) {
			// Only a "200" code appends the page. The footer is stopped either way, so the list
			// does not stay in its loading state.
			if (response.getCode().equals("200")) {
				myReceivedNotice.addAll(response.getData());
				mAdapter.notifyDataSetChanged();
			}
			lvNotice.stopLoadMore();
		}
	};

	private Response.Listener<NoticeResponseBean> sendListener = new Response.Listener<NoticeResponseBean>() {
		@Override
		public void onResponse(NoticeResponseBean response) {
			if (response.getCode().equals("200")) {
				// Each page is appended, so sent notices build up across load-more calls.
				mySendNotice.addAll(response.getData());
				mAdapter.notifyDataSetChanged();
			}
			lvNotice.stopLoadMore();
		}
	};

	private Response.ErrorListener receivedErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// This steps back the counter that onLoadMore raised, so the next load-more asks for
			// the same page again, and the counter never goes below 1. Example: pageNo goes from 2
			// to 3, the request fails, it returns to 2, and the next scroll asks for page 3 again.
			if (pageNo > 1) {
				pageNo--;
			}
			MyNoticeActivity.this.onErrorResponse(error);
		}
	};

	private Response.ErrorListener sendErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (sendPageNo > 1) {
				sendPageNo--;
			}
			MyNoticeActivity.this.onErrorResponse(error);
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		// Ends the loading footer; each request's own error listener steps its page counter back.
		lvNotice.stopLoadMore();
	}

	@Override
	protected void getData() {
		// The first page of both tabs is fetched at the start, so switching tabs shows data
		// without another request.
		getMyReceivedNotice();
		if ("1".equals("1")) {
			getMySendNotice();
		} else {
			tabContacts.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// Only the active tab's counter moves before its request goes out.
		if (checkedSend) {
			sendPageNo++;
			getMySendNotice();
		} else {
			pageNo++;
			getMyReceivedNotice();
		}
	}
}
