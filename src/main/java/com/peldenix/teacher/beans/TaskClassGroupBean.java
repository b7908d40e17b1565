/*
 * Represents one class group for tasks as a Parcelable object. It holds task counts, ids, a name,
 * the school it belongs to, a push flag, the user's membership role, and user counts.
 * writeToParcel and the Parcel constructor walk the same twelve fields in the same order: four
 * ints, four strings, then four ints. That shared order is the whole wire format, so a field added
 * to one method must be added at the same spot in the other. CREATOR gives the framework access to
 * the Parcel constructor.
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级分组
 */
public class TaskClassGroupBean implements Parcelable {
    private int taskgroupercount;//该班级的全部任务数

    /**
     * This int differs by one letter from the String field taskeachercount below; the two are
     * stored, parceled and accessed separately.
     */
    private int taskteachercount;//该班级的老师任务数

    private int id;
    private String name;
    private String taskeachercount;
    /**
     * Held as a String here, while TaskSendGroupBean keeps school_id as an int, so copying between
     * the two types needs a conversion.
     */
    private String school_id;
    private String shcoolName;
    private int issendPush;

    //0为不是班级老师，1为班级老师,2班班通管理员
    private int istaskmember;//是否为老师

    private int appuserid;

    private int userActiveCount;//班级用户Num

    private int activatedCount;//激活用户Num

    public int getAppuserid() {
        return appuserid;
    }

    public void setAppuserid(int appuserid) {
        this.appuserid = appuserid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIssendPush() {
        return issendPush;
    }

    public void setIssendPush(int issendPush) {
        this.issendPush = issendPush;
    }

    public int getIstaskmember() {
        return istaskmember;
    }

    public void setIstaskmember(int istaskmember) {
        this.istaskmember = istaskmember;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getShcoolName() {
        return shcoolName;
    }

    public void setShcoolName(String shcoolName) {
        this.shcoolName = shcoolName;
    }

    public String getTaskeachercount() {
        return taskeachercount;
    }

    public void setTaskeachercount(String taskeachercount) {
        this.taskeachercount = taskeachercount;
    }

    public int getTaskgroupercount() {
        return taskgroupercount;
    }

    public void setTaskgroupercount(int taskgroupercount) {
        this.taskgroupercount = taskgroupercount;
    }

    public int getTaskteachercount() {
        return taskteachercount;
    }

    public void setTaskteachercount(int taskteachercount) {
        this.taskteachercount = taskteachercount;
    }




    public int getActivatedCount() {
        return activatedCount;
    }

    public void setActivatedCount(int activatedCount) {
        this.activatedCount = activatedCount;
    }

    public int getUserActiveCount() {
        return userActiveCount;
    }

    public void setUserActiveCount(int userActiveCount) {
        this.userActiveCount = userActiveCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so 0 is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the three counts and ids, appuserid, the four strings, then istaskmember
        // before issendPush, even though they are declared the other way round. The constructor
        // reads in this same order.
        dest.writeInt(this.taskgroupercount);
        dest.writeInt(this.taskteachercount);
        dest.writeInt(this.id);
        dest.writeInt(this.appuserid);
        // writeString accepts null, and readString returns it as null, so unset names and ids
        // survive the round trip.
        dest.writeString(this.name);
        dest.writeString(this.taskeachercount);
        dest.writeString(this.school_id);
        dest.writeString(this.shcoolName);
        dest.writeInt(this.istaskmember);
        dest.writeInt(this.issendPush);
        dest.writeInt(this.userActiveCount);
        dest.writeInt(this.activatedCount);
    }

    /**
     * No-arg constructor for building the object field by field; CREATOR uses the Parcel
     * constructor instead.
     */
    public TaskClassGroupBean() {
    }

    protected TaskClassGroupBean(Parcel in) {
        this.taskgroupercount = in.readInt();
        this.taskteachercount = in.readInt();
        this.id = in.readInt();
        this.appuserid = in.readInt();
        this.name = in.readString();
        this.taskeachercount = in.readString();
        this.school_id = in.readString();
        this.shcoolName = in.readString();
        this.istaskmember = in.readInt();
        this.issendPush = in.readInt();
        this.userActiveCount = in.readInt();
        this.activatedCount = in.readInt();
    }

    /**
     * The framework uses this entry point to rebuild groups from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<TaskClassGroupBean> CREATOR = new Creator<TaskClassGroupBean>() {
        @Override
        public TaskClassGroupBean createFromParcel(Parcel source) {
            return new TaskClassGroupBean(source);
        }

        @Override
        public TaskClassGroupBean[] newArray(int size) {
            return new TaskClassGroupBean[size];
        }
    };
}
