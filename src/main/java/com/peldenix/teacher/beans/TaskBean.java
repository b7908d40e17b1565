/*
 * Serializable model of one task. It holds the task's own text, pictures, video and audio markers,
 * and counters for feedback, senders, evaluations, comments, likes and reads. It also carries a
 * nested TaskEvaluateBean and a second set of tasksubmit fields that describe one feedback entry.
 * Every member is a plain accessor without validation, so values reach callers unchanged. Ints and
 * longs default to 0, and strings and lists default to null, when a source leaves them out.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;
import java.util.List;

public class TaskBean implements Serializable {

    private int appuserid;
    private String name;
    private String content;
    /**
     * Times are stored as raw long values; nothing here fixes a unit or time zone, so producers
     * and readers must agree on one.
     */
    private long addtime;
    private long updatetime;

    private String backupname;
    private String classname;
    private String headurl;//老师头像

    private int feedbackNum;//反馈

    private int senderNum;//发送人数

    private int id;
    /**
     * Picture addresses for the task body. tasksubmitpics below is a separate list for the
     * feedback entry, and either one may be null.
     */
    private List<String> pics;

    /**
     * Kept as an int rather than a boolean, so callers compare it with specific values; this class
     * defines none of them.
     */
    private int istasksubmit;//是否有反馈信息
    private int taskGroupId;
    private int evaluateNum;//评价人数

    /**
     * Because TaskBean is Serializable, a non-null value here must itself be serializable, or
     * writing the whole task fails at runtime with NotSerializableException. The same applies to
     * the List objects held in pics and tasksubmitpics.
     */
    private TaskEvaluateBean dp;

    private long eupdatetime;//最后一个修改评价

    private int readstatus;//1:表示未读，0:表示已读  //是否阅读

    private int commentNum;//传过来的任务评论Num//评论

    private String videourl;//视频路径

    private String videopic;//视频预览图

    private int privateStatus;//是否公开

    private int encourageNum;//点赞人数

    private String nickname;

    /**
     * sound and isHasSound are two separate audio ints, each with its own accessor; setting one
     * never changes the other.
     */
    private int sound;//音频

    private int readNum;//阅读数

    //反馈信息
    private String tasksubmitNickname;//发送反馈人
    /**
     * The tasksubmit fields form one block that describes a single feedback entry. They are set
     * independently of the task's own content, pics and isHasSound.
     */
    private String tasksubmitContent;//反馈信息
    private List<String> tasksubmitpics;//多张图片
    private int tasksubmitIsHasSound;//是否有音频文件
    private int isHasSound;//我的任务是否有音频


    /**
     * The accessors below pass values through as they are. No list is copied, so the object
     * returned by getPics or getTasksubmitpics is the same one that was set, and edits to it
     * change this task.
     */
    public int getIsHasSound() {
        return isHasSound;
    }

    public void setIsHasSound(int isHasSound) {
        this.isHasSound = isHasSound;
    }

    public String getTasksubmitNickname() {
        return tasksubmitNickname;
    }

    public void setTasksubmitNickname(String tasksubmitNickname) {
        this.tasksubmitNickname = tasksubmitNickname;
    }

    public String getTasksubmitContent() {
        return tasksubmitContent;
    }

    public void setTasksubmitContent(String tasksubmitContent) {
        this.tasksubmitContent = tasksubmitContent;
    }

    public List<String> getTasksubmitpics() {
        return tasksubmitpics;
    }

    public void setTasksubmitpics(List<String> tasksubmitpics) {
        this.tasksubmitpics = tasksubmitpics;
    }

    public int getTasksubmitIsHasSound() {
        return tasksubmitIsHasSound;
    }

    public void setTasksubmitIsHasSound(int tasksubmitIsHasSound) {
        this.tasksubmitIsHasSound = tasksubmitIsHasSound;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getEncourageNum() {
        return encourageNum;
    }

    public void setEncourageNum(int encourageNum) {
        this.encourageNum = encourageNum;
    }

    public int getPrivateStatus() {
        return privateStatus;
    }

    public void setPrivateStatus(int privateStatus) {
        this.privateStatus = privateStatus;
    }

    public String getVideopic() {
        return videopic;
    }

    public void setVideopic(String videopic) {
        this.videopic = videopic;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(int readstatus) {
        this.readstatus = readstatus;
    }

    public long getEupdatetime() {
        return eupdatetime;
    }

    public void setEupdatetime(long eupdatetime) {
        this.eupdatetime = eupdatetime;
    }

    public int getEvaluateNum() {
        return evaluateNum;
    }

    public void setEvaluateNum(int evaluateNum) {
        this.evaluateNum = evaluateNum;
    }

    public TaskEvaluateBean getDp() {
        return dp;
    }

    public void setDp(TaskEvaluateBean dp) {
        this.dp = dp;
    }

    public int getAppuserid() {
        return appuserid;
    }

    public void setAppuserid(int appuserid) {
        this.appuserid = appuserid;
    }

    public int getTaskGroupId() {
        return taskGroupId;
    }

    public void setTaskGroupId(int taskGroupId) {
        this.taskGroupId = taskGroupId;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFeedbackNum() {
        return feedbackNum;
    }

    public void setFeedbackNum(int feedbackNum) {
        this.feedbackNum = feedbackNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public int getIstasksubmit() {
        return istasksubmit;
    }

    public void setIstasksubmit(int istasksubmit) {
        this.istasksubmit = istasksubmit;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getBackupname() {
        return backupname;
    }

    public void setBackupname(String backupname) {
        this.backupname = backupname;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getSenderNum() {
        return senderNum;
    }

    public void setSenderNum(int senderNum) {
        this.senderNum = senderNum;
    }
}
