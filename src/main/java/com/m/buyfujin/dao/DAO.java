/*
 * Base class for the table helpers: the constructor opens a writable database through the shared
 * DatabaseHelper, and each query runs raw SQL and turns rows into DataItem objects through load.
 * load calls the subclass hooks in order, createObject and then doLoad, so each subclass picks the
 * item type and which columns it reads. Failures are printed and answered with a default of null,
 * 0, false or an empty list, and every cursor is closed in finally.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class DAO {
	protected Context context;
	protected DatabaseHelper dbHelper;
	protected SQLiteDatabase sqliteDatabase;

	public DAO(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		sqliteDatabase = dbHelper.getWritableDatabase();
	}

	// 根据sql及参数查询DataItem
	public DataItem doSelectObj(String sql, String[] params, int flag) {
		Cursor rs = null;
		DataItem result = null;
		try {
			if (sqliteDatabase != null) {
				rs = sqliteDatabase.rawQuery(sql, params);
				// Only the first row is loaded and later matches are ignored; with no rows, result
				// stays null.
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					result = load(rs, flag);
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}

	// 根据sql及参数查询到的结果条数
	public int getCount(String sql, String[] params) {
		Cursor rs = null;
		int result = 0;
		try {
			if (sqliteDatabase != null) {
				rs = sqliteDatabase.rawQuery(sql, params);
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					// Reads column 0 of the first row, so the SQL should select the count itself,
					// e.g. select count(*) ...; with no rows the result stays 0.
					result = rs.getInt(0);
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}

	// 根据sql及参数查询DataItem列表
	public List<DataItem> doSelectObjs(String sql, String[] params, int flag) {
		Cursor rs = null;
		DataItem vo;
		List<DataItem> result = new ArrayList<DataItem>();
		try {
			if (sqliteDatabase != null) {
				rs = sqliteDatabase.rawQuery(sql, params);
				rs.moveToFirst();
				while (!rs.isAfterLast()) {
					vo = load(rs, flag);
					result.add(vo);
					rs.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}

	// 根据sql及参数执行查询
	public boolean doSelect(String sql, String[] params) {
		Cursor rs = null;
		boolean result = false;
		try {
			if (sqliteDatabase != null) {
				rs = sqliteDatabase.rawQuery(sql, params);
				// True when at least one row matches; no row is ever read.
				if (rs != null && rs.getCount() > 0)
					result = true;
				else
					result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}

	// 对创建对象及装载数据进行分离
	protected DataItem load(Cursor cursor, int flag) {
		DataItem vo = createObject();
		doLoad(vo, cursor, flag);
		return vo;
	}

	protected abstract DataItem createObject();

	protected abstract void doLoad(DataItem vo, Cursor rs, int flag)
			throws SQLException;

	// 执行增删改操作
	public void doSQL(String sql, Object[] params) {
		try {
			if (sqliteDatabase != null) {
				// Errors are only printed, so callers cannot tell whether the write took effect.
				sqliteDatabase.execSQL(sql, params);
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		}
	}

	// 执行插入并返回主键
	public int doSQLSequence(String sql, String tableName) {
		Cursor rs = null;
		int result = 0;
		try {
			if (sqliteDatabase != null) {
				sqliteDatabase.execSQL(sql);
				// last_insert_rowid() belongs to this connection, so it has to run right after
				// execSQL on the same database. Selecting it from tableName yields one copy per
				// table row and only the first is read; an empty table gives no row and a result
				// of 0.
				rs = sqliteDatabase.rawQuery("select last_insert_rowid() from "
						+ tableName, null);
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					result = rs.getInt(0);
				}
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}
}
