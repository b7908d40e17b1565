/*
 * Holds one school the user belongs to, as id and name, and implements Parcelable so it can travel
 * through Android parcels; writing and reading must keep the int-then-string order.
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户所在的学校，新建班级时从中选择
 */
public class GroupSchoolBean implements Parcelable {

    private int id;
    private String shcoolName;

    public int getId() {
        return id;
    }

    public String getShcoolName() {
        return shcoolName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads the int first and then the string, so
        // swapping these two writes would corrupt both fields.
        dest.writeInt(this.id);
        dest.writeString(this.shcoolName);
    }

    public GroupSchoolBean() {
    }

    protected GroupSchoolBean(Parcel in) {
        this.id = in.readInt();
        this.shcoolName = in.readString();
    }

    /**
     * Parcelable needs a public static CREATOR; it rebuilds each school through the protected
     * Parcel constructor.
     */
    public static final Creator<GroupSchoolBean> CREATOR = new Creator<GroupSchoolBean>() {
        @Override
        public GroupSchoolBean createFromParcel(Parcel source) {
            return new GroupSchoolBean(source);
        }

        @Override
        public GroupSchoolBean[] newArray(int size) {
            return new GroupSchoolBean[size];
        }
    };
}
