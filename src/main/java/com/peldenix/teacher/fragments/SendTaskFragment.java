/*
 * The task list page for tasks the user sent. It gives TaskListFragment the teacher-tasks address
 * and a SendTaskAdapter, and isSend returns true to mark the sending side.
 */
package com.peldenix.teacher.fragments;

import android.widget.BaseAdapter;

import com.peldenix.teacher.adapters.SendTaskAdapter;
import com.peldenix.teacher.beans.TaskBean;
import com.peldenix.teacher.utils.ServiceHostUtils;

import java.util.ArrayList;

/**
 * 我发送的作业（班级 > 发送）
 */
public class SendTaskFragment extends TaskListFragment {

    /**
     * Takes no arguments, so no bundle is needed.
     */
    public static SendTaskFragment newInstance() {
        return new SendTaskFragment();
    }

    @Override
    protected String getTaskListUrl() {
        return ServiceHostUtils.getTeacherTasks();
    }

    @Override
    protected BaseAdapter createTaskAdapter(ArrayList<TaskBean> tasks) {
        return new SendTaskAdapter(getActivity(), tasks);
    }

    @Override
    protected boolean isSend() {
        return true;
    }
}
