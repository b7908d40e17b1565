package com.peldenix.teacher.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.MyClassListActivity;
import com.peldenix.teacher.activity.SendTaskActivity;
import com.peldenix.teacher.adapters.TaskCategoryAdapter;

/**
 * 班级：接收/发送两页作业列表。右上角"我的班级"打开班级列表，右下角"+"发布作业。
 * FragmentTabHost creates it by class name, so it keeps a public no-argument constructor.
 */
public class TaskFragmen extends Fragment implements View.OnClickListener {

    private TabLayout tabTaskCategory;
    private ViewPager vpTaskCategory;
    private TaskCategoryAdapter mTaskCategoryAdapter;
    /**
     * The user whose tasks the pages show. A different user after a new login reloads both pages.
     */
    private String mUserId;
    private final int SendTaskRequest = 1;

    public TaskFragmen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        tabTaskCategory = (TabLayout) view.findViewById(R.id.tabTaskCategory);
        vpTaskCategory = (ViewPager) view.findViewById(R.id.vpTaskCategory);
        view.findViewById(R.id.txtMyClass).setOnClickListener(this);
        view.findViewById(R.id.txtSendTask).setOnClickListener(this);

        // The pages live in the child FragmentManager, so MainActivity.onAttachFragment never
        // sees them. A new adapter finds pages made before by their tags.
        mTaskCategoryAdapter = new TaskCategoryAdapter(getChildFragmentManager(), getActivity());
        String userId = MyApplication.getApplication().getUserInfo() == null
                ? null : MyApplication.getApplication().getUserInfo().getId();
        if (mUserId != null && !mUserId.equals(userId)) {
            mTaskCategoryAdapter.setRefreshReceiverTaskFragment(true);
            mTaskCategoryAdapter.setRefreshSendTaskFragment(true);
        }
        mUserId = userId;
        vpTaskCategory.setAdapter(mTaskCategoryAdapter);
        // Without auto refresh the tabs keep their custom views when the adapter is notified.
        tabTaskCategory.setupWithViewPager(vpTaskCategory, false);
        for (int i = 0; i < mTaskCategoryAdapter.getCount(); i++) {
            tabTaskCategory.getTabAt(i).setCustomView(mTaskCategoryAdapter.getTabView(i));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtMyClass:
                startActivity(new Intent(getActivity(), MyClassListActivity.class));
                break;
            case R.id.txtSendTask:
                startActivityForResult(new Intent(getActivity(), SendTaskActivity.class), SendTaskRequest);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A task was published: the send page is shown and loads again.
        if (requestCode == SendTaskRequest && resultCode == Activity.RESULT_OK && mTaskCategoryAdapter != null) {
            mTaskCategoryAdapter.setRefreshSendTaskFragment(true);
            vpTaskCategory.setCurrentItem(1);
            mTaskCategoryAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
