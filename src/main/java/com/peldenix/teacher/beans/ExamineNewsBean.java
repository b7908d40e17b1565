package com.peldenix.teacher.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 待审核或自己发布的资讯. Passed whole as the intent extra "data", so it is Serializable.
 */
public class ExamineNewsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int schoolId;
	/** 1:已发布 2:审核中 3:未通过; 1-based index into examine_status_array */
	private int state;
	private String name;
	private String author;
	/** HTML */
	private String content;
	private String videoUrl;
	/** 视频缩略图 */
	private String pic;
	private long addtime;
	private List<ExamineNewsInfoBean> picinfo;
	/** 列表编辑时的选中状态, not sent by the server */
	private boolean checked;

	public int getId() {
		return id;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public int getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getPic() {
		return pic;
	}

	public long getAddtime() {
		return addtime;
	}

	public List<ExamineNewsInfoBean> getPicinfo() {
		return picinfo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
