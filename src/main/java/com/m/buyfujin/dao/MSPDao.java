/*
 * Stores one JSON string per sp_id in m_sp, offering insert, update by sp_id and lookup that
 * returns the first matching row, or null.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class MSPDao extends DAO {

	public static String CREATE_TEMP_ADVICE = "alter table advice rename to _temp_m_dian";
	public static String DROP_TEMP_ADVICE = "DROP TABLE IF EXISTS _temp_m_dian";
	public static String INSERT_DATA = "insert into m_dian select * from _temp_m_dian";
	/**
	 * With no key or unique constraint, inserting the same sp_id twice leaves two rows.
	 */
	public static String CREATE = "create table if not exists m_sp("
			+ "sp_id varchar(64)," + "sp_json varchar(2048)" + ")";

	public MSPDao(Context context) {
		super(context);
	}

	@Override
	protected MSPItem createObject() {

		return new MSPItem();
	}

	@Override
	protected void doLoad(DataItem vo, Cursor rs, int flag) throws SQLException {

		MSPItem item = (MSPItem) vo;
		item.setSp_id(rs.getString(0));
		item.setSp_json(rs.getString(1));
	}

	public void createTable() {
		doSQL(CREATE, new Object[] {});
	}

	public void insert(MSPItem item) {
		String sql = "insert into m_sp(sp_id,sp_json) values(?,?)";
		doSQL(sql, new Object[] { item.getSp_id(), item.getSp_json() });
	}

	public void updateSub(MSPItem item) {
		String sql = "update m_sp set sp_json=? where sp_id=?";
		// Every row with this sp_id is rewritten; when none exists nothing changes, so the row has
		// to be inserted first.
		doSQL(sql, new Object[] { item.getSp_json(), item.getSp_id() });
	}

	public MSPItem getJson(String sp_id) {
		String sql;
		sql = "select * from m_sp where sp_id =?";
		return (MSPItem) doSelectObj(sql, new String[] { sp_id }, 1);
	}

}
