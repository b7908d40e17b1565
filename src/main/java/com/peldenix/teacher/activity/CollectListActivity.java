/*
 * Shows the user's saved articles as a list that grows one server page at a time through
 * load-more. Rows can be deleted one at a time through the adapter's swipe callback, or several at
 * once in an edit mode with checkboxes. In both cases a delete request is queued for each article
 * and the row is dropped locally without waiting for the reply. Tapping a row opens PhotoActivity
 * for type 1 articles and NewsActivity for all others. The activity also acts as the XListView
 * listener and as the error listener for the delete requests.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.UnionNewsAdapter;
import com.peldenix.teacher.bean.UnionNewsBaseBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.bean.UnionNewsBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.view.xlistview.XListView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectListActivity extends STUBaseActivity implements Response.ErrorListener, UnionNewsAdapter.IListItemStatuChanger, XListView.IXListViewListener {

	private XListView xlsvCollect;
	private TextView txtCollectEdit;
	private List<UnionNewsBean> mNewsList;
	private UnionNewsAdapter mUnionNewsAdapter;
	private TextView txtCollectCancel;
	private ImageView imgCollectBack;
	/**
	 * Page number sent as pageNo. onLoadMore raises it before each request and the error path
	 * lowers it again, so a failed page is asked for again on the next load-more.
	 */
	private int curPage = 1;

	@Override
	protected void init() {
		setContentView(R.layout.activity_collect_list);
		xlsvCollect = (XListView) finder.find(R.id.xlsv_collect);
		xlsvCollect.setPullLoadEnable(true);
		// Pull-to-refresh is turned off, which matches the empty onRefresh.
		xlsvCollect.setPullRefreshEnable(false);
		xlsvCollect.setEnableSideslip(true);

		txtCollectEdit = (TextView) finder.find(R.id.txt_collect_edit);
		mNewsList = new ArrayList<>();
		mUnionNewsAdapter = new UnionNewsAdapter(mContext, mNewsList, null);
		xlsvCollect.setAdapter(mUnionNewsAdapter);
		imgCollectBack = (ImageView) finder.find(R.id.img_collect_back);
		txtCollectCancel = (TextView) finder.find(R.id.txt_collect_cancel);
	}

	@Override
	protected void setListener() {
		mUnionNewsAdapter.setNewsItemStatuChanger(this);
		txtCollectEdit.setOnClickListener(onClick);
		imgCollectBack.setOnClickListener(onClick);
		txtCollectCancel.setOnClickListener(onClick);
		xlsvCollect.setOnItemClickListener(onItemClickListener);
		xlsvCollect.setXListViewListener(this);
	}

	@Override
	protected void getData() {
		if (myApplication.getUserInfo() != null) {
			Map<String, String> newsMap = new HashMap<>();
			newsMap.put("appuserId", String.valueOf(myApplication.getUserInfo()
					.getId()));
			newsMap.put("pageNo", String.valueOf(curPage));
			FastJsonRequest<UnionNewsBaseBean> newsRequest = new FastJsonRequest<>(
					Request.Method.POST, ServiceUrlUtil.getMyCollect(),
					UnionNewsBaseBean.class, newsMap, listener, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Undoes the increment from onLoadMore. For example, if page 3 fails,
							// curPage drops back to 2 and the next load-more asks for page 3
							// again.
							curPage--;
							CollectListActivity.this.onErrorResponse(error);
						}
					});
			myApplication.getRequestQueue().add(newsRequest);
		} else {
			xlsvCollect.stopLoadMore();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		xlsvCollect.stopLoadMore();
		Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
	}

	private Response.Listener<UnionNewsBaseBean> listener = new Response.Listener<UnionNewsBaseBean>() {

		@Override
		public void onResponse(UnionNewsBaseBean response) {
			// Each page is added to the end of the list, and the footer is stopped so the next
			// load-more can start.
			mNewsList.addAll(response.getData());
			mUnionNewsAdapter.notifyDataSetChanged();
			xlsvCollect.stopLoadMore();
		}
	};

	/**
	 * Called by the adapter for a single-row delete, with index counted in mNewsList. The article
	 * id is read before removal because removing first would shift the list.
	 */
	@Override
	public void deleteItem(int index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserId", myApplication.getUserInfo().getId());
		params.put("articleId", String.valueOf(mNewsList.get(index)
				.getArticleId()));
		FastJsonRequest<StringResultBean> delCollectNews = new FastJsonRequest<StringResultBean>(
				Request.Method.POST, ServiceUrlUtil.getDeleteCollect(),
				StringResultBean.class, params, collectListener, this);
		myApplication.getRequestQueue().add(delCollectNews);
		// The row disappears right away whatever the server answers. The reply only produces a
		// toast with its message.
		mNewsList.remove(index);
		mUnionNewsAdapter.notifyDataSetChanged();
		xlsvCollect.turnToNormal();
	}

	private Response.Listener<StringResultBean> collectListener = new Response.Listener<StringResultBean>() {

		@Override
		public void onResponse(StringResultBean response) {
			Toast.makeText(CollectListActivity.this, response.getMsg(),
					Toast.LENGTH_SHORT).show();
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_collect_cancel:
				initStatus();
				break;
			case R.id.img_collect_back:
				finish();
				break;
			case R.id.txt_collect_edit:
				// 编辑
				if (txtCollectEdit
						.getText()
						.toString()
						.equals(getResources().getString(R.string.str_editor))) {
					// The same button switches modes by its text: "edit" enters checkbox mode and
					// turns it into a disabled delete button, which itemCheckedChanger enables
					// once something is checked.
					xlsvCollect.turnToNormal();
					xlsvCollect.setEnableSideslip(false);
					mUnionNewsAdapter.setShowCheckBox(true);
					txtCollectEdit.setEnabled(false);
					txtCollectEdit.setText(getResources().getString(
							R.string.str_comment_del));
					txtCollectEdit.setTextColor(getResources().getColor(
							R.color.gray_4));
					imgCollectBack.setVisibility(View.GONE);
					txtCollectCancel.setVisibility(View.VISIBLE);
					return;
				}
				// 删除
				List<Integer> indexAll = mUnionNewsAdapter.getDeleteList();
				// Indices are sorted and removed from highest to lowest so each removal leaves the
				// lower ones in place. For selected [1, 3], 3 goes first, then 1. Removing 1 first
				// would move the old 3 to position 2.
				Collections.sort(indexAll);
				int index = 0;
				for (int i = indexAll.size() - 1; i >= 0; i--) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("appuserId", myApplication.getUserInfo().getId());
					params.put("articleId", String.valueOf(mNewsList.get(indexAll.get(i))
							.getArticleId()));
					FastJsonRequest<StringResultBean> delCollectNews = new FastJsonRequest<StringResultBean>(
							Request.Method.POST, ServiceUrlUtil
									.getDeleteCollect(), StringResultBean.class,
							params, collectListener, CollectListActivity.this);
					myApplication.getRequestQueue().add(delCollectNews);
					index = indexAll.get(i);
					// index is an int, so this calls remove by position and not
					// List.remove(Object) on an Integer.
					mNewsList.remove(index);
				}
				initStatus();
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (xlsvCollect.canClick()) {
				// Click positions run one ahead of mNewsList, so a click at position 1 opens item
				// 0.
				UnionNewsBean newsBean = mNewsList.get(position - 1);
				if (newsBean.getType() == 1) {
					Intent intent = new Intent(CollectListActivity.this,
							PhotoActivity.class);
					intent.putExtra("articleId", newsBean.getArticleId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(CollectListActivity.this,
							NewsActivity.class);
					intent.putExtra("articleId", newsBean.getArticleId());
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void itemCheckedChanger(int checkCount) {
		// Any selected row enables the delete button. Zero selected rows disable it and grey it
		// out.
		if (checkCount > 0) {
			txtCollectEdit.setEnabled(true);
			txtCollectEdit.setTextColor(getResources().getColor(
					R.color.rd_checked_color));
		} else {
			txtCollectEdit.setEnabled(false);
			txtCollectEdit.setTextColor(getResources().getColor(
					R.color.gray_4));
		}
	}

	/**
	 * Leaves edit mode. It clears the adapter's selection list so the next edit starts with
	 * nothing checked, and restores the back arrow and the "edit" label.
	 */
	private void initStatus() {
		xlsvCollect.setEnableSideslip(true);
		mUnionNewsAdapter.setShowCheckBox(false);
		mUnionNewsAdapter.getDeleteList().clear();
		imgCollectBack.setVisibility(View.VISIBLE);
		txtCollectCancel.setVisibility(View.GONE);
		xlsvCollect.turnToNormal();
		txtCollectEdit.setEnabled(true);
		txtCollectEdit.setText(getResources().getString(R.string.str_editor));
		txtCollectEdit.setTextColor(getResources().getColor(
				R.color.rd_checked_color));
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getData();
	}

}
