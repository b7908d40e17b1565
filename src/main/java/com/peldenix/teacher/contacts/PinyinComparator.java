package com.peldenix.teacher.contacts;

import java.util.Comparator;

/**
 * Orders contacts by their letter (A-Z, then #), then by the pinyin of the name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel lhs, SortModel rhs) {
		if (!lhs.sortLetters.equals(rhs.sortLetters)) {
			if (lhs.sortLetters.equals("#")) {
				return 1;
			}
			if (rhs.sortLetters.equals("#")) {
				return -1;
			}
			return lhs.sortLetters.compareTo(rhs.sortLetters);
		}
		return String.valueOf(lhs.sortKey).compareTo(String.valueOf(rhs.sortKey));
	}
}
