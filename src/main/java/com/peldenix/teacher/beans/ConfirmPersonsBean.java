/*
 * Holds one recipient as avatar address, two name fields, phone and a read status, all read-only
 * since there are no setters.
 */
package com.peldenix.teacher.beans;

/**
 * 任务的一个接收人，readstatus 0 为未读
 */
public class ConfirmPersonsBean {

    private String headUrl;
    private String backname;
    private String nickName;
    private String tel;
    /**
     * Only the value 0 has a stated meaning; other values are not told apart here.
     */
    private int readstatus;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getBackname() {
        return backname;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTel() {
        return tel;
    }

    public int getReadstatus() {
        return readstatus;
    }
}
