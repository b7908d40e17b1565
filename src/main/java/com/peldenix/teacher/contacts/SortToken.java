package com.peldenix.teacher.contacts;

/**
 * 拼音检索用: simple spell (first letters, "gj") and whole spell ("guojing") of a name.
 */
public class SortToken {
	/** 简拼 */
	public String simpleSpell = "";
	/** 全拼 */
	public String wholeSpell = "";
}
