/*
 * Pairs a TeacherTaskBaseinfo with a list of TaskSubmitBean entries. Both are exposed through
 * plain accessors, and this class is not Serializable or Parcelable.
 */
package com.peldenix.teacher.beans;

import java.util.List;

public class TaskDetailsBean {

    private TeacherTaskBaseinfo baseinfo;

    private List<TaskSubmitBean> tasksubmit;

    public TeacherTaskBaseinfo getBaseinfo() {
        return baseinfo;
    }

    public void setBaseinfo(TeacherTaskBaseinfo baseinfo) {
        this.baseinfo = baseinfo;
    }

    public List<TaskSubmitBean> getTasksubmit() {
        return tasksubmit;
    }

    public void setTasksubmit(List<TaskSubmitBean> tasksubmit) {
        this.tasksubmit = tasksubmit;
    }

}
