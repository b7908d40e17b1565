/*
 * Shows a class's dream tree and dream forest as two web tabs for the group passed in the "group"
 * extra, with buttons to post a dream, share and go back. Both tabs host WebFragment, and
 * onAttachFragment gives each its page URL. It is called again after a dream is posted to reload
 * the tree. When the group's active user count is below its activation count, a dialog prompts
 * sharing, the forest tab cannot be selected and posting is ignored.
 */
package com.peldenix.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.TaskClassGroupBean;
import com.peldenix.teacher.fragments.WebFragment;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ShareUtils;

import java.util.HashMap;

public class SingleClassTreeActivity extends BaseActivity {

    private FragmentTabHost mTabHost;
    /**
     * Parallel arrays indexed by tab position: fragment class, icon and title. The title also
     * serves as the tab tag used to find each fragment.
     */
    private Class[] tabFragment = new Class[]{WebFragment.class, WebFragment.class};
    private int[] tabIconResources = new int[]{R.drawable.tab_tree_selector, R.drawable.tab_forest_selector};
    private String[] tabString = new String[]{"梦想树", "梦想森林"};

    private ImageView imgSendDreamTree, imgShareTree, imgSingleTreeBack;

    private TaskClassGroupBean groupBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The group is read before super.onCreate because fragments re-attached during that call
        // reach onAttachFragment, which needs groupBean.
        groupBean = getIntent().getParcelableExtra("group");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_class_tree);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.treeFragment);
        // Each tab indicator's click goes to onTabClick instead of the default handling, which
        // lets the forest tab be blocked.
        for (int i = 0; i < tabFragment.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabString[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, tabFragment[i], null);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(onTabClick);
        }
        mTabHost.getTabWidget().setDividerDrawable(null);

        imgSendDreamTree = (ImageView) findViewById(R.id.imgSendDreamTree);
        imgShareTree = (ImageView) findViewById(R.id.imgShareTree);
        imgSingleTreeBack = (ImageView) findViewById(R.id.imgSingleTreeBack);
        initListener();

        // Below the threshold, for example 12 active out of 20 needed, the share prompt opens at
        // once.
        if(groupBean.getUserActiveCount() < groupBean.getActivatedCount())
            showDialog();
    }

    private void initListener() {
        imgSendDreamTree.setOnClickListener(onClick);
        imgShareTree.setOnClickListener(onClick);
        imgSingleTreeBack.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgSingleTreeBack:
                    finish();
                    break;
                case R.id.imgSendDreamTree:
                    // Posting is allowed only once active users reach the activation count;
                    // otherwise the tap is ignored.
                    if(groupBean.getUserActiveCount() >= groupBean.getActivatedCount()) {
                        Intent send = new Intent(SingleClassTreeActivity.this, SendClassDreamActivity.class);
                        send.putExtra("taskgroupid", groupBean.getId());
                        startActivityForResult(send, SendDreamRequest);
                    }
                    break;
                case R.id.imgShareTree:
                    share();
                    break;
                // The dialog's two buttons share this listener, and confirming dismisses the
                // dialog and then shares.
                case R.id.txt_cancel_update:
                    mDialog.dismiss();
                    break;
                case R.id.txt_confirm_update:
                    mDialog.dismiss();
                    share();
                    break;

            }
        }
    };

    /**
     * Every share outcome is ignored.
     */
    private PlatformActionListener shareCallBack = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {}

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {}

        @Override
        public void onCancel(Platform platform, int action) {}
    };

    private void share() {
        // The page name is computed from the group id: id 5 gives (100 + 5 + 30) * 2 = 270, so the
        // link ends in 6/270.html. The title is the school name plus the group name.
        String url = ServiceHostUtils.getShareHost() + "6/" + (100 + groupBean.getId() + 30) * 2 + ".html";
        ShareUtils share = new ShareUtils();
        share.share(this, "已有" + groupBean.getUserActiveCount() + "人,快来帮助他们激活梦想树吧",
                "http://img.example/dreamfreeshare.png",
                groupBean.getShcoolName() + " " + groupBean.getName(), url, shareCallBack);
    }

    private AlertDialog mDialog;
    private TextView txtConfirmUpdate, txtCancelUpdate;

    private void showDialog() {
        // The dialog is built once and reused, and later calls only show it again if it is hidden.
        // The content view is set after show(), because an AlertDialog installs its own layout
        // when first shown. The message sums two group counts for the class size.
        if (mDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_dialog_update, null);
            mDialog = new AlertDialog.Builder(this).create();
            mDialog.show();
            mDialog.getWindow().setContentView(view);
            TextView txtDialogMsg = (TextView) view.findViewById(R.id.txtDialogMsg);
            txtDialogMsg.setText("班级已有" + (groupBean.getTaskgroupercount() + groupBean.getTaskteachercount()) + "人，"
                    + "实际激活" + groupBean.getUserActiveCount() + "(小于" + groupBean.getActivatedCount() + ")" + "人,达到"
                    + groupBean.getActivatedCount() + "人才能激活梦想树噢，通知你的班级成员来为梦想树浇水吧，点击\"去分享\"按钮");
            txtConfirmUpdate = (TextView) view.findViewById(R.id.txt_confirm_update);
            txtConfirmUpdate.setText("去分享");
            txtConfirmUpdate.setOnClickListener(onClick);
            txtCancelUpdate = (TextView) view.findViewById(R.id.txt_cancel_update);
            txtCancelUpdate.setText("取消");
            txtCancelUpdate.setOnClickListener(onClick);
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Both tabs use the same fragment class, so the fragment's tab tag is the only way to tell
        // which URL to load. The tree tab passes false and the forest tab passes true.
        if (tabString[0].equals(fragment.getTag())) {
            WebFragment webFragment = (WebFragment) fragment;
            String url = ServiceHostUtils.getServerRoot() + "web/dream/index?appuserid="
                    + MyApplication.getApplication().getUserInfo().getId() + "&taskgroupid=" + groupBean.getId();
            webFragment.setUrl(url, false);
        } else {
            WebFragment webFragment = (WebFragment) fragment;
            String url = ServiceHostUtils.getServerRoot() + "web/dream/dreamForest?appuserid="
                    + MyApplication.getApplication().getUserInfo().getId() + "&taskgroupid=" + groupBean.getId();
            webFragment.setUrl(url, true);
        }
    }

    private View getTabItemView(int index) {
        View view;
        // Index 0 gets the tree layout and every other index gets the forest layout. The icon is
        // placed above the label, and the index tag is what onTabClick parses.
        if (index == 0)
            view = LayoutInflater.from(this).inflate(R.layout.layout_tree_tab, null, false);
        else
            view = LayoutInflater.from(this).inflate(R.layout.layout_forest_tab, null, false);
        TextView textView = (TextView) view.findViewById(R.id.txtTabName);
        Drawable drawable = getResources().getDrawable(tabIconResources[index]);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setText(tabString[index]);
        view.setTag(index);
        return view;
    }

    private static final int SendDreamRequest = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dream was posted: the tree tab loads its page again to show it.
        Fragment tree = getSupportFragmentManager().findFragmentByTag(tabString[0]);
        // The reload runs only when the tree fragment exists and its tab is current. Calling
        // onAttachFragment directly just sets the URL again.
        if (requestCode == SendDreamRequest && resultCode == RESULT_OK && tree != null
                && mTabHost.getCurrentTabTag().equals(tabString[0])) {
            onAttachFragment(tree);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in getTabItemView gives the index. When active users are too few, a tap
            // on the forest tab (index 1) is dropped and the current tab stays.
            int clickTabIndex = Integer.parseInt(v.getTag().toString());
            if(clickTabIndex == 1 && groupBean.getUserActiveCount() < groupBean.getActivatedCount()) //激活数量不够
              return;
            mTabHost.setCurrentTabByTag(tabString[clickTabIndex]);
        }
    };
}
