/*
 * Holds one contact with name, phone, sort key and a checked flag, and implements Parcelable so
 * contacts can pass through Android parcels. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order; CREATOR rebuilds each object through that constructor.
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机通讯录里的一个联系人（或手动添加的老师、成员）
 */
public class ContactBean implements Parcelable {

    private String name;
    private String phone;
    private String sortKey;//首字母
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.sortKey);
        // checked goes out as one byte, 1 for true and 0 for false; adding a field means writing
        // it here and reading it at the same place in the constructor.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * No-arg constructor for building contacts directly; every field starts null or false.
     */
    public ContactBean() {
    }

    protected ContactBean(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.sortKey = in.readString();
        // Any nonzero byte reads back as true, so only an exact 0 restores false.
        this.checked = in.readByte() != 0;
    }

    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
}
