/*
 * Holds one article of the list: id, int type, title name, a single picture, a picture list, short
 * text and a video address, each behind a plain getter and setter.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 文章列表项; type 1 is a photo article.
 */
public class UnionNewsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int articleId;
	private int type;
	private String name;
	/**
	 * pic and pics are independent: setting one does not fill the other, so a reader has to choose
	 * which to show, as this class does not.
	 */
	private String pic;
	private List<String> pics;
	private String shortContent;
	/**
	 * Null when not set; nothing in this class ties it to the type value.
	 */
	private String videoUrl;

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
