/*
 * Describes one voice clip: the path of its file on the device, its file name, its length in
 * seconds and its address after upload. It is Serializable, so it can go through standard Java
 * serialization, e.g. into an Intent extra, and every field can be set.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;

/**
 * 一段语音：本地文件、时长（秒）和上传后的地址
 */
public class SoundBean implements Serializable {

    private String filePath;
    private String fileName;
    private int size;//时长，单位：秒
    private String url;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
