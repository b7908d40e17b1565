/*
 * A teacher's review of one reply, with text, voice clips, pictures, an optional video with its
 * preview picture, and the number of thanks it received. Its fields are read-only. SoundBean is
 * also Serializable, which the sounds list needs when the review is serialized.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 老师对一条回复的点评
 */
public class TaskEvaluateBean implements Serializable {

    private int id;
    private int appuserid;
    private String content;
    private List<SoundBean> sounds;
    private List<String> pics;
    private String videoPic;
    private String videourl;
    private int thanksNum;//收到的赞赏

    public int getId() {
        return id;
    }

    public int getAppuserid() {
        return appuserid;
    }

    public String getContent() {
        return content;
    }

    public List<SoundBean> getSounds() {
        return sounds;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public String getVideourl() {
        return videourl;
    }

    public int getThanksNum() {
        return thanksNum;
    }
}
