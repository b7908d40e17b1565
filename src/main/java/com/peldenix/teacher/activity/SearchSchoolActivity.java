/*
 * Lets the user pick a school, either from a default list of recent picks and popular schools or
 * from paged server search results, and returns the chosen school's id and name to the caller
 * through setResult. Results can be filtered by name, school type and area. onCreate loads the
 * cached area tree and the saved history, then requests the popular list and an area-tree update.
 * Every HTTP reply comes back through onResponse, which parses it and posts to mHandler so list
 * and view updates run on the main thread. The filter fields, curPageIndex and searchSchoolResult
 * are shared by all search paths: each new search resets the page and the results, while load-more
 * appends to them.
 */
package com.peldenix.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.SearchSchoolAdapter;
import com.peldenix.teacher.beans.CityBean;
import com.peldenix.teacher.beans.ProvinceBaseBean;
import com.peldenix.teacher.beans.ProvinceBean;
import com.peldenix.teacher.beans.RegionBean;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.beans.SchoolHotDataBean;
import com.peldenix.teacher.beans.SchoolSearchDataBean;
import com.peldenix.teacher.popupwindows.CitySelectPopupwindow;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

//搜索学校
public class SearchSchoolActivity extends BaseActivity implements com.squareup.okhttp.Callback, View.OnClickListener,
		CitySelectPopupwindow.SelectCityListener {

	private TextView txtCancelSearch, txtSchoolCount;
	private EditText edtSearchSchool;
	private CheckBox ctxtProvince, ctxtCity, ctxtRegion, ctxtNursery, ctxtPrimarySchool,
			ctxtMiddleSchool, ctxtHighSchool, ctxtOther, ctxtTechnical, ctxtCollege, ctxtEducation;
	private Button btnClearTerms;
	private ListView lsvSchool;
	private SearchSchoolAdapter mAdapter;
	private PtrClassicFrameLayout prtSearchMore;
	
	/**
	 * Popular schools from the hot-school reply; while null, the default list shows only history.
	 */
	private ArrayList<SchoolBean> hotSchool;
	/**
	 * Past picks, newest first, capped at maxHistory; getHistorySearch loads it before any reply
	 * can need it.
	 */
	private ArrayList<SchoolBean> historySchool;
	/**
	 * Search reply accumulated across pages; null means the next search reply starts a fresh
	 * result list.
	 */
	private RequestBean<SchoolSearchDataBean> searchSchoolResult;
	private CitySelectPopupwindow mCitySelectPopup;
	private MyApplication myApp;
	/**
	 * Area tree of provinces, their cities and each city's towns, indexed by selectCity and handed
	 * to the popup.
	 */
	private ProvinceBaseBean mListCitys;
	
	/**
	 * Message codes that mHandler uses to tell the two reply kinds apart.
	 */
	private final int HotSchoolMsg = 1,SearchSchoolMsg = 2;
	private String schoolCount = "";
	private final int maxHistory = 3;
	/**
	 * Selected area ids sent with each search; 0 in all three means no area filter.
	 */
	private int mProvince = 0;
	private int mCity = 0;
	private int mRegion = 0;
	/**
	 * curPageIndex is the 1-based page last requested; schoolType is 0 for any type, or 1 to 8 for
	 * the single checked type box.
	 */
	private int curPageIndex = 1, schoolType = 0;
	/**
	 * isSearch is true while the list shows search results rather than the default list; isEnd is
	 * true when the last page was full. Load-more needs both.
	 */
	private boolean isSearch = false, isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_school);

		txtCancelSearch = (TextView) findViewById(R.id.txtCancelSearch);
		txtSchoolCount = (TextView) findViewById(R.id.txtSchoolCount);
		edtSearchSchool = (EditText) findViewById(R.id.edtSearchSchool);
		ctxtProvince = (CheckBox) findViewById(R.id.ctxtProvince);
		ctxtCity = (CheckBox) findViewById(R.id.ctxtCity);
		ctxtRegion = (CheckBox) findViewById(R.id.ctxtRegion);
		ctxtNursery = (CheckBox) findViewById(R.id.ctxtNursery);
		ctxtPrimarySchool = (CheckBox) findViewById(R.id.ctxtPrimarySchool);
		ctxtMiddleSchool = (CheckBox) findViewById(R.id.ctxtMiddleSchool);
		ctxtHighSchool = (CheckBox) findViewById(R.id.ctxtHighSchool);
		ctxtOther = (CheckBox) findViewById(R.id.ctxtOther);
		ctxtTechnical = (CheckBox) findViewById(R.id.ctxtTechnical);
		ctxtCollege = (CheckBox) findViewById(R.id.ctxtCollege);
		ctxtEducation = (CheckBox) findViewById(R.id.ctxtEducation);

		btnClearTerms = (Button) findViewById(R.id.btnClearTerms);
		lsvSchool = (ListView) findViewById(R.id.lsvSchool);
		prtSearchMore =(PtrClassicFrameLayout) findViewById(R.id.prtSearchMore);
		
		prtSearchMore.setLastUpdateTimeRelateObject(this);
		
		myApp = MyApplication.getApplication();
		
		initListener();

		// Order matters: getHotSchool first runs getHistorySearch, which loads mListCitys and
		// historySchool. getCityVersion reads mListCitys, and the hot-school handler reads
		// historySchool.
		getHotSchool();
		getCityVersion();
	}

	private void initListener() {
		ctxtProvince.setOnClickListener(this);
		ctxtCity.setOnClickListener(this);
		ctxtRegion.setOnClickListener(this);
		ctxtNursery.setOnClickListener(this);
		ctxtPrimarySchool.setOnClickListener(this);
		ctxtMiddleSchool.setOnClickListener(this);
		ctxtHighSchool.setOnClickListener(this);
		ctxtOther.setOnClickListener(this);
		ctxtTechnical.setOnClickListener(this);
		ctxtCollege.setOnClickListener(this);
		ctxtEducation.setOnClickListener(this);
		txtCancelSearch.setOnClickListener(this);
		btnClearTerms.setOnClickListener(this);
		lsvSchool.setOnItemClickListener(onItemClickListener);
		// When Enter is released, this hides the keyboard and starts a new search from page 1.
		// Unlike checkSearch, it sends a request even when the text and all filters are empty.
		// Returning false leaves the key to the EditText's own handling.
		edtSearchSchool.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
	                    && event.getAction() == KeyEvent.ACTION_UP) {
					//点击软键盘搜索按钮该执行的操作
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					
					searchSchoolResult = null;
					curPageIndex=1;
					searchSchool();
				}
				return false;
			}
		});
		
		// checkCanDoRefresh returns false, so pull-down refresh is off and the layout only loads
		// the next page from the bottom.
		prtSearchMore.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return false;
			}
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// The page advances before the request; onFailure or an empty reply steps it back,
				// so a retry asks for the same page.
				curPageIndex += 1;
				searchSchool();
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// Load-more works only on search results whose last page was full: a reply of 15
				// results allows it, one of 10 does not.
				return super.checkCanDoLoadMore(frame, lsvSchool, footer)
						&& isSearch && isEnd;
			}
		});
	}
	/**
	 * Only rows with a positive id count as picks; the title rows built in this class never get an
	 * id set. A school already in history, matched by id, keeps its place and is not moved to the
	 * front.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SchoolBean clickSchool = (SchoolBean) mAdapter.getItem(position);
			if (clickSchool != null && clickSchool.getId() > 0) {
				boolean isExist = false;
				for (int i = 0; i < historySchool.size(); i++) {
					if (historySchool.get(i).getId() == clickSchool.getId()) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					// A new pick goes to the front, and a fourth entry pushes out the oldest:
					// [A,B,C] plus D gives [D,A,B].
					historySchool.add(0, clickSchool);
					if (historySchool.size() > maxHistory) {
						historySchool.remove(historySchool.size() - 1);
					}
					saveHistorySearch();
				}
				
				Intent intent = new Intent();
				intent.putExtra("schoolId", clickSchool.getId());
				intent.putExtra("schoolName", clickSchool.getShcoolName());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The eight school-type boxes act as one radio group. Checking one unchecks the other
		// seven and sets its code, from 1 for nursery to 8 for education; unchecking it sets 0.
		// Either way, checkSearch then searches or restores the default list.
		switch (v.getId()) {
		case R.id.txtCancelSearch:
			finish();
			break;
		case R.id.ctxtNursery:
			if (ctxtNursery.isChecked()) {
				schoolType = 1;
				ctxtPrimarySchool.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtTechnical.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtEducation.setChecked(false);
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtPrimarySchool:
			if (ctxtPrimarySchool.isChecked()) {
				schoolType = 2;
				ctxtNursery.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtTechnical.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtEducation.setChecked(false);
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtMiddleSchool:
			if (ctxtMiddleSchool.isChecked()) {
				ctxtNursery.setChecked(false);
				ctxtPrimarySchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtTechnical.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtEducation.setChecked(false);
				schoolType = 3;
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtHighSchool:
			if (ctxtHighSchool.isChecked()) {
				ctxtNursery.setChecked(false);
				ctxtPrimarySchool.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtTechnical.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtEducation.setChecked(false);
				schoolType = 4;
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtOther:
			if (ctxtOther.isChecked()) {
				ctxtNursery.setChecked(false);
				ctxtPrimarySchool.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtTechnical.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtEducation.setChecked(false);
				schoolType = 5;
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtTechnical:
			if (ctxtTechnical.isChecked()) {
				ctxtNursery.setChecked(false);
				ctxtPrimarySchool.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtEducation.setChecked(false);
				schoolType = 6;
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtCollege:
			if (ctxtCollege.isChecked()) {
				ctxtNursery.setChecked(false);
				ctxtPrimarySchool.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtTechnical.setChecked(false);
				ctxtEducation.setChecked(false);
				schoolType = 7;
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtEducation:
			if (ctxtEducation.isChecked()) {
				ctxtNursery.setChecked(false);
				ctxtPrimarySchool.setChecked(false);
				ctxtMiddleSchool.setChecked(false);
				ctxtHighSchool.setChecked(false);
				ctxtOther.setChecked(false);
				ctxtCollege.setChecked(false);
				ctxtTechnical.setChecked(false);
				schoolType = 8;
			} else {
				schoolType = 0;
			}
			checkSearch();
			break;
		case R.id.ctxtProvince:
			// The CheckBox has already flipped its own state when onClick runs, so this flips it
			// back. The area boxes change state and label only in selectCity or clearTerms.
			ctxtProvince.setChecked(ctxtProvince.isChecked() ? false : true);
			showSelectCity();
			break;
		case R.id.ctxtCity:
			ctxtCity.setChecked(ctxtCity.isChecked() ? false : true);
			showSelectCity();
			break;
		case R.id.ctxtRegion:
			ctxtRegion.setChecked(ctxtRegion.isChecked() ? false : true);
			showSelectCity();
			break;
		case R.id.btnClearTerms:
			clearTerms();
			break;
		default:
			break;
		}
	}

	/**
	 * The popup is built once, on first use, from the loaded area tree and then reused; the user's
	 * choice comes back through selectCity.
	 */
	private void showSelectCity() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		
		if (mCitySelectPopup == null) {
			mCitySelectPopup = new CitySelectPopupwindow(SearchSchoolActivity.this, 
					mListCitys.getAllcity(), this);
		}
		mCitySelectPopup.showAtLocation(edtSearchSchool, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onFailure(Request request, IOException e) {
		// Only failed search requests roll the page back and stop the load-more indicator;
		// failures of the hot-school or area requests just show the toast.
		final boolean search = request.httpUrl().toString().equals(ServiceHostUtils.getSearchSchool());
		// Posting to mHandler moves the toast and the view calls onto the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(SearchSchoolActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
				if (search) {
					if (curPageIndex > 1) curPageIndex--;
					prtSearchMore.refreshComplete();
				}
			}
		});
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// Replies are routed by comparing the request URL exactly with each service URL; a reply
		// that matches none is read and dropped.
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String httpUrl = response.request().httpUrl().toString();
			String strData = response.body().string();
			if (httpUrl.equals(ServiceHostUtils.getHotSchool())) {
				Message msg = new Message();
				Type type = new TypeToken<RequestBean<SchoolHotDataBean>>() {
				}.getType();
				RequestBean<SchoolHotDataBean> data = gson.fromJson(strData, type);
				msg.what = HotSchoolMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else if (httpUrl.equals(ServiceHostUtils.getSearchSchool())) {
				Message msg = new Message();
				Type type = new TypeToken<RequestBean<SchoolSearchDataBean>>() {
				}.getType();
				RequestBean<SchoolSearchDataBean> data = gson
						.fromJson(strData, type);
				msg.what = SearchSchoolMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else if (httpUrl.equals(ServiceHostUtils.getAreaLists())) {
				Type type = new TypeToken<RequestBean<ProvinceBaseBean>>() {
				}.getType();
				RequestBean<ProvinceBaseBean> data = gson
						.fromJson(strData, type);
				// A valid area reply only rewrites the cached allcity file; mListCitys on this
				// screen is unchanged. getHistorySearch reads the new tree the next time the
				// screen opens.
				if (data.getCode().equals("200") && data.getData() != null) {
					FileUtils.writeFileData(this, "allcity", gson.toJson(data.getData()));
				}
			}
		} else {
			// A non-2xx reply is closed and handled as a failure with a null exception.
			response.body().close();
			onFailure(response.request(), null);
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HotSchoolMsg:
				RequestBean<SchoolHotDataBean> data = (RequestBean<SchoolHotDataBean>) msg.obj;
				hotSchool = data.getData().getHotschool();
				schoolCount = data.getData().getSchoolCount();
				// Shows the total count as "共计<n>所", then rebuilds and shows the default list.
				txtSchoolCount.setText("共计" + schoolCount + "所");
				initSeachList();
				break;
			case SearchSchoolMsg:
				isSearch = true;
				RequestBean<SchoolSearchDataBean> searchData = (RequestBean<SchoolSearchDataBean>) msg.obj;
				// A reply without a result list ends the search as a failure does.
				if (searchData == null || searchData.getData() == null || searchData.getData().getResult() == null) {
					if (curPageIndex > 1) curPageIndex--;
					prtSearchMore.refreshComplete();
					break;
				}
				// a full page (more than 14 results) means more pages may follow
				isEnd=(searchData!=null && searchData.getData()!=null && searchData.getData().getResult()!=null && searchData.getData().getResult().size()>14)?true:false;
				// On the first page of a new search, the reply becomes the accumulator and a
				// "搜索结果" title row is inserted at index 0.
				if (searchSchoolResult == null) {
					searchSchoolResult = searchData;
					
					SchoolBean school = new SchoolBean();
					school.setShcoolName("搜索结果");
					searchSchoolResult.getData().getResult().add(0, school);
				} else {
					// Later pages are appended, and the paging fields are taken from the newest
					// reply.
					searchSchoolResult.getData().getResult().addAll(searchData.getData().getResult());
					searchSchoolResult.getData().setCountData(searchData.getData().getCountData());
					searchSchoolResult.getData().setCurrPage(searchData.getData().getCurrPage());
					searchSchoolResult.getData().setPageSize(searchData.getData().getPageSize());
					searchSchoolResult.getData().setTotalPage(searchData.getData().getTotalPage());
				}
				prtSearchMore.refreshComplete();

				if (mAdapter == null) {
					mAdapter = new SearchSchoolAdapter(SearchSchoolActivity.this,
							searchSchoolResult.getData().getResult());
					lsvSchool.setAdapter(mAdapter);
				} else {
					mAdapter.changeData(searchSchoolResult.getData().getResult());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * With no type box checked, empty search text and no area, this returns to the default list
	 * instead of searching; otherwise it starts a new search from page 1.
	 */
	private void checkSearch() {
		if (!ctxtNursery.isChecked()
				&& !ctxtPrimarySchool.isChecked()
				&& !ctxtMiddleSchool.isChecked()
				&& !ctxtHighSchool.isChecked()
				&& !ctxtOther.isChecked()
				&& !ctxtTechnical.isChecked()
				&& !ctxtCollege.isChecked()
				&& !ctxtEducation.isChecked()
				&& edtSearchSchool.getText().toString().equals("")
				&& mProvince == 0
				&& mCity == 0
				&& mRegion == 0) {
			clearTerms();
		} else {
			searchSchoolResult = null;
			curPageIndex=1;
			searchSchool();
		}
	}

	@Override
	public void selectCity(int provinceIndex, int cityIndex, int regionIndex) {
		// The indexes are positions in mListCitys: a province, then one of its cities, then one of
		// that city's towns. The three ids taken here are what searchSchool sends.
		mProvince = mListCitys.getAllcity().get(provinceIndex).getId();
		mCity = mListCitys.getAllcity().get(provinceIndex).getCity()
				.get(cityIndex).getId();
		mRegion = mListCitys.getAllcity().get(provinceIndex).getCity()
				.get(cityIndex).getTown().get(regionIndex).getId();
		mCitySelectPopup.dismiss();

		// If all three ids are 0, the area filter was cleared. The labels reset, and the default
		// list returns if no other filter remains; otherwise a search runs without an area.
		if (mProvince == 0 && mCity == 0 && mRegion == 0) {
			if (!ctxtNursery.isChecked()
					&& !ctxtPrimarySchool.isChecked()
					&& !ctxtMiddleSchool.isChecked()
					&& !ctxtHighSchool.isChecked()
					&& !ctxtOther.isChecked()
					&& !ctxtTechnical.isChecked()
					&& !ctxtCollege.isChecked()
					&& !ctxtEducation.isChecked()
					&& edtSearchSchool.getText().toString().equals("")) {
				clearTerms();
			} else {
				ctxtProvince.setText("省份");
				ctxtProvince.setChecked(false);
				ctxtCity.setText("城市");
				ctxtCity.setChecked(false);
				ctxtRegion.setText("辖区");
				ctxtRegion.setChecked(false);

				searchSchoolResult = null;
				curPageIndex=1;
				searchSchool();
			}
		} else {
			// For a real area, each box shows the chosen name and a new search starts from page 1.
			ctxtProvince.setChecked(true);
			ctxtProvince.setText(mListCitys.getAllcity().get(provinceIndex)
					.getName());
			ctxtCity.setChecked(true);
			ctxtCity.setText(mListCitys.getAllcity().get(provinceIndex)
					.getCity().get(cityIndex).getName());
			ctxtRegion.setChecked(true);
			ctxtRegion.setText(mListCitys.getAllcity().get(provinceIndex)
					.getCity().get(cityIndex).getTown().get(regionIndex).getName());

			searchSchoolResult = null;
			curPageIndex=1;
			searchSchool();
		}
	}

	private void getHotSchool() {
		getHistorySearch();
		RequestBody requestBody = new FormEncodingBuilder().build();
		OkHttpUtils.simplePost(ServiceHostUtils.getHotSchool(), requestBody,
				SearchSchoolActivity.this);
	}

	/**
	 * Besides history, this loads the area tree. It reads the "allcity" file in app storage if
	 * present; otherwise it reads the bundled citys.txt asset and copies it to "allcity", so later
	 * opens read the file.
	 */
	private void getHistorySearch() {
		boolean exist = false;
		String[] fileLists = fileList();
		for (int i = 0; i < fileLists.length; i++) {
			if (fileLists[i].equals("allcity")) {
				exist = true;
				break;
			}
		}
		if (exist) {
			String strCity = FileUtils.readFileData(this, "allcity");
			Gson gson = new Gson();
			Type type = new TypeToken<ProvinceBaseBean>() {
			}.getType();
			mListCitys = gson.fromJson(strCity, type);
		} else {
			String strCity = FileUtils.readFileFromAssets(this, "citys.txt");
			Gson gson = new Gson();
			Type type = new TypeToken<ProvinceBaseBean>() {
			}.getType();
			mListCitys = gson.fromJson(strCity, type);
			
			FileUtils.writeFileData(this, "allcity", strCity);
		}
		
		// History is stored as a JSON array of SchoolBean under "searchHistory"; the empty default
		// gives an empty list.
		String searchHistory = myApp.sharedPreferences.getString("searchHistory", "");
		if (searchHistory.equals("")) {
			historySchool = new ArrayList<SchoolBean>();
		} else {
			historySchool = new Gson().fromJson(searchHistory, 
					new TypeToken<ArrayList<SchoolBean>>() {
					}.getType());
		}
	}
	/**
	 * Sends the local tree's areaconfig value so the server can reply with a newer tree, which
	 * onResponse caches.
	 */
	private void getCityVersion() {
		RequestBody requestBody = new FormEncodingBuilder().add("areaconfig", 
				String.valueOf(mListCitys.getAreaconfig())).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getAreaLists(), requestBody,
				SearchSchoolActivity.this);
	}

	/**
	 * Rewrites the whole history list; commit stores it before returning.
	 */
	private void saveHistorySearch() {
		String searchHistory = new Gson().toJson (historySchool, new TypeToken<ArrayList<SchoolBean>>() {
		}.getType());
		
		SharedPreferences.Editor editor = myApp.sharedPreferences.edit();
		editor.putString("searchHistory", searchHistory);
		editor.commit();
	}

	/**
	 * Every filter goes out as a form field on every page, with 0 meaning unset. With no type, no
	 * area and page 2, the request sends type=0, province=0, city=0, town=0 and pageNo=2 beside
	 * the typed name.
	 */
	private void searchSchool() {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("schoolName", edtSearchSchool.getText().toString())
				.add("type", "" + schoolType).add("province", "" + mProvince)
				.add("city", "" + mCity).add("town", "" + mRegion)
				.add("pageNo", "" + curPageIndex).build();
		OkHttpUtils.simplePost(ServiceHostUtils.getSearchSchool(), requestBody,
				SearchSchoolActivity.this);
	}

	/**
	 * Resets every filter, the search text and the area labels, then shows the default list.
	 */
	private void clearTerms() {
		mProvince = 0;
		mCity = 0;
		mRegion = 0;
		schoolType = 0;

		edtSearchSchool.setText("");
		ctxtProvince.setText("省份");
		ctxtProvince.setChecked(false);
		ctxtCity.setText("城市");
		ctxtCity.setChecked(false);
		ctxtRegion.setText("辖区");
		ctxtRegion.setChecked(false);

		ctxtNursery.setChecked(false);
		ctxtPrimarySchool.setChecked(false);
		ctxtMiddleSchool.setChecked(false);
		ctxtHighSchool.setChecked(false);
		ctxtOther.setChecked(false);
		ctxtTechnical.setChecked(false);
		ctxtCollege.setChecked(false);
		ctxtEducation.setChecked(false);

		initSeachList();
	}

	/**
	 * Builds the default list: a "历史搜索" title, the history entries, a "热门学校" title, then the hot
	 * schools. Two history picks and five hot schools give nine rows. Setting isSearch false
	 * blocks load-more while this list shows. The adapter is shared with search results and its
	 * data is swapped through changeData.
	 */
	private void initSeachList() {
		isSearch = false;

		ArrayList<SchoolBean> listHotSchool = new ArrayList<SchoolBean>();
		SchoolBean history = new SchoolBean();
		history.setShcoolName("历史搜索");
		listHotSchool.add(history);
		listHotSchool.addAll(historySchool);

		SchoolBean school = new SchoolBean();
		school.setShcoolName("热门学校");
		listHotSchool.add(school);
		if (hotSchool != null && hotSchool != null) {
			listHotSchool.addAll(hotSchool);
		}

		if (mAdapter == null) {
			mAdapter = new SearchSchoolAdapter(SearchSchoolActivity.this,
					listHotSchool);
			lsvSchool.setAdapter(mAdapter);
		} else {
			mAdapter.changeData(listHotSchool);
		}
	}
}
