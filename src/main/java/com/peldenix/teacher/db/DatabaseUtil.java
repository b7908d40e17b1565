/*
 * Keeps the school search history in a local SQLite table, one row per school keyed by school id,
 * with the time it was picked. A single process-wide instance owns one SQLiteOpenHelper. Reads
 * return rows newest first, and writes use replace, so picking a school again overwrites its row
 * with a fresh time. Both methods are synchronized on the instance.
 */
package com.peldenix.teacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldenix.teacher.beans.SchoolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: the schools picked in the school search, newest first, one row per school.
 */
public class DatabaseUtil {
	private static final String DATABASE_NAME = "stu_teacher.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_HISTORY = "union_search_history";

	private static DatabaseUtil instance;
	private final DbOpenHelper dbHelper;

	private DatabaseUtil(Context context) {
		// The application context keeps the singleton from holding on to an Activity.
		dbHelper = new DbOpenHelper(context.getApplicationContext());
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	/** 搜索历史, newest first */
	public synchronized List<SchoolBean> getUnionSearchHistory() {
		ArrayList<SchoolBean> list = new ArrayList<SchoolBean>();
		// The column order here fixes the indexes 0 to 3 that are read below.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_HISTORY,
				new String[] { "school_id", "id", "shcool_name", "logo_url" }, null, null, null, null, "time DESC");
		while (cursor.moveToNext()) {
			SchoolBean bean = new SchoolBean();
			bean.setSchoolId(cursor.getInt(0));
			bean.setId(cursor.getInt(1));
			bean.setShcoolName(cursor.getString(2));
			bean.setLogoUrl(cursor.getString(3));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** Adds the school to the history, or moves it to the top when it is there already. */
	public synchronized void addUnionSearchHistory(SchoolBean school) {
		ContentValues values = new ContentValues();
		values.put("school_id", school.getSchoolId());
		values.put("id", school.getId());
		values.put("shcool_name", school.getShcoolName());
		values.put("logo_url", school.getLogoUrl());
		values.put("time", System.currentTimeMillis());
		// replace removes any row with the same school_id primary key and inserts this one, so the
		// school moves to the top with the current time. Nothing here trims the history.
		dbHelper.getWritableDatabase().replace(TABLE_HISTORY, null, values);
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Making school_id the primary key is what makes replace work per school.
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (school_id INTEGER PRIMARY KEY, id INTEGER, "
					+ "shcool_name TEXT, logo_url TEXT, time INTEGER)");
		}

		/**
		 * No migration steps run here at version 1.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
