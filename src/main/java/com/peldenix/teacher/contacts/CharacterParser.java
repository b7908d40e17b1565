package com.peldenix.teacher.contacts;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音: each Chinese character becomes its pinyin in lower case without tone marks
 * ("郭靖" gives "guojing"); other characters are kept as they are.
 */
public class CharacterParser {

	private static CharacterParser instance;
	private static Transliterator hanToLatin;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private static synchronized Transliterator getTransliterator() {
		if (hanToLatin == null) {
			hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return hanToLatin;
	}

	/**
	 * @return the pinyin of chs, or "" for null
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				buffer.append(getTransliterator().transliterate(String.valueOf(c)).trim());
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
