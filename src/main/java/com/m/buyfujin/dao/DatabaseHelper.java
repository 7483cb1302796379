/*
 * getInstance creates the one helper for mfujin.db on its first call, under the class lock so
 * racing first callers share it. The schema version is 1, and both lifecycle hooks are empty.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database; each DAO creates its own table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mfujin.db";

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context outlives every activity, so the singleton never pins a
			// screen in memory.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
