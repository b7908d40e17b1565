package com.peldenix.teacher.requestBeans;

/**
 * 接口返回的统一外壳 {"code":"200","msg":"…","data":…}
 * code is a String ("200", "10108", "10010"...), compared with equals.
 */
public class RequestBean<T> {

	private String code;
	private String msg;
	private T data;
	/** 评论数(资讯详情时返回) */
	private String commentCount;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public String getCommentCount() {
		return commentCount;
	}

}
