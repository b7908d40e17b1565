/*
 * A class member who can receive a task, with a member id, a user id, a role type, the name used
 * in the class, a nickname, a phone number, an avatar and a checked flag for selection. It is
 * Parcelable, so members can be passed between screens in a Parcel. It is Comparable by type
 * alone, so sorting puts teachers (1) before members (2).
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级成员（发送对象）：type 1 为老师，2 为成员。排序时老师在前。
 */
public class TaskSendUserBean implements Parcelable, Comparable<TaskSendUserBean> {

    private int id;//班级成员id (taskgroupuserid)
    private int appuserid;
    private int type;
    private String name;//班级内备注名
    private String nickName;
    private String tel;
    private String headUrl;
    private boolean checked;

    public int getId() {
        return id;
    }

    public int getAppuserid() {
        return appuserid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTel() {
        return tel;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(TaskSendUserBean another) {
        // Compares type only: type 1 against type 2 gives -1, and equal types give 0. A stable
        // sort such as Collections.sort therefore keeps the incoming order within each role.
        return type < another.type ? -1 : (type == another.type ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; a new field
        // has to be added at the same place in both.
        dest.writeInt(this.id);
        dest.writeInt(this.appuserid);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.tel);
        dest.writeString(this.headUrl);
        // checked is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public TaskSendUserBean() {
    }

    protected TaskSendUserBean(Parcel in) {
        this.id = in.readInt();
        this.appuserid = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.nickName = in.readString();
        this.tel = in.readString();
        this.headUrl = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 or 0 written in writeToParcel.
        this.checked = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; Android uses it to rebuild single members and
     * arrays from a Parcel.
     */
    public static final Creator<TaskSendUserBean> CREATOR = new Creator<TaskSendUserBean>() {
        @Override
        public TaskSendUserBean createFromParcel(Parcel source) {
            return new TaskSendUserBean(source);
        }

        @Override
        public TaskSendUserBean[] newArray(int size) {
            return new TaskSendUserBean[size];
        }
    };
}
