package com.peldenix.teacher.requestBeans;

import java.util.ArrayList;

/**
 * 接口返回的列表外壳, data is a list. The photo-set reply also carries the article's counters,
 * its author and the collect/comment flags beside the list.
 */
public class RequestListBean<T> {

	private String code;
	private String msg;
	private ArrayList<T> data;
	/** 评论数 */
	private String commentCount;
	/** 阅读数 */
	private int readNum;
	/** 点赞数 */
	private int praiseNum;
	/** 分享数 */
	private int shareNum;
	/** 是否收藏 1:已收藏 0:未收藏 */
	private int iscol;
	/** 是否允许评论 1:允许 */
	private int isAllowComment;
	/** 来源 */
	private String author;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<T> getData() {
		return data;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public int getReadNum() {
		return readNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getIscol() {
		return iscol;
	}

	public void setIscol(int iscol) {
		this.iscol = iscol;
	}

	public int getIsAllowComment() {
		return isAllowComment;
	}

	public String getAuthor() {
		return author;
	}

}
