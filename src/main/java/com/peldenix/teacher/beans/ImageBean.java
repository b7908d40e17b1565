/*
 * Holds one image file with its name, path, folder path, folder name and checked state, plus the
 * network address and byte size after upload. toJsonString turns the address and size into a small
 * JSON object text, and Parcelable lets the image pass through Android parcels with all seven
 * fields.
 */
package com.peldenix.teacher.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 本地图片：选择图片时的文件、所在文件夹、选中状态，上传后的地址与大小
 */
public class ImageBean implements Parcelable {

    private String fileName;
    private String filePath;
    private String folderPath;
    private String folderName;
    private boolean checked;
    /**
     * 上传后的网络地址，未上传时为空
     */
    private String httpUrl;
    /**
     * 文件大小（字节）
     */
    private long fileSize;

    public ImageBean() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * fileSize has no getter; it leaves the object only through toJsonString and the parcel, and
     * stays 0 until this is called.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 发布资讯时的图片信息，如 {"pic":"http://…/a.jpg","size":20480}
     */
    public String toJsonString() {
        // JSONObject.quote adds the quotes and escapes the address; size is appended as a bare
        // decimal, so fileSize 1048576 ends the text with "size":1048576} and an unset size gives
        // "size":0.
        return "{\"pic\":" + JSONObject.quote(httpUrl) + ",\"size\":" + fileSize + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.folderPath);
        dest.writeString(this.folderName);
        // checked is written as one byte; the reader takes any nonzero byte as true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.httpUrl);
        dest.writeLong(this.fileSize);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four strings, the checked
     * byte, httpUrl, then the long; any change to one side must be made to the other.
     */
    protected ImageBean(Parcel in) {
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.folderPath = in.readString();
        this.folderName = in.readString();
        this.checked = in.readByte() != 0;
        this.httpUrl = in.readString();
        this.fileSize = in.readLong();
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
