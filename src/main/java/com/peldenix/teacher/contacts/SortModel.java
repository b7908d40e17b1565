package com.peldenix.teacher.contacts;

/**
 * 一个联系人, sorted and searched by pinyin. The contacts tab builds it with (name, number, sortKey,
 * id, headUrl, isShowTel, type), the contacts book with (id, name, sortKey, number, headUrl,
 * nickName, grade, className).
 */
public class SortModel {

	public String id;
	public String name;
	/** 电话 */
	public String number;
	/** number without spaces and dashes, for searching */
	public String simpleNumber;
	/** 拼音 */
	public String sortKey;
	/** 分组字母, "#" for names that do not start with A-Z */
	public String sortLetters;
	public SortToken sortToken = new SortToken();
	public String headUrl;
	/** "true"/"false": whether the number may be shown */
	public String isShowTel;
	/** 1 教师, 2 家长, 3 学生 */
	public String type;
	public String nickName;
	/** 等级, a whole number as text */
	public String grade;
	/** 班级名称 */
	public String className;

	public SortModel(String name, String number, String sortKey, String id, String headUrl,
			String isShowTel, String type) {
		this.name = name;
		this.number = number;
		this.sortKey = sortKey;
		this.id = id;
		this.headUrl = headUrl;
		this.isShowTel = isShowTel;
		this.type = type;
		this.simpleNumber = simplify(number);
	}

	public SortModel(String id, String name, String sortKey, String number, String headUrl,
			String nickName, String grade, String className) {
		this.id = id;
		this.name = name;
		this.sortKey = sortKey;
		this.number = number;
		this.headUrl = headUrl;
		this.nickName = nickName;
		this.grade = grade;
		this.className = className;
		this.simpleNumber = simplify(number);
	}

	private static String simplify(String number) {
		return number == null ? null : number.replaceAll("\\-|\\s", "");
	}
}
