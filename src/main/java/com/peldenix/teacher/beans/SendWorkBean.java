/*
 * Gathers what is sent with a work item and makes it Parcelable so it can pass between Android
 * components. The fields are the text, an attached ImageBean list, the receiving
 * TaskSendGroupBean, string codes for sender role, work type and school system, and the author and
 * class name. writeToParcel and the Parcel constructor form a matched pair: the constructor must
 * read the fields in exactly the order they were written. CREATOR is how the framework reaches
 * that constructor, for single objects and for typed arrays.
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SendWorkBean implements Parcelable {
    private String context;
    private ArrayList<ImageBean> imageArray;//附件
    private TaskSendGroupBean receiverGroup;//接收者
    private String membertype;//发送人身份(1老师，2家长)
    private String opustype;//作品类型(1视频，2音频，3文件,4图片,5文本)
    private String schooltype;//教育体系模式(3:小升初,4:初升高,5:高升大)
    private String author;//教师签名
    private String className;//班级名称

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public ArrayList<ImageBean> getImageArray() {
        return imageArray;
    }

    public void setImageArray(ArrayList<ImageBean> imageArray) {
        this.imageArray = imageArray;
    }

    public String getMembertype() {
        return membertype;
    }

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }

    public String getOpustype() {
        return opustype;
    }

    public void setOpustype(String opustype) {
        this.opustype = opustype;
    }

    public TaskSendGroupBean getReceiverGroup() {
        return receiverGroup;
    }

    public void setReceiverGroup(TaskSendGroupBean receiverGroup) {
        this.receiverGroup = receiverGroup;
    }

    public String getSchooltype() {
        return schooltype;
    }

    public void setSchooltype(String schooltype) {
        this.schooltype = schooltype;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is context, images, group, author, membertype, schooltype, opustype,
        // className, which differs from the declaration order. The Parcel constructor mirrors this
        // order, so a new field must go in at the same position in both, or every later read
        // shifts onto the wrong value.
        dest.writeString(this.context);
        // writeTypedList records a null list as such, so createTypedArrayList in the constructor
        // gives null back rather than an empty list.
        dest.writeTypedList(this.imageArray);
        // The nested group is written through its own writeToParcel, so its layout is embedded
        // inside this one.
        dest.writeParcelable(this.receiverGroup, flags);
        dest.writeString(this.author);
        dest.writeString(this.membertype);
        dest.writeString(this.schooltype);
        dest.writeString(this.opustype);
        dest.writeString(this.className);
    }

    public SendWorkBean() {
    }

    protected SendWorkBean(Parcel in) {
        this.context = in.readString();
        this.imageArray = in.createTypedArrayList(ImageBean.CREATOR);
        // The class loader lets readParcelable find TaskSendGroupBean's CREATOR when it rebuilds
        // the nested group.
        this.receiverGroup = in.readParcelable(TaskSendGroupBean.class.getClassLoader());
        this.author = in.readString();
        this.membertype = in.readString();
        this.schooltype = in.readString();
        this.opustype = in.readString();
        this.className = in.readString();
    }

    /**
     * The framework uses this entry point to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<SendWorkBean> CREATOR = new Creator<SendWorkBean>() {
        @Override
        public SendWorkBean createFromParcel(Parcel source) {
            return new SendWorkBean(source);
        }

        @Override
        public SendWorkBean[] newArray(int size) {
            return new SendWorkBean[size];
        }
    };
}
