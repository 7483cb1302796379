/*
 * Maps sp_id to bld_id in m_mgwc, a table with no key, and offers only insert and lookup by sp_id.
 * Nothing blocks duplicate sp_id rows; getJson returns the first match, or null.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class MGwcDao extends DAO {
	public static String CREATE_TEMP_ADVICE = "alter table advice rename to _temp_m_dian";
	public static String DROP_TEMP_ADVICE = "DROP TABLE IF EXISTS _temp_m_dian";
	public static String INSERT_DATA = "insert into m_dian select * from _temp_m_dian";
	public static String CREATE = "create table if not exists m_mgwc(" +
			"sp_id varchar(64)," +
			"bld_id varchar(64)" +
			")";

	public MGwcDao(Context context) {
		super(context);
	}

	@Override
	protected MGwcItem createObject() {

		return new MGwcItem();
	}

	@Override
	protected void doLoad(DataItem vo, Cursor rs, int flag) throws SQLException {

		MGwcItem item = (MGwcItem) vo;
		// Positions 0 and 1 follow the column order of CREATE, since the query is select *.
		item.setSp_id(rs.getString(0));
		item.setBld_id(rs.getString(1));
	}

	public void createTable() {
		doSQL(CREATE, new Object[] {});
	}

	public void insert(MGwcItem item) {
		String sql = "insert into m_mgwc(sp_id,bld_id) values(?,?)";
		doSQL(
				sql,
				new Object[] {item.getSp_id(), item.getBld_id()});
	}

	public MGwcItem getJson(String sp_id) {
		String sql ;
			sql = "select * from m_mgwc where sp_id =?";
			return (MGwcItem) doSelectObj(sql, new String[]{sp_id},1);
		
	}
}
