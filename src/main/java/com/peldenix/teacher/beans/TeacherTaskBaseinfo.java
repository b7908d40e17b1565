/*
 * The task itself as shown at the top of a task detail: the sender's id and name, the class name,
 * the send time, the text, voice clips, pictures or a video with its preview, the school name, and
 * the read, sent and feedback counts. All values are read-only. The three counters are independent
 * integers; nothing here checks that reads or feedback stay within the number of recipients.
 */
package com.peldenix.teacher.beans;

import java.util.List;

/**
 * 任务详情的任务本身（发送者、班级、内容、语音、图片或视频）
 */
public class TeacherTaskBaseinfo {

    private int id;
    private int appuserid;
    private String name;
    private String classname;
    private long addtime;
    private int readNum;
    private int senderNum;
    private int feedbackNum;
    private String content;
    private List<SoundBean> sounds;
    private List<String> pics;
    private String videoPic;
    private String videourl;
    private int opusis;//1:可推荐为作品
    private String schoolName;

    public int getId() {
        return id;
    }

    public int getAppuserid() {
        return appuserid;
    }

    public String getName() {
        return name;
    }

    public String getClassname() {
        return classname;
    }

    public long getAddtime() {
        return addtime;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getSenderNum() {
        return senderNum;
    }

    public int getFeedbackNum() {
        return feedbackNum;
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

    public String getVideoPic() {
        return videoPic;
    }

    public String getVideourl() {
        return videourl;
    }

    public int getOpusis() {
        return opusis;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
