/*
 * Shows a teacher's address book, split into teacher, student and parent tabs, for one of several
 * schools. A school-list request picks the first school and fills a popup used to switch schools.
 * The top tab (currentGroupId) decides whether teacher groups or classes are fetched into
 * titleList, which initGroup turns into a scrolling row of radio buttons with an animated
 * underline. Choosing a group calls refreshContacts, which asks the server for that group's
 * people, converts names into pinyin sort keys and section letters, and shows them sorted. Typing
 * in the search box filters the loaded contacts by number, name or pinyin, and the side letter bar
 * jumps to a section.
 */
package com.peldenix.teacher.fragment;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseFragment;
import com.peldenix.teacher.account.AccountUtils;
import com.peldenix.teacher.adapter.SchoolListViewAdapter;
import com.peldenix.teacher.bean.ClassBean;
import com.peldenix.teacher.bean.ClassListResponseBean;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.bean.TeacherGroupBean;
import com.peldenix.teacher.bean.TeacherGroupResponseBean;
import com.peldenix.teacher.bean.UserSchoolResponseBean;
import com.peldenix.teacher.contacts.CharacterParser;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.contacts.ContactsResponseBean;
import com.peldenix.teacher.contacts.ContactsSortAdapter;
import com.peldenix.teacher.contacts.PinyinComparator;
import com.peldenix.teacher.contacts.SortModel;
import com.peldenix.teacher.contacts.SortToken;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.IconCenterEditText;
import com.peldenix.teacher.view.SideBar;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment whose views, requests and listeners are set up through the STUBaseFragment hooks
 * initView, getData, setListener and setView; it is its own click listener for the school bar.
 */
public class ContactsFragment extends STUBaseFragment implements View.OnClickListener {

	/** 搜索的输入框 **/
	private IconCenterEditText searchET;
	/** 右边字母Bar **/
	private SideBar sideBar;
	/** 右边字母对应的文字显示 **/
	private TextView dialog;
	/** 通讯录 **/
	private ListView contactsListView;
	/** 汉字转换成拼音的类 **/
	private CharacterParser characterParser;
	/** 通讯录的数据 **/
	private ArrayList<SortModel> mAllContactsList;
	/** 通讯录的适配器 **/
	private ContactsSortAdapter contactsAdapter;
	/** 根据拼音排序 **/
	private PinyinComparator pinyinComparator;
	/**
	 * Bar showing the current school; tapping it opens the school-switching popup.
	 */
	private RelativeLayout mySchoolRL;
	private TextView currentSchoolTV;
	/**
	 * Schools returned for this user; while the popup is open the current school is taken out, so
	 * the popup lists only the others.
	 */
	private ArrayList<SchoolBean> datas;
	private RadioGroup contactsGroup;
	/**
	 * Resource id of the checked top tab (teacher, student or parent); refreshContacts and the
	 * school switch read it to pick which data to load.
	 */
	private int currentGroupId;
	/**
	 * Popup list header showing the current school; tapping it just closes the popup.
	 */
	private View headerView;
	private TextView headerTitle;
	private ListView schoolListView;
	private SchoolListViewAdapter adapter;
	/**
	 * School whose groups and contacts are shown; every group and contacts request sends its id.
	 */
	private SchoolBean currentSchool;
	/**
	 * Popup listing the other schools; showAsDropDown dims the window and the dismiss listener
	 * restores it.
	 */
	private PopupWindow mPopupWindow;
	private HorizontalScrollView mHorizontalScrollView;// 上面的水平滚动视图
	private RadioGroup myRadioGroup;// 上面的水平滚动视图中的单选按钮
	private LinearLayout layout;
	private LinearLayout titleLayout;
	private RadioButton rdTemp;// 单个RadioButton
	private int radioIdBase = 1000;// RadioButton的id自增
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离

	private ImageView mImageView;// 移动的衬托图片
	/**
	 * One map per group or class, with keys "id" and "title", filled by getTeacherGroup or
	 * getClassList and read by initGroup and refreshContacts.
	 */
	private List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();
	/**
	 * Map of the checked group tab, taken from that RadioButton's tag; refreshContacts loads
	 * contacts for its "id".
	 */
	private Map<String, Object> selectMap;
	private View rootView;

	@Override
	protected void initView() {
		searchET = finder.find(R.id.searchET);
		sideBar = finder.find(R.id.sidrbar);
		dialog = finder.find(R.id.dialog);
		sideBar.setTextView(dialog);
		contactsListView = finder.find(R.id.lv_contacts);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		// Starts empty, so this sort and the adapter hookup only prepare the list; the contacts
		// loaders fill and re-sort it later.
		mAllContactsList = new ArrayList<SortModel>();
		pinyinComparator = new PinyinComparator();
		Collections.sort(mAllContactsList, pinyinComparator);
		contactsAdapter = new ContactsSortAdapter(mContext);
		contactsAdapter.setDatas(mAllContactsList);
		contactsListView.setAdapter(contactsAdapter);
		mySchoolRL = finder.find(R.id.mySchoolRL);
		currentSchoolTV = finder.find(R.id.txt_bar_title);
		contactsGroup = finder.find(R.id.tab_contacts);
		mHorizontalScrollView = finder.find(R.id.horizontalScrollView);
		layout = finder.find(R.id.lay);
		titleLayout = finder.find(R.id.title_lay);
		mImageView = finder.find(R.id.img1);
		// 当前默认教师tab为被选中状态
		currentGroupId = R.id.rd_teacher;
		// 搜索按钮点击监听
		searchET.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {

			@Override
			public void onSearchClick(View v) {

			}
		});
		//用于查询切换学校
		View popView = View.inflate(mContext, R.layout.fragment_contacts_popup, null);
		// 实例化PopupWindow 
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches are disabled here and only enabled in showAsDropDown when the popup is
		// actually shown.
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied by showAsDropDown.
				backgroundAlpha(1.0f);
				// Closed without a pick: the current school goes back into the list.
				if (!datas.contains(currentSchool)) {
					datas.add(currentSchool);
				}
			}
		});
		// The list lives inside the popup's own view, so it is looked up there and not through
		// finder.
		schoolListView = (ListView) popView.findViewById(R.id.schoolLV);
		adapter = new SchoolListViewAdapter(mContext);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// RadioGroup.check does nothing when the id is already checked, so teacher groups are
			// reloaded here only when another tab was selected.
			contactsGroup.check(R.id.rd_teacher);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// orgType is sent as the fixed value "1" with the user's id.
		params.put("appuserId", AccountUtils.getId(mContext));
		params.put("orgType", "1");
		FastJsonRequest<UserSchoolResponseBean> mUserSchoolResponseBean = new FastJsonRequest<UserSchoolResponseBean>(
				Request.Method.POST, "https://api.campus-contacts.example/server/mailList/findUserSchool", UserSchoolResponseBean.class, params,
				new Response.Listener<UserSchoolResponseBean>() {

					@Override
					public void onResponse(UserSchoolResponseBean response) {
						// A null, missing or empty school list leaves the screen as it was, with
						// no school, groups or popup contents.
						if (response != null && response.getData() != null && response.getData().size() != 0) {
							datas = response.getData();
							// 默认第一所学校
							currentSchool = datas.get(0);
							// Loads groups for the teacher tab, which is the default tab set in
							// initView.
							getTeacherGroup();
							currentSchoolTV.setText(currentSchool.getShcoolName());
							// 弹出
							headerView = View.inflate(mContext, R.layout.fragment_contacts_popup_header_item, null);
							headerTitle = (TextView) headerView.findViewById(R.id.txt_bar_title);
							headerTitle.setText(currentSchool.getShcoolName());
							headerView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (mPopupWindow.isShowing()) {
										mPopupWindow.dismiss();
									}
								}
							});
							// The header takes ListView position 0, so school rows start at
							// position 1 in the item click handler.
							schoolListView.addHeaderView(headerView);
							adapter.setDatas(datas);
							schoolListView.setAdapter(adapter);
							schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// 把原来的学校放回列表，再切换到点击的学校
									datas.add(currentSchool);
									adapter.notifyDataSetChanged();
									// Minus one skips the header row: tapping the first school
									// gives position 1 and datas index 0.
									currentSchool = datas.get(position - 1);
									currentSchoolTV.setText(currentSchool.getShcoolName());
									headerTitle.setText(currentSchool.getShcoolName());
									if (mPopupWindow.isShowing()) {
										mPopupWindow.dismiss();
									}

									// The new school's groups are loaded for whichever tab is
									// checked; student and parent share the class list.
									if (currentGroupId == R.id.rd_teacher) {
										getTeacherGroup();
									} else {
										getClassList();
									}
								}
							});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or parse error just shows a toast; the previous school and
						// lists stay on screen.
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
					}
				});
		queue.add(mUserSchoolResponseBean);
	}

	@Override
	protected void setListener() {
		mySchoolRL.setOnClickListener(this);
		// 组 选中监听
		contactsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rd_teacher:
					// The request is asynchronous, so currentGroupId is set before its response
					// reaches initGroup and refreshContacts, which read it.
					getTeacherGroup();
					currentGroupId = R.id.rd_teacher;
					break;
				case R.id.rd_student:
					// Student and parent tabs both use the teacher's class list; refreshContacts
					// later picks the parent or student endpoint from currentGroupId.
					getClassList();
					currentGroupId = R.id.rd_student;
					break;
				case R.id.rd_parent:
					getClassList();
					currentGroupId = R.id.rd_parent;
					break;
				default:
					break;
				}
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				String str = searchET.getText().toString();
				List<SortModel> filterDateList;
				if (str.length() > 0) {
					// search returns an ArrayList, so the cast for the adapter holds.
					filterDateList = search(str);
					contactsAdapter.updateListView((ArrayList<SortModel>) filterDateList);
				} else {
					// An empty box shows the full list again, not a copy.
					contactsAdapter.updateListView(mAllContactsList);
				}
				// 滚动到首行
				contactsListView.setSelection(0);
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = contactsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactsListView.setSelection(position);
				}
			}
		});
	}

	@Override
	protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused each time the fragment's view is created, so the
		// view fields found in initView stay valid.
		if (rootView == null){
                rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
            }
	        // 因为共用一个Fragment视图
	        // 所以当前这个视图已在其他容器中,如果容器存在。。。先移除，再添加到当前容器
	        ViewGroup parent = (ViewGroup) rootView.getParent();
	        if(parent != null){
	            // A view can have only one parent, so it is detached from the old container before
	            // being returned; otherwise adding it again would throw.
	            parent.removeView(rootView);
	        }
	    return rootView;   
	}

	/**
	 * 显示在那个控件下设置popwindow
	 * 
	 * @param parent
	 */
	public void showAsDropDown(View parent) {
		// Gravity.TOP places the popup at the top of the window; parent only supplies the window
		// to attach to.
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
		//获取焦点，设置可以点击
		mPopupWindow.setFocusable(true);
		//点击popwindow以外是否区域消失，false不消失
		mPopupWindow.setOutsideTouchable(true);
		//刷新状态
		mPopupWindow.update();
		// Dims the activity window behind the popup; onDismiss sets it back to 1.0.
		backgroundAlpha(0.5f);
	}

	/**
	 * 控件点击
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.mySchoolRL:
			// The popup opens only when there are at least two schools, since with one there is
			// nothing to switch to.
			if (datas != null && datas.size() != 0 && datas.size() != 1) {
				showAsDropDown(mySchoolRL);
				for (int j = 0; j < datas.size(); j++) {
					// Removing the current school while the popup is open keeps it out of the
					// choices; onDismiss and the item click handler put it back.
					if (currentSchool.getId() == datas.get(j).getId()) {
						datas.remove(j);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Changes the alpha of the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0  
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onResume() {
		// Reselects the teacher tab on every resume; as with onHiddenChanged this triggers a
		// reload only if another tab was checked.
		contactsGroup.check(R.id.rd_teacher);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// A popup still showing when the fragment is destroyed would leak its window, so it is
		// closed first.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 刷新通讯录
	 */
	public void refreshContacts() {
		// The list is cleared now, and the empty list is pushed to the adapter on the UI thread.
		// This removes old contacts before the new request returns. Each load also clears the
		// list before adding its own rows.
		mAllContactsList.clear();
		// 根据a-z进行排序源数据
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Collections.sort(mAllContactsList, pinyinComparator);
				contactsAdapter.updateListView(mAllContactsList);
			}
		});
		// 默认加载第一组数据
		if (selectMap == null) {
			if (titleList != null && titleList.size() > 0) {
				// 加载教师数据
				if (currentGroupId == R.id.rd_teacher) {
					// Any tab other than teacher or parent is treated as the student tab.
					loadTeacherContacts(String.valueOf(titleList.get(0).get("id")));
					// 加载家长数据
				} else if (currentGroupId == R.id.rd_parent) {
					loadClassContacts(String.valueOf(titleList.get(0).get("id")), "parent");
					// 加载学生数据
				} else {
					loadClassContacts(String.valueOf(titleList.get(0).get("id")), "student");
				}
			}
		} else {
			// 加载教师数据
			if (currentGroupId == R.id.rd_teacher) {
				loadTeacherContacts(String.valueOf(selectMap.get("id")));
				// 加载家长数据
			} else if (currentGroupId == R.id.rd_parent) {
				loadClassContacts(String.valueOf(selectMap.get("id")), "parent");
				// 加载学生数据
			} else {
				loadClassContacts(String.valueOf(selectMap.get("id")), "student");
			}
		}
	}

	/**
	 * 加载组信息
	 */
	private void initGroup() {
		// Makes the group row visible again, since clearGroup hides it when a school has no
		// groups.
		titleLayout.setVisibility(View.VISIBLE);
		// 清除子可视组出事化每次切换都要清除
		layout.removeAllViews();
		// 顶部上下文视图就只设置一个RadioGroup
		myRadioGroup = new RadioGroup(mContext);
		// 新建一个布局参数,宽与高都是充满父布局
		ViewGroup.LayoutParams rl_l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		myRadioGroup.setLayoutParams(rl_l);
		// 设置顶部RadioButton横向显示
		myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
		// 添加myRadioGroup到父布局中,必须放在前面
		layout.addView(myRadioGroup);
		int firstId = 0;
		// 循环创建组
		for (int i = 0; i < titleList.size(); i++) {
			Map<String, Object> map = titleList.get(i);
			RadioButton radio = new RadioButton(mContext);
			radio.setBackgroundColor(getResources().getColor(R.color.white));
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.MATCH_PARENT, 17);
			radio.setLayoutParams(l);
			// 设置标签居中显示的，默认是居左
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(30, 24, 30, 15);
			// Ids follow the list order: the third group gets id 1002.
			radio.setId(radioIdBase + i);
			radio.setText("" + map.get("title"));
			ColorStateList csl = (ColorStateList) getResources().getColorStateList(R.drawable.radiobtn_selector);
			radio.setTextColor(csl);
			// The map is kept on the button so the change listener can read the group's id and
			// title from the checked button.
			radio.setTag(map);
			// 优化后只初始化第一个RadioButton的值，切换时再更改其他的
			if (i == 0) {
				firstId = radio.getId();
				radio.setChecked(true);
				// 指定下划线长度=衬托图片的长度
				int itemWidth = (int) radio.getPaint().measureText("" + map.get("title"));
				// 一开始的时候设置衬托图片在第一个RadioButton底部，且大小也和第一个RadioButton一样
				moveImagePosition(mCurrentCheckedRadioLeft, radio.getLeft(), 0, 0);
				mCurrentCheckedRadioLeft = radio.getLeft(); // 更新当前的RadioButton左侧距离父布局
															// 的距离
				// 更新衬托图片的宽高
				mImageView.setLayoutParams(
						new LinearLayout.LayoutParams(radio.getPaddingLeft() + itemWidth + radio.getPaddingRight(), LinearLayout.LayoutParams.WRAP_CONTENT));
				selectMap = (Map<String, Object>) radio.getTag();
			}
			rdTemp = radio;
			myRadioGroup.addView(radio);
			// The change listener is attached only after the loop, so checking the first button
			// here does not trigger a load; refreshContacts at the end loads it once.
			myRadioGroup.check(firstId);
		}
		//组被选中后
		myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rdTemp holds the previously checked button, which is reset to the default text
				// colour before the new one is coloured.
				rdTemp.setTextColor(getResources().getColor(R.color.radio_text_default));
				int radioButtonId = group.getCheckedRadioButtonId();
				// finder looks the button up by its generated id, 1000 plus its index.
				RadioButton rb = finder.find(radioButtonId);
				selectMap = (Map<String, Object>) rb.getTag();
				// The underline slides from the old button's left edge to the new one's, then that
				// edge is saved as the start for the next move.
				moveImagePosition(mCurrentCheckedRadioLeft, rb.getLeft(), 0, 0);
				mCurrentCheckedRadioLeft = rb.getLeft();
				// Scrolls so the selected button sits one rdo2 dimension in from the left edge of
				// the scroll view.
				mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
				// 更新衬托图片的宽高
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight() - rb.getLeft(), LinearLayout.LayoutParams.WRAP_CONTENT));
				rb.setTextColor(getResources().getColor(R.color.radio_text_checked));
				rdTemp = rb;
				// Each tab change loads that group's contacts right away.
				refreshContacts();
			}
		});
		// 刷新通讯录
		refreshContacts();
	}

	/**
	 * Used when a school has no groups for the current tab: the row is hidden and the contact list
	 * is emptied.
	 */
	private void clearGroup() {
		layout.removeAllViews();
		titleLayout.setVisibility(View.GONE);
		mAllContactsList.clear();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sorting an empty list does nothing; what matters here is that the adapter is
				// handed the emptied list.
				Collections.sort(mAllContactsList, pinyinComparator);
				contactsAdapter.updateListView(mAllContactsList);
			}
		});
	}

	/**
	 * 设置移动动画
	 * 
	 * @param fromXDelta
	 *            起始点x
	 * @param toXDelta
	 *            结束点x
	 * @param fromYDelta
	 *            起始点y
	 * @param toYDelta
	 *            结束点y
	 */
	private void moveImagePosition(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		// Translate offsets are relative to the image's layout position, which never changes;
		// fill-after keeps it drawn at the end point so the next move can start from there.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(true);
		animationSet.setFillAfter(true);
		// Each slide takes 300 ms.
		animationSet.setDuration(300);
		mImageView.startAnimation(animationSet);
	}

	/**
	 * 切换学校加载教师组
	 */
	private void getTeacherGroup() {
		// Without a current school no request is sent, so the tabs keep what they showed before.
		if (currentSchool != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("schoolid", String.valueOf(currentSchool.getId()));
			params.put("teacherAppuserId", AccountUtils.getId(mContext));
			FastJsonRequest<TeacherGroupResponseBean> mTeacherGroupResponseBean = new FastJsonRequest<TeacherGroupResponseBean>(Request.Method.POST,
					"https://api.campus-contacts.example/server/mailList/findTSchoolGroup", TeacherGroupResponseBean.class, params, new Response.Listener<TeacherGroupResponseBean>() {
						@Override
						public void onResponse(TeacherGroupResponseBean response) {
							// An empty or missing group list clears the previous tabs and
							// contacts.
							if (response != null) {
								ArrayList<TeacherGroupBean> list = response.getData();
								if (list != null && list.size() != 0) {
									// 清空就集合
									titleList.clear();
									for (int i = 0; i < list.size(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", list.get(i).getId());
										map.put("title", list.get(i).getGroupName());
										titleList.add(map);
									}
									initGroup();
								} else {
									clearGroup();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
						}
					});
			queue.add(mTeacherGroupResponseBean);
		}
	}

	/**
	 * 获取班级组
	 */
	private void getClassList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Without a current school no request is sent; the params map is created anyway and left
		// unused.
		if (currentSchool != null) {
			params.put("schoolId", String.valueOf(currentSchool.getId()));
			params.put("teacherAppuserId", AccountUtils.getId(mContext));
			FastJsonRequest<ClassListResponseBean> mClassListResponseBean = new FastJsonRequest<ClassListResponseBean>(Request.Method.POST,
					"https://api.campus-contacts.example/server/mailList/findTTeacherClass", ClassListResponseBean.class, params, new Response.Listener<ClassListResponseBean>() {
						@Override
						public void onResponse(ClassListResponseBean response) {
							if (response != null) {
								ArrayList<ClassBean> list = response.getData();
								if (list != null && list.size() != 0) {
									// 清空就集合
									titleList.clear();
									for (int i = 0; i < list.size(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", list.get(i).getId());
										// Class names go into the same "title" key that teacher
										// group names use, so initGroup treats both the same way.
										map.put("title", list.get(i).getName());
										titleList.add(map);
									}
									initGroup();
								} else {
									clearGroup();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
						}
					});
			queue.add(mClassListResponseBean);
		}
	}

	/**
	 * 加载教师通讯录
	 * 
	 * @param schoolGroupId
	 *            教师组id
	 */
	private void loadTeacherContacts(String schoolGroupId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolGroupId", schoolGroupId);
		params.put("teacherAppuserId", AccountUtils.getId(mContext));
		// currentSchool must be set here; callers reach this only after a school was chosen.
		params.put("schoolId", String.valueOf(currentSchool.getId()));
		FastJsonRequest<ContactsResponseBean> mContactsResponseBean = new FastJsonRequest<ContactsResponseBean>(Request.Method.POST,
				"https://api.campus-contacts.example/server/mailList/findTSchoolGroupTeacher", ContactsResponseBean.class, params, new Response.Listener<ContactsResponseBean>() {
					@Override
					public void onResponse(ContactsResponseBean response) {
						// An empty or failed response leaves the list as refreshContacts left it,
						// emptied.
						if (response != null && response.getData() != null && response.getData().size() != 0) {
							mAllContactsList.clear();
							ArrayList<ContactsBean> list = response.getData();
							for (int i = 0; i < list.size(); i++) {
								ContactsBean bean = list.get(i);
								String phoneNumber = bean.getTelePhone();
								// Contacts without a phone number are left out of the list.
								if (!TextUtils.isEmpty(phoneNumber)) {
									String contactName = bean.getName();
									String sortKey = characterParser.getSelling(contactName);
									// The last argument marks the contact type: "1" here, while
									// loadClassContacts uses "2" for parents and "3" for students.
									SortModel sortModel = new SortModel(contactName, phoneNumber, sortKey, bean.getId(), bean.getHeadUrl(),
											bean.getIsShowTel(), "1");
									// 获取拼音sortKey并生成分类标题
									String sortLetters = getSortLetterBySortKey(sortKey);
									// 如果没有获取到sortKey就根据名称创建标题
									if (sortLetters == null) {
										sortLetters = getSortLetter(contactName);
									}
									// 完成设置称标題
									sortModel.sortLetters = sortLetters;
									// 解析sortToken
									SortToken token = parseSortKey(sortKey);
									sortModel.sortToken = token;
									mAllContactsList.add(sortModel);
								}
							}
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Sorting happens after all rows are added, so section letters
									// are grouped for the side bar and getPositionForSection.
									Collections.sort(mAllContactsList, pinyinComparator);
									contactsAdapter.updateListView(mAllContactsList);
								}
							});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
					}
				});
		queue.add(mContactsResponseBean);
	}

	/**
	 * 加载班级学生或家长通讯录
	 * 
	 * @param classId
	 *            班级id
	 * @param PeopleType
	 *            人员类型：学生还是家长
	 */
	private void loadClassContacts(String classId, final String PeopleType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("classId", classId);
		params.put("schoolId", String.valueOf(currentSchool.getId()));
		String url;
		// Only "parent" picks the parent endpoint; any other value, including "student", loads
		// students.
		if ("parent".equals(PeopleType)) {
			url = "/mailList/findTClassParent";
		} else {
			url = "/mailList/findTClassStudent";
		}
		// The path chosen above is appended to the shared server base.
		FastJsonRequest<ContactsResponseBean> mContactsResponseBean = new FastJsonRequest<ContactsResponseBean>(Request.Method.POST, "https://api.campus-contacts.example/server" + url, ContactsResponseBean.class,
				params, new Response.Listener<ContactsResponseBean>() {
					@Override
					public void onResponse(ContactsResponseBean response) {
						if (response != null && response.getData() != null && response.getData().size() != 0) {
							mAllContactsList.clear();
							ArrayList<ContactsBean> list = response.getData();
							for (int i = 0; i < list.size(); i++) {
								ContactsBean bean = list.get(i);
								String phoneNumber = bean.getTelePhone();
								if (!TextUtils.isEmpty(phoneNumber)) {
									String contactName = bean.getName();
									String sortKey = characterParser.getSelling(contactName);
									SortModel sortModel;
									if ("parent".equals(PeopleType)) {
										sortModel = new SortModel(contactName, phoneNumber, sortKey, bean.getId(), bean.getHeadUrl(), bean.getIsShowTel(), "2");
									} else {
										sortModel = new SortModel(contactName, phoneNumber, sortKey, bean.getId(), bean.getHeadUrl(), bean.getIsShowTel(), "3");
									}
									// 获取拼音sortKey并生成分类标题
									String sortLetters = getSortLetterBySortKey(sortKey);
									// 如果没有获取到sortKey就根据名称创建标题
									if (sortLetters == null) {
										sortLetters = getSortLetter(contactName);
									}
									// 完成设置称标題
									sortModel.sortLetters = sortLetters;
									// 解析sortToken
									SortToken token = parseSortKey(sortKey);
									sortModel.sortToken = token;
									mAllContactsList.add(sortModel);
								}
							}
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Collections.sort(mAllContactsList, pinyinComparator);
									contactsAdapter.updateListView(mAllContactsList);
								}
							});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.ImageToast(mContext, R.drawable.ic_launcher, "网络异常", Toast.LENGTH_SHORT);
					}
				});
		queue.add(mContactsResponseBean);
	}

	/**
	 * Returns "#" for a null name, an empty pinyin, or a pinyin that does not start with a Latin
	 * letter; otherwise the upper-case first letter.
	 */
	private String getSortLetter(String name) {
		String letter = "#";
		if (name == null) {
			return letter;
		}
		// 汉字转换成拼音
		String pinyin = characterParser.getSelling(name);
		if (TextUtils.isEmpty(pinyin)) {
			return letter;
		}
		String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase(Locale.CHINESE);
		}
		return letter;
	}

	/**
	 * 根据sortKey获取sort标题
	 * 
	 * @param sortKey
	 *            拼音sortKey
	 * @return 标题
	 */
	private String getSortLetterBySortKey(String sortKey) {
		// Null or blank keys return null so the caller falls back to getSortLetter; any other key
		// yields a letter or "#".
		if (sortKey == null || "".equals(sortKey.trim())) {
			return null;
		}
		String letter = "#";
		// For " zhang san" the trimmed first character "z" becomes "Z"; for "3abc" the "3" fails
		// [A-Z] and the result is "#".
		String sortString = sortKey.trim().substring(0, 1)
				.toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase(Locale.CHINESE);
		}
		return letter;
	}

	/**
	 * 模糊查询SortModel
	 * 
	 * @param str
	 * @return
	 */
	private List<SortModel> search(String str) {
		List<SortModel> filterList = new ArrayList<SortModel>();// 过滤后的list
		// Input starting with a digit, '/' or '+' is treated as a phone number; everything else is
		// matched as a name or as pinyin.
		if (str.matches("^([0-9]|[/+]).*")) {// 正則表達式，匹配數字
			// Dashes and whitespace are removed so "138-0013" is compared as "1380013" against
			// simpleNumber, while the name is checked against the raw input.
			String simpleStr = str.replaceAll("\\-|\\s", "");// 过滤-和空格特殊字符
			for (SortModel contact : mAllContactsList) {
				// Contacts with a null number or name are never matched.
				if (contact.number != null && contact.name != null) {
					// The contains check keeps each contact from appearing twice in the result.
					if ((contact.simpleNumber.contains(simpleStr) || contact.name.contains(str)) && !filterList.contains(contact)) {
						filterList.add(contact);
					}
				}
			}
		} else {// 匹配字符
			for (SortModel contact : mAllContactsList) {
				if (contact.number != null && contact.name != null) {
					// Matches case-insensitively on the name, the sort key without spaces, the
					// initials (simpleSpell) or the full spelling (wholeSpell), so "zs" can match
					// a contact whose initials are "zs".
					if ((contact.name.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
							|| contact.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))
							|| contact.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
							|| contact.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)))
							&& !filterList.contains(contact)) {
						filterList.add(contact);
					}
				}
			}
		}
		return filterList;
	}

	/**
	 * Matches runs of characters from the CJK range U+4E00 to U+9FA5; parseSortKey splits the sort
	 * key on these runs.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+"; // 中文范围

	/**
	 * 解析sortKey
	 * 
	 * @param sortKey
	 *            拼音sortKey
	 * @return
	 */
	public SortToken parseSortKey(String sortKey) {
		// A null or empty key returns the token untouched.
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0) {
			// Spaces are removed and the key is split on Chinese runs, so the Latin pieces remain:
			// for "zhang张san三" the pieces are "zhang" and "san".
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (String str : enStrs) {
				if (str.length() > 0) {
					// Each piece adds its first letter to simpleSpell and its whole text to
					// wholeSpell, so "zhang" and "san" add "zs" and "zhangsan".
					token.simpleSpell += str.charAt(0);
					token.wholeSpell += str;
				}
			}
		}
		return token;
	}

	/**
	 * Preference changes have no effect on this fragment.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}
}
