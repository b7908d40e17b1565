package com.peldenix.teacher.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 手机号：1开头, 第二位3-9, 共11位 */
	private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 11位数字, 1开头 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
	/** 密码：6-16位, 不含空白 */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

	/**
	 * 判断是否为空, null counts as empty
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为大陆手机号
	 */
	public static boolean isChinaPhone(String phone) {
		return phone != null && CHINA_PHONE.matcher(phone).matches();
	}

	/**
	 * 手机号格式是否有效
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && PHONE_NUMBER.matcher(phone).matches();
	}

	/**
	 * 密码格式是否有效
	 */
	public static boolean isPassword(String pwd) {
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	/**
	 * 字符串MD5, the same 32-char lowercase hex as UtilsMD5.fromString
	 */
	public static String stringToMd5(String text, String charset) throws Exception {
		return UtilsMD5.fromString(text, charset);
	}

	/**
	 * 七牛缩略图：裁剪为 w x h
	 */
	public static String ImageUrlStitched(String url, int w, int h) {
		if (isEmpty(url)) {
			return url;
		}
		return url + "?imageView2/1/w/" + w + "/h/" + h;
	}

	/**
	 * 七牛缩略图：宽为 w, 高按比例
	 */
	public static String ImageUrlStitched(String url, int w) {
		if (isEmpty(url)) {
			return url;
		}
		return url + "?imageView2/2/w/" + w;
	}
}
