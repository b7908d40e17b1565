/*
 * Plain holder for one flower item: picture URL, id, price, name, status, a text update time and a
 * flower count. Unlike several neighbouring beans, it has no Serializable or Parcelable support.
 */
package com.peldenix.teacher.beans;

/**
 * <b>功能：</b>直播送花对象<br>
 */

public class TaskSendFlowerBean {
    private String picUrl;
    private int id;
    /**
     * updatetime is a String here, unlike the long times in TaskBean, so any parsing is left to
     * the caller.
     */
    private String updatetime;
    private int price;
    private String commodityName;
    private int status;
    private int flowernum;

    public int getFlowernum() {
        return flowernum;
    }

    public void setFlowernum(int flowernum) {
        this.flowernum = flowernum;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }


    public String getCommodityName() {
        return commodityName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Builds a bracketed field list. For picUrl null, id 2, updatetime null, price 10,
        // commodityName Rose and status 1 it yields AboutTaskSendFlowerBean [picUrl=null, id=2,
        // updatetime=null, price=10, commodityName=Rose, status=1].
        return "AboutTaskSendFlowerBean [picUrl=" + picUrl + ", id=" + id
                + ", updatetime=" + updatetime + ", price=" + price
                + ", commodityName=" + commodityName + ", status=" + status
                + "]";
    }


}
