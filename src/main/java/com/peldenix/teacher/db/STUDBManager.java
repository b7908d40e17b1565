/*
 * Stores chat users in a local SQLite table keyed by user name, together with a nickname and an
 * avatar. One lazily created instance, built on the application object, owns the open helper.
 * saveContact replaces any row with the same user name.
 */
package com.peldenix.teacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.easeui.domain.EaseUser;
import com.peldenix.teacher.MyApplication;

/**
 * 聊天联系人数据库: one row per chat user name with its nick and avatar
 */
public class STUDBManager {

	private static final String DATABASE_NAME = "stu_contacts.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * These names are package-visible, so other code in this package can query the same table and
	 * columns.
	 */
	static final String TABLE_CONTACT = "contact";
	static final String COLUMN_USERNAME = "username";
	static final String COLUMN_NICK = "nick";
	static final String COLUMN_AVATAR = "avatar";

	private static STUDBManager instance;

	private final DbOpenHelper dbHelper;

	private STUDBManager(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	public synchronized static STUDBManager getInstance() {
		if (instance == null) {
			// MyApplication must exist before the first call, because it supplies the context.
			instance = new STUDBManager(MyApplication.getApplication());
		}
		return instance;
	}

	/**
	 * 保存联系人, replacing the row of the same user name
	 */
	public synchronized void saveContact(EaseUser user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERNAME, user.getUsername());
		values.put(COLUMN_NICK, user.getNick());
		values.put(COLUMN_AVATAR, user.getAvatar());
		// Because username is the primary key, saving the same user again overwrites the nick and
		// avatar instead of adding a second row.
		db.replace(TABLE_CONTACT, null, values);
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_CONTACT + " ("
					+ COLUMN_USERNAME + " TEXT PRIMARY KEY, "
					+ COLUMN_NICK + " TEXT, "
					+ COLUMN_AVATAR + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
