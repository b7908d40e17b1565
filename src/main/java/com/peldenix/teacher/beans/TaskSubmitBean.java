/*
 * One reply to a task: the sender's user id, avatar and name in the class, the send time, the
 * text, voice clips, pictures and an optional video with its preview, the number of
 * encouragements, and the teacher's review when there is one. All fields are read-only here, so
 * the object reflects the data it was filled from.
 */
package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 任务的一条回复，dp 为老师的点评（没有点评时为 null）
 */
public class TaskSubmitBean {

    private int id;
    private int appuserid;
    private String headurl;
    private String backupname;
    private long addtime;
    private String content;
    private List<SoundBean> sounds;
    private List<String> pics;
    private String videopic;
    private String videourl;
    private int encourageNum;
    private TaskEvaluateBean dp;

    public int getId() {
        return id;
    }

    public int getAppuserid() {
        return appuserid;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getBackupname() {
        return backupname;
    }

    public long getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public List<SoundBean> getSounds() {
        return sounds;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getVideopic() {
        return videopic;
    }

    public String getVideourl() {
        return videourl;
    }

    public int getEncourageNum() {
        return encourageNum;
    }

    public TaskEvaluateBean getDp() {
        return dp;
    }
}
