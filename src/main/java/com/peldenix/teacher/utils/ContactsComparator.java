package com.peldenix.teacher.utils;

import com.peldenix.teacher.contacts.ContactsBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by name as Chinese readers do (by pinyin), names missing last.
 */
public class ContactsComparator implements Comparator<ContactsBean> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ContactsBean lhs, ContactsBean rhs) {
		if (lhs.getName() == null || rhs.getName() == null) {
			return lhs.getName() == null ? (rhs.getName() == null ? 0 : 1) : -1;
		}
		return collator.compare(lhs.getName(), rhs.getName());
	}
}
