/*
 * Shows the message tab: a pull-to-refresh list of reminders fetched page by page from the
 * noticeRemind endpoint, a radio group that shows or hides that list, and, for a user with an id,
 * a conversation list fragment in the container. Refreshing and unhiding reset the page to 1 and
 * go through getData, whose reply lands in onResponse and replaces the adapter; loading more sends
 * its own request for the next page and appends. currentPage is the state both paths share.
 * Tapping a reminder opens a notice or leave detail screen chosen by its type.
 */
package com.peldenix.teacher.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseFragment;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.activity.AbsenceDatailActivity;
import com.peldenix.teacher.activity.GroupsActivity;
import com.peldenix.teacher.activity.NoticeDatailActivity;
import com.peldenix.teacher.adapter.WarnListViewAdapter;
import com.peldenix.teacher.bean.WarnBean;
import com.peldenix.teacher.bean.WarnResponseBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.IconCenterEditText;
import com.peldenix.teacher.view.TopBar;
import com.peldenix.teacher.view.xlistview.XListView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 消息界面
 */
public class MessageFragment extends STUBaseFragment implements
		Response.Listener<WarnResponseBean>, Response.ErrorListener, XListView.IXListViewListener {
	private TopBar topBar;
	private XListView exChangeLV;
	private RadioGroup messageGroup;
	private IconCenterEditText searchET;
	private WarnListViewAdapter warnAdapter;
	/**
	 * Sent as pageNo; starts at 1 and is set back to 1 by onRefresh.
	 */
	private int currentPage=1;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	protected void initView() {
		topBar = (TopBar) finder.find(R.id.titleBar);
		messageGroup = (RadioGroup) finder.find(R.id.tab_message);
		exChangeLV = (XListView) finder.find(R.id.exChangeLV);
		searchET = (IconCenterEditText) finder.find(R.id.searchET);
		// The fragment itself receives the list's refresh and load-more callbacks.
		exChangeLV.setXListViewListener(this);
		exChangeLV.setPullLoadEnable(true);
		exChangeLV.setEnableSideslip(false);
		topBar.setTitle(getResources().getString(R.string.str_message));

		topBar.setMoreVisibility(View.GONE);

        topBar.setCommentBackGroundColor(getResources().getColor(R.color.white));
        topBar.setCommentTextColor(getResources().getColor(R.color.radiobg));
        topBar.setCommentText(getResources().getString(R.string.str_groupChat));
        topBar.setCommentOnClickListener(new TopBar.CommentClickListener() {
			
			@Override
			public void onClick(View v) {
				// When isConnectChat is false the tap does nothing and shows no message.
				if(MyApplication.getInstance().isConnectChat){
					startActivity(new Intent(mContext, GroupsActivity.class));
				}
			}
		});
		
		topBar.setBackVisibility(View.INVISIBLE);
		
		//有用户ID时加载会话列表
		if(!StringUtils.isEmpty(AccountUtils.getId(mContext))){
			// commitAllowingStateLoss lets the add go through even after the activity's state is
			// saved, at the cost of losing the add if that saved state is later restored.
			getFragmentManager().beginTransaction()
					.add(R.id.container, new ConversationListFragment())
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the tab is shown again the list reloads from page 1.
		if(!hidden){
			onRefresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void getData() {
		// Posts appuserId and pageNo as parameters with WarnResponseBean as the reply type; the
		// reply comes back to this fragment's onResponse or onErrorResponse.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appuserId", AccountUtils.getId(mContext));
		params.put("pageNo",String.valueOf(currentPage));
		FastJsonRequest<WarnResponseBean> request = new FastJsonRequest<WarnResponseBean>(
				Request.Method.POST, "https://api.school-app.example/app-server/noticeRemind/findNoticeRemind",
				WarnResponseBean.class, params, this, this);

		queue.add(request);
	}

	@Override
	protected void setListener() {
		messageGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the warn tab shows the reminder list; the exchange tab hides it,
						// and any other id changes nothing.
						switch (checkedId) {
						case R.id.rd_warn:
							exChangeLV.setVisibility(View.VISIBLE);
							break;
						case R.id.rd_exchange:
							exChangeLV.setVisibility(View.GONE);
							break;

						default:
							break;
						}
					}
				});
		// All three text callbacks are empty, so typing in the search box does not filter the
		// list.
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		exChangeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				position = position - 1;// the list's header row comes first
				// Example: the first reminder row arrives as position 1 and becomes 0; a tap on
				// the header arrives as 0, becomes -1 and returns, as does a position at or past
				// the adapter's count.
				if(position<0||position>=warnAdapter.getCount())
					return;
    			// Type "1" opens the notice detail and "2" the leave detail, both passing the
    			// row's noticeId as the target id and its id as remindId; any other type does
    			// nothing. Both ids must parse as integers.
    			String type= warnAdapter.getDatas().get(position).getNoticeType();
    			if(type.equals("1")){//通知跳转
    				  Intent commentintent = new Intent(mContext, NoticeDatailActivity.class);
    			        commentintent.putExtra("noticeId", Integer.parseInt( warnAdapter.getDatas().get(position).getNoticeId()));
    			        commentintent.putExtra("remindId", Integer.parseInt( warnAdapter.getDatas().get(position).getId()));
    			        startActivity(commentintent);

    			}else if(type.equals("2")){//请假跳转
    				  Intent commentintent = new Intent(mContext, AbsenceDatailActivity.class);
    			        commentintent.putExtra("leaveId", Integer.parseInt( warnAdapter.getDatas().get(position).getNoticeId()));
    			        commentintent.putExtra("remindId", Integer.parseInt( warnAdapter.getDatas().get(position).getId()));
    			        startActivity(commentintent);
    			}
			}
		});
	}

	@Override
	protected View setView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The list stays as it was and currentPage is left unchanged here.
		exChangeLV.stopRefresh();
	}

	@Override
	public void onResponse(WarnResponseBean response) {
		// A non-empty first page replaces the whole adapter. A null or empty reply leaves the list
		// untouched.
		exChangeLV.stopRefresh();
		if (response != null && response.getData() != null
				&& response.getData().size() != 0) {
			warnAdapter = new WarnListViewAdapter(mContext);
			warnAdapter.setDatas(response.getData());
			exChangeLV.setAdapter(warnAdapter);
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 before getData means the next load-more asks for page 2.
		currentPage=1;
		getData();
		
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request goes out. An empty reply steps it back, so page 3
		// empty returns it to 2 and the next load asks for 3 again. An error steps it back too.
		currentPage=currentPage+1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appuserId", AccountUtils.getId(mContext));
		params.put("pageNo",String.valueOf(currentPage));
		FastJsonRequest<WarnResponseBean> request = new FastJsonRequest<WarnResponseBean>(
				Request.Method.POST, "https://api.school-app.example/app-server/noticeRemind/findNoticeRemind",
				WarnResponseBean.class, params, new Response.Listener<WarnResponseBean>() {

					@Override
					public void onResponse(WarnResponseBean response) {
						// Appends to the adapter that onResponse built from the first page.
						exChangeLV.stopLoadMore();
						if (response != null && response.getData() != null
								&& response.getData().size() != 0) {
							warnAdapter.addDatas(response.getData());
						}else{
							currentPage=currentPage-1;
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						exChangeLV.stopLoadMore();
						currentPage=currentPage-1;
					}
				});

		queue.add(request);
		
	}
}
