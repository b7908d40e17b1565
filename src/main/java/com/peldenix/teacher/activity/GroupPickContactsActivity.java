package com.peldenix.teacher.activity;

import android.content.Intent;

import com.peldenix.teacher.contacts.ContactsBean;

import java.util.Map;

/**
 * 选择群成员: the teacher picker of the notices; 确认 returns the checked teachers' ids as
 * "newmembers".
 */
public class GroupPickContactsActivity extends AddContactsActivity {

	@Override
	protected void setPicked(Map<String, ContactsBean> checked) {
		Intent intent = new Intent();
		intent.putExtra("newmembers", checked.keySet().toArray(new String[checked.size()]));
		setResult(RESULT_OK, intent);
		finish();
	}
}
