/*
 * Hosts the app's four bottom tabs in a FragmentTabHost and controls when each tab may be entered.
 * The school tab needs a chosen school id, kept in shared preferences, and the class and mine tabs
 * need a logged-in user. When a check fails, onTabClick opens a search or login screen for a
 * result. onActivityResult turns that result into a pending tab index, and onResumeFragments
 * applies it once fragments are resumed. Tab changes and fragment attachment both make the shown
 * fragment reload with the stored ids. On start the activity also asks the server about updates,
 * and a broadcast receiver handles the home key and account logout or removal.
 */
package com.peldenix.teacher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.activity.LoginActivity;
import com.peldenix.teacher.activity.SearchSchoolActivity;
import com.peldenix.teacher.beans.ShengjiBean;
import com.peldenix.teacher.db.STUDBManager;
import com.peldenix.teacher.fragments.MineFragment;
import com.peldenix.teacher.fragments.SchoolFragment;
import com.peldenix.teacher.fragments.TaskFragmen;
import com.peldenix.teacher.fragments.UnionFragment;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.ActivityManagement;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {

    /**
     * Assigned in onCreate after the tabs are built; the tab click handler, receiver and result
     * handling all read user and preference state through it.
     */
    private MyApplication myApp;
    private FragmentTabHost mTabHost;

    // ---------更新------------
    private TextView txtConfirmUpdate;
    /**
     * Both update-dialog buttons share the onclick listener, which tells them apart by view id.
     */
    private TextView txtCancelUpdate;
    /**
     * Created on the first showDialog call and reused after that, so repeated update checks never
     * stack dialogs.
     */
    private AlertDialog mDialog;

    /**
     * 底部四个Tab对应的Fragment、图标和名称
     */
    private Class[] tabFragment = new Class[]{UnionFragment.class, SchoolFragment.class, TaskFragmen.class, MineFragment.class};
    /**
     * The four tab arrays are parallel: index i of each describes the same tab, and tabString
     * entries double as tab tags.
     */
    private int[] tabIconResources = new int[]{R.drawable.tab_union_selector, R.drawable.tab_school_selector, R.drawable.tab_task_selector, R.drawable.tab_mine_selector};
    private String[] tabString = new String[]{"头条", "学校", "班级", "我的"};
    /**
     * All counts start at zero and all flags at false, so every badge starts hidden.
     */
    private int[] tabMsgNumber = new int[]{0, 0, 0, 0};
    private boolean[] tabShowMsgNumber = new boolean[]{false, false, false, false};
    /**
     * Filled by getTabItemView for each index during onCreate; setTabShowMsg depends on these
     * views existing.
     */
    private TextView[] txtTabMsgCounts;
    /**
     * 用于区分tabHost切换时，加载哪个fragment的数据
     */
    private int mUnionId = 999;
    /**
     * 搜索学校的ID
     */
    private int mSchoolId = -1;

    /**
     * Tab index to switch to on the next onResumeFragments; -1 means no switch is pending, and it
     * is reset to -1 once applied.
     */
    private int mChangeTabIndex = -1;


    /**
     * onActivityResult matches each request code to decide which tab to show next.
     */
    private final int schoolRequestCode = 16;
    private final int taskLoginRequestCode = 17;
    private final int mineLoginRequestCode = 18;
    private final int mineConcernSchool = 19;
    private final int mineLogoutRequestCode = 20;
    private final int refreshSchoolInfoCode = 21;

    /**
     * Set by a refreshSchoolInfoCode result and cleared the first time onResumeFragments uses it,
     * so the full school reload runs once per result.
     */
    private boolean refreshSchoolInfo=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; fragments are placed into the home_fragment
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.home_fragment);

        // Sized from tabFragment so each tab index gets a badge slot before getTabItemView fills
        // it.
        txtTabMsgCounts = new TextView[tabFragment.length];
        for (int i = 0; i < tabFragment.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabString[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, tabFragment[i], null);
            // A custom click listener replaces the default tab switching, so onTabClick can block
            // a tab until its school or login condition is met.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(onTabClick);
        }

        mTabHost.getTabWidget().setDividerDrawable(null);

        myApp = MyApplication.getApplication();

        // Restores the saved school id (-1 if none); with a positive id the app opens on the
        // school tab.
        getSearchSchoolId();
        if (mSchoolId > 0) {
            mTabHost.setCurrentTabByTag(tabString[1]);
        }
        // Registered after the first tab is chosen, so that choice does not go through the
        // tab-change listener.
        initListener();

        checkUpdate();

        /**
         * 注册接受
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(myApp.APP_LOGOUT);
        intentFilter.addAction(myApp.APP_REMOVE);
        // Unregistered in onDestroy; the pair must stay matched or unregisterReceiver throws.
        registerReceiver(mHomeKeyEventReceiver, intentFilter);
        // Balanced by removeConnectionListener in onDestroy and when the home key is pressed.
        myApp.addConnectionListener();
    }


    /**
     * Created while the activity is constructed on the main thread, so the Runnables posted from
     * the HTTP callback run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 获取升级信息
     */
    private void checkUpdate() {
        // The update check sends an empty form body; the server response alone decides what
        // happens.
        RequestBody body = new FormEncodingBuilder().build();
        OkHttpUtils.simplePost(ServiceHostUtils.getCheckUpdate(), body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String strUrl = response.request().httpUrl().toString();
                    String strData = response.body().string();
                    Gson gson = new Gson();
                    // Only a response whose request URL matches the check-update URL is parsed as
                    // update data.
                    if (strUrl.equals(ServiceHostUtils.getCheckUpdate())) {
                        Type type = new TypeToken<RequestBean<ShengjiBean>>() {
                        }.getType();
                        RequestBean<ShengjiBean> data = gson.fromJson(strData, type);
                        // isGrade arrives as a string; a non-numeric value makes Integer.valueOf
                        // throw. For example "2" or "1" shows the update dialog, while "0" or any
                        // other number shows the up-to-date toast.
                        int grade = Integer.valueOf(data.getData().getIsGrade());
                        if (grade == 2) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog();
                                }
                            });
                        } else if (grade == 1) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog();
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.TextToast(MainActivity.this,
                                            "当前已是最新版本", Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }

                } else {
                    // Closing the body of a failed response releases its connection, because
                    // nothing else reads it.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Builds the custom update dialog on first use, or shows the existing one again if it is
     * hidden.
     */
    private void showDialog() {
        if (mDialog == null) {
            View view = ((LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_dialog_update, null);
            mDialog = new AlertDialog.Builder(this).create();
            mDialog.show();
            // The custom view is set after show(), because the dialog sets up its own content when
            // it is first shown and would otherwise replace this view.
            mDialog.getWindow().setContentView(view);
            txtConfirmUpdate = (TextView) view.findViewById(R.id.txt_confirm_update);
            txtConfirmUpdate.setOnClickListener(onclick);
            txtCancelUpdate = (TextView) view.findViewById(R.id.txt_cancel_update);
            txtCancelUpdate.setOnClickListener(onclick);
        } else {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_cancel_update:
                    mDialog.dismiss();
                    break;

                case R.id.txt_confirm_update:
                    // Confirm opens a VIEW intent whose URL carries this app's package name, then
                    // closes the dialog; cancel only closes it.
                    Uri uri = Uri
                            .parse("http://a.app.qq.com/o/simple.jsp?pkgname="
                                    + MyApplication.getApplication().packageName);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    mDialog.dismiss();
                    break;
            }
        }
    };

    private void getSearchSchoolId() {
        // Returns -1 when nothing is stored, and onTabClick reads that as no school chosen.
        mSchoolId = myApp.sharedPreferences.getInt("searchSchoolId", -1);
    }

    private void setSeachSchoolId() {
        SharedPreferences.Editor editor = myApp.sharedPreferences.edit();
        editor.putInt("searchSchoolId", mSchoolId);
        // commit writes synchronously, so the id is on disk before the next read in onCreate.
        editor.commit();
    }

    /**
     * Builds one tab indicator: the icon, a badge that follows the same rules as setTabShowMsg,
     * and the tab name.
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_home_tab, null, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.imgTabIcon);
        imageView.setImageResource(tabIconResources[index]);

        txtTabMsgCounts[index] = (TextView) view.findViewById(R.id.txtTabMsgCount);
        if (tabShowMsgNumber[index]) {
            if (tabMsgNumber[index] > 0) {
                // Counts above 99 are capped for display: 150 shows "99+", 42 shows "42".
                txtTabMsgCounts[index].setText(tabMsgNumber[index] > 99 ? "99+" : String.valueOf(tabMsgNumber[index]));
            } else {
                txtTabMsgCounts[index].setVisibility(View.GONE);
            }
        } else {
            if (tabMsgNumber[index] > 0) {
                // Empty text on a visible badge shows it as a plain dot instead of a number.
                txtTabMsgCounts[index].setText("");
                txtTabMsgCounts[index].setVisibility(View.VISIBLE);
            } else {
                txtTabMsgCounts[index].setVisibility(View.GONE);
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.txtTabName);
        textView.setText(tabString[index]);

        /**
         * 记录当前的索引值，方便在事件中得到
         */
        view.setTag(index);
        return view;
    }

    /**
     * @param index         第几个tab
     * @param msgNumber     要显示的数字
     * @param showNumber    是true:表示显示msgNumber这个数字,false:有数字就显示红点
     */
    public void setTabShowMsg(int index, int msgNumber, boolean showNumber) {
        // index must be 0 to 3, or the array writes throw; call only after onCreate has filled
        // txtTabMsgCounts. For example (2, 5, true) shows "5" on the class tab, while (2, 5,
        // false) shows an empty dot.
        tabMsgNumber[index] = msgNumber;
        tabShowMsgNumber[index] = showNumber;
        if (tabShowMsgNumber[index]) {
            if (tabMsgNumber[index] > 0) {
                txtTabMsgCounts[index].setText(tabMsgNumber[index] > 99 ? "99+" : String.valueOf(tabMsgNumber[index]));
                txtTabMsgCounts[index].setVisibility(View.VISIBLE);
            } else {
                txtTabMsgCounts[index].setVisibility(View.GONE);
            }
        } else {
            if (tabMsgNumber[index] > 0) {
                txtTabMsgCounts[index].setText("");
                txtTabMsgCounts[index].setVisibility(View.VISIBLE);
            } else {
                txtTabMsgCounts[index].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 底部标签点击
     */
    private View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in getTabItemView, turned back into an int through
            // its string form.
            int clickTabIndex = Integer.parseInt(v.getTag().toString());
            // The school tab opens the school search for a result when no school id is stored; the
            // class and mine tabs open login when there is no user. Only when a tab's condition
            // holds does the tab switch directly.
            if (clickTabIndex == 1 && mSchoolId < 0) {
                startActivityForResult(new Intent(MainActivity.this, SearchSchoolActivity.class), schoolRequestCode);
            } else if (clickTabIndex == 2 && myApp.getUserInfo() == null) {
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), taskLoginRequestCode);
            } else if (clickTabIndex == 3 && myApp.getUserInfo() == null) {
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), mineLoginRequestCode);
            } else {
                mTabHost.setCurrentTabByTag(tabString[clickTabIndex]);
            }

        }
    };

    /**
     * On every tab change, the newly shown fragment reloads: headlines with mUnionId, school with
     * mSchoolId, and mine with its exam-status query; the class tab needs no call.
     */
    private void initListener() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (mTabHost.getCurrentTabTag().equals(tabString[0])) {
                    // findFragmentByTag can return null if the fragment is not yet added, so each
                    // call is guarded.
                    UnionFragment fragment = (UnionFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                    if (fragment != null) {
                        fragment.onRefreshData(mUnionId);
                    }
                } else if (mTabHost.getCurrentTabTag().equals(tabString[1])) {
                    SchoolFragment fragment = (SchoolFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                    if (fragment != null) {
                        fragment.onRefreshData(mSchoolId);
                    }
                } else if (mTabHost.getCurrentTabTag().equals(tabString[2])) {
                } else if (mTabHost.getCurrentTabTag().equals(tabString[3])) {
                    MineFragment fragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                    if (fragment != null) {
                        fragment.getSysUserIsExam();
                    }
                }
            }
        });
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // mTabHost is null while super.onCreate restores saved fragments, and this check skips
        // those early attaches.
        if (fragment != null && mTabHost != null) {
            if (mTabHost.getCurrentTabTag().equals(tabString[0])) {
                // The attached fragment is cast according to the current tab tag, so it is assumed
                // to belong to the tab now shown.
                UnionFragment unionFragment = (UnionFragment) fragment;
                unionFragment.onRefreshData(mUnionId);
            } else if (mTabHost.getCurrentTabTag().equals(tabString[1])) {
                SchoolFragment schoolFragment = (SchoolFragment) fragment;
                schoolFragment.onRefreshData(mSchoolId);
            } else if (mTabHost.getCurrentTabTag().equals(tabString[2])) {
            } else if (mTabHost.getCurrentTabTag().equals(tabString[3])) {
                MineFragment mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (mineFragment != null) {
                    mineFragment.getSysUserIsExam();
                }
            }
        }
    }

    /**
     * Logs the current user into the chat service with the user id; getUserInfo must be non-null
     * here.
     */
    private void loginEMChat() {
        EMChatManager.getInstance().login(myApp.getUserInfo().getId(), "<EM_CHAT_PASSWORD>",
                new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {
                        // The success callback hops to the UI thread before it records the user,
                        // registers group and contact listeners, and loads groups and
                        // conversations.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                //登陆成功保存用户名
                                STUHelper.getInstance().setCurrentUserName(myApp.getUserInfo().getId());
                                //注册群组和联系人监听
                                STUHelper.getInstance().registerGroupAndContactListener();
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(myApp.getUserInfo().getId());
                                if (!updatenick) {
                                    Log.e("MainActivity", "update current user nick fail");
                                }
                                // Stores the user as a local chat contact with name and avatar, so
                                // chat screens can show them.
                                EaseUser chatUser = new EaseUser(myApp.getUserInfo().getId());
                                chatUser.setNick(myApp.getUserInfo().getName());
                                chatUser.setAvatar(myApp.getUserInfo().getHeadUrl());
                                STUDBManager.getInstance().saveContact(chatUser);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }

                    @Override
                    public void onError(int i, final String s) {
                        Log.e("STUTeacher", s);

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case only records which tab to show in mChangeTabIndex; the switch itself waits for
        // onResumeFragments.
        switch (requestCode) {
            case schoolRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    int schoolId = data.getIntExtra("schoolId", -1);
                    // A negative schoolId means none was returned, and the tab stays as it is.
                    if (schoolId >= 0) {
                        if (mSchoolId != schoolId) {
                            mSchoolId = schoolId;
                            // Only a changed id is written to preferences, so it survives a
                            // restart.
                            setSeachSchoolId();
                        }
                        mChangeTabIndex = 1;
                    }
                }
                break;
            case taskLoginRequestCode:
                // A RESULT_OK is not enough: the user must also be set, or the class tab stays
                // blocked.
                if (resultCode == RESULT_OK && myApp.getUserInfo() != null) {
                    mChangeTabIndex = 2;
                }
                break;
            case mineLoginRequestCode:
                if (resultCode == RESULT_OK && myApp.getUserInfo() != null) {
                    mChangeTabIndex = 3;
                }
                break;
            case mineConcernSchool:
                if (resultCode == RESULT_OK && data != null) {
                    int schoolId = data.getIntExtra("schoolId", -1);
                    if (schoolId >= 0) {
                        if (mSchoolId != schoolId) {
                            // This path updates the id in memory only; it does not call
                            // setSeachSchoolId.
                            mSchoolId = schoolId;
                        }
                        mChangeTabIndex = 1;
                    }
                }
                break;
            case mineLogoutRequestCode:
                if (resultCode == RESULT_OK) {
                    // After logout the app returns to the first tab, which needs no login.
                    mChangeTabIndex = 0;
                }
                break;
            case refreshSchoolInfoCode:
                if (resultCode == RESULT_OK) {
                    mChangeTabIndex=1;
                    refreshSchoolInfo=true;
                }
                break;
            default:
                // Unknown request codes go to super so fragments that started them can still get
                // their results.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the tracked activities before the default back handling.
        ActivityManagement.getInstance().clearActivity();
        super.onBackPressed();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mChangeTabIndex >= 0) {
            // Choosing the tab that is already current does not fire the tab-change listener, so
            // the school fragment is refreshed directly: a full school-info reload after
            // refreshSchoolInfoCode, otherwise a reload for mSchoolId.
            if (mChangeTabIndex == 1 && mTabHost.getCurrentTab() == mChangeTabIndex) {
                SchoolFragment schoolFragment = (SchoolFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (schoolFragment != null) {
                    if(refreshSchoolInfo){
                        refreshSchoolInfo=false;
                        schoolFragment.getSchoolInfo();
                    }else{
                        schoolFragment.currentRefreshData(mSchoolId);
                    }
                }
            } else {
                mTabHost.setCurrentTabByTag(tabString[mChangeTabIndex]);
            }
            mChangeTabIndex = -1;
        }
    }

    @Override
    protected void onResume() {
        // Analytics resume and pause calls are paired per lifecycle.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the shared HTTP clients, undoes the receiver and connection listener set up
        // in onCreate, then lets the activity finish.
        OkHttpUtils.closeAllOkHttpClient();
        unregisterReceiver(mHomeKeyEventReceiver);
        myApp.removeConnectionListener();
        super.onDestroy();
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // The system dialog broadcast carries a reason extra; "homekey" means a home press and
        // "recentapps" the recent-apps list.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    myApp.removeConnectionListener();
                    ActivityManagement.getInstance().clearActivity();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            } else if (action.equals(myApp.APP_LOGOUT)) {
                //账号在其他设备登录，弹出提示
                runOnUiThread(new Runnable() {
                    public void run() {
                        // For logout elsewhere or a removed account, the other activities are
                        // closed, a message is shown, and the first tab is selected.
                        ActivityManagement.getInstance().clearOtherActivity();
                        MyToast.makeText(myApp, "账号在其他设备登录", Toast.LENGTH_SHORT).show();
                        mTabHost.setCurrentTabByTag(tabString[0]);
                    }
                });
            } else if (action.equals(myApp.APP_REMOVE)) {
                //账号被删
                runOnUiThread(new Runnable() {
                    public void run() {
                        ActivityManagement.getInstance().clearOtherActivity();
                        MyToast.makeText(myApp, "账号已被删除", Toast.LENGTH_SHORT).show();
                        mTabHost.setCurrentTabByTag(tabString[0]);
                    }
                });
            }
        }
    };
}
