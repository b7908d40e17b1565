/*
 * Holds a reply with message and code strings, a list of PhotoInfoBean entries, and three extra
 * values: a comment count kept as text and two int fields, iscol and isAllowComment.
 */
package com.peldenix.teacher.bean;

import com.peldenix.teacher.beans.PhotoInfoBean;

import java.io.Serializable;
import java.util.List;

public class PhotoInfoBaseBean implements Serializable {

	private static final long serialVersionUID = -3897345711612390195L;
	private String msg;
	private String code;
	private List<PhotoInfoBean> data;
	private String commentCount;
	/**
	 * Both int fields start at 0 when their setters are never called, so a missing value reads the
	 * same as an explicit 0.
	 */
	private int iscol;
	private int isAllowComment;
	
	
	public int getIsAllowComment() {
		return isAllowComment;
	}
	public void setIsAllowComment(int isAllowComment) {
		this.isAllowComment = isAllowComment;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<PhotoInfoBean> getData() {
		return data;
	}
	public void setData(List<PhotoInfoBean> data) {
		this.data = data;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public int getIscol() {
		return iscol;
	}
	public void setIscol(int iscol) {
		this.iscol = iscol;
	}
	
	
	

}
