package com.peldenix.teacher.beans;

/**
 * 学校简介, read by FeedbackActivity and, inside SchoolIntroduceBaseBean, by SchoolIntroduceActivity.
 */
public class SchoolIntroduceBean {

	private String shcoolName;
	/** HTML */
	private String about;
	private String[] pics;

	public String getShcoolName() {
		return shcoolName;
	}

	public String getAbout() {
		return about;
	}

	public String[] getPics() {
		return pics;
	}
}
