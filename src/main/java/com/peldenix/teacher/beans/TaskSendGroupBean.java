/*
 * Models one recipient group for sending a task: its ids, name and school, a checked flag, and a
 * list of TaskSendUserBean members, each with its own checked state and type. Two counts are
 * derived from the members. getCheckedCount recounts checked members on every call, while
 * getTeacherCount counts type 1 members only while its stored value is 0. The group is Parcelable,
 * with nine fields written and read in one shared order. toSendJson turns the checked members into
 * a group JSON string.
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 *<b>功能：</b>发送任务的群组<br>
 */
public class TaskSendGroupBean implements Parcelable {

    private int appuserid;
    private int id;
    private String name;
    private int school_id;
    private String shcoolName;
    private boolean checked;
    private int checkedCount;
    private int teacherCount;
    private ArrayList<TaskSendUserBean> groupuser;

    public int getAppuserid() {
        return appuserid;
    }

    public void setAppuserid(int appuserid) {
        this.appuserid = appuserid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Walks groupuser and overwrites checkedCount with the number of checked members; for example,
     * three members with two checked gives 2. A null or empty list yields 0. Because it always
     * recomputes, a value restored from a Parcel is replaced on the first call.
     */
    public int getCheckedCount() {
        if (groupuser != null && groupuser.size() != 0) {
            int count = 0;
            for (int i = 0; i < groupuser.size(); i++) {
                if (groupuser.get(i).isChecked()) {
                    count += 1;
                }
            }
            checkedCount = count;
        } else {
            checkedCount = 0;
        }
        return checkedCount;
    }


    public ArrayList<TaskSendUserBean> getGroupuser() {
        return groupuser;
    }

    public void setGroupuser(ArrayList<TaskSendUserBean> groupuser) {
        this.groupuser = groupuser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getShcoolName() {
        return shcoolName;
    }

    public void setShcoolName(String shcoolName) {
        this.shcoolName = shcoolName;
    }

    /**
     * Counts members whose type is 1, but only while teacherCount is still 0 and groupuser is set.
     * Once the value is nonzero, whether from an earlier count, setTeacherCount or a Parcel, it is
     * returned as is even if the members change. A group with no type 1 members recounts on every
     * call.
     */
    public int getTeacherCount() {
        if (teacherCount == 0 && groupuser != null) {
            teacherCount = 0;
            for (int i = 0; i < groupuser.size(); i++) {
                if (groupuser.get(i).getType() == 1) {
                    teacherCount += 1;
                }
            }
        }
        return teacherCount;
    }

    public void setTeacherCount(int teacherCount) {
        this.teacherCount = teacherCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.appuserid);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.school_id);
        dest.writeString(this.shcoolName);
        // checked goes out as one byte, 1 or 0, and the constructor turns any nonzero byte back
        // into true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        // Both cached counts are parceled. getCheckedCount recalculates anyway, but
        // getTeacherCount keeps a nonzero teacherCount that was read back.
        dest.writeInt(this.checkedCount);
        dest.writeInt(this.teacherCount);
        dest.writeTypedList(this.groupuser);
    }

    public TaskSendGroupBean() {
    }

    protected TaskSendGroupBean(Parcel in) {
        this.appuserid = in.readInt();
        this.id = in.readInt();
        this.name = in.readString();
        this.school_id = in.readInt();
        this.shcoolName = in.readString();
        this.checked = in.readByte() != 0;
        this.checkedCount = in.readInt();
        this.teacherCount = in.readInt();
        // Relies on TaskSendUserBean.CREATOR; groupuser comes back null if it was null when
        // written.
        this.groupuser = in.createTypedArrayList(TaskSendUserBean.CREATOR);
    }

    public static final Creator<TaskSendGroupBean> CREATOR = new Creator<TaskSendGroupBean>() {
        @Override
        public TaskSendGroupBean createFromParcel(Parcel source) {
            return new TaskSendGroupBean(source);
        }

        @Override
        public TaskSendGroupBean[] newArray(int size) {
            return new TaskSendGroupBean[size];
        }
    };


    /**
     * 生成群发组 JSON：{"taskgroupid":群组id,"taskgroupusers":[{"appuserid":用户id,"type":身份}, ...]}，
     * 只包含选中的用户。
     * @return 群发组 JSON 字符串
     */
    public String toSendJson() {
        //创建群发组
        StringBuilder strBuilderGroup = new StringBuilder();
        // For id 7 with checked members 3 (type 1) and 5 (type 2), the output is
        // {"taskgroupid":7,"taskgroupusers":[{"appuserid":3,"type":1},{"appuserid":5,"type":2}]}.
        // The numbers are appended unquoted.
        strBuilderGroup.append("{\"taskgroupid\":");
        strBuilderGroup.append(getId());
        strBuilderGroup.append(",\"taskgroupusers\":[");
        boolean isFirst = true;
        // Calls getGroupuser() directly, so groupuser must be non-null here or a
        // NullPointerException is thrown. Only each member's checked state matters; the group's
        // own checked flag is not consulted.
        for (int j = 0; j < getGroupuser().size(); j++) {
            if ( getGroupuser().get(j).isChecked()) {
                // isFirst places commas only between entries, so with no member checked the result
                // is {"taskgroupid":7,"taskgroupusers":[]} for id 7.
                if (isFirst) {
                    isFirst =  false;
                } else {
                    strBuilderGroup.append(",");
                }
                strBuilderGroup.append("{\"appuserid\":");
                strBuilderGroup.append(getGroupuser().get(j).getAppuserid());
                strBuilderGroup.append(",\"type\":");
                strBuilderGroup.append(getGroupuser().get(j).getType());
                strBuilderGroup.append("}");
            }
        }

        strBuilderGroup.append("]}");
        return strBuilderGroup.toString();
    }
}
