/*
 * Shows a review screen with two tabs, set up through FragmentTabHost: NewsExamineFragment and
 * CommentExamineFragment, which are tagged and labelled from strTypes. The confirm button is
 * visible only on the comment tab. Pressing it calls examineAllComment on the comment fragment,
 * which onAttachFragment captures whenever that fragment attaches.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.fragments.CommentExamineFragment;
import com.peldenix.teacher.fragments.NewsExamineFragment;

/**
 * 审核资讯
 */
public class ExamineActivity extends BaseActivity {

    // 返回按钮
    private ImageView imgExamineBack;
    /**
     * Hidden at start because the news tab opens first. The tab change listener shows it only on
     * the comment tab.
     */
    private TextView txtExamineConfirm;// 审核全部

    /**
     * Stays null until the comment tab's fragment first attaches, so pressing confirm before then
     * does nothing.
     */
    private CommentExamineFragment commentExamineFragment;

    private FragmentTabHost mTabHost;
    // 定义数组来存放Fragment界面
    private Class fragmentArray[] = {NewsExamineFragment.class, CommentExamineFragment.class};

    private String[] strTypes = {"资讯", "评论"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_examine);
        imgExamineBack = (ImageView) findViewById(R.id.imgExamineBack);
        txtExamineConfirm = (TextView) findViewById(R.id.txtExamineConfirm);

        txtExamineConfirm.setVisibility(View.GONE);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed in the realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = fragmentArray.length;

        // The count comes from fragmentArray, so strTypes needs at least as many entries.
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(strTypes[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_examine_selector);
        }

        setListener();
        getData();
    }

    protected void setListener() {

        imgExamineBack.setOnClickListener(onclick);
        txtExamineConfirm.setOnClickListener(onclick);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Compares the current tag with the news tag, so every other tab shows the confirm
                // button.
                if (mTabHost.getCurrentTabTag().equals(strTypes[0])) {
                    txtExamineConfirm.setVisibility(View.GONE);
                } else {
                    txtExamineConfirm.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    protected void getData() {

    }

    /**
     * Inflates the tab's label layout without a parent and sets its text to strTypes[index].
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.lay_tab_examine, null, false); // 通过填充器，得到自定义的选项卡布局lay_tab_examine.xml

        TextView txtType = (TextView) view.findViewById(R.id.txt_examine_type);
        txtType.setText(strTypes[index]);

        return view;

    }

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgExamineBack: // 返回按钮
                    finish();
                    break;
                case R.id.txtExamineConfirm:
                    // Without this check, a press before the comment fragment has attached would
                    // have no fragment to call.
                    if (commentExamineFragment != null) {
                        commentExamineFragment.examineAllComment();
                    }
                    break;
            }
        }

    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keep the CommentExamineFragment whenever it is attached, including one restored
        // before mTabHost is set up.
        if (fragment instanceof CommentExamineFragment) {
            commentExamineFragment = (CommentExamineFragment) fragment;
        }
    }
}
