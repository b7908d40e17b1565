/*
 * The task list page for tasks the user received. It gives TaskListFragment the received-tasks
 * address and a ReceiverTaskAdapter, and isSend returns false to mark the receiving side.
 */
package com.peldenix.teacher.fragments;

import android.widget.BaseAdapter;

import com.peldenix.teacher.adapters.ReceiverTaskAdapter;
import com.peldenix.teacher.beans.TaskBean;
import com.peldenix.teacher.utils.ServiceHostUtils;

import java.util.ArrayList;

/**
 * 我收到的作业（班级 > 接收）
 */
public class ReceiverTaskFragment extends TaskListFragment {

    /**
     * Takes no arguments, so no bundle is needed.
     */
    public static ReceiverTaskFragment newInstance() {
        return new ReceiverTaskFragment();
    }

    @Override
    protected String getTaskListUrl() {
        return ServiceHostUtils.getOtherTasks();
    }

    @Override
    protected BaseAdapter createTaskAdapter(ArrayList<TaskBean> tasks) {
        return new ReceiverTaskAdapter(getActivity(), tasks);
    }

    @Override
    protected boolean isSend() {
        return false;
    }
}
