/*
 * Keeps JSON strings in m_dian, keyed by the pair method_name and type_num, with an extra has
 * column. Updates and deletes address a row by that pair. The table has no unique constraint on
 * the pair, so insert never replaces an existing row, and getJson returns whichever matching row
 * the cursor yields first.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class HasDao extends DAO {
	public static String CREATE_TEMP_ADVICE = "alter table advice rename to _temp_m_dian";
	public static String DROP_TEMP_ADVICE = "DROP TABLE IF EXISTS _temp_m_dian";
	public static String INSERT_DATA = "insert into m_dian select * from _temp_m_dian";
	/**
	 * doLoad reads select * by position, 1 through 4, so the column order here must stay as
	 * written; m_id at 0 is not read.
	 */
	public static String CREATE = "create table if not exists m_dian(" +
			"m_id Integer primary key autoincrement," +
			"method_name varchar(64)," +
			"type_num varchar(128)," +
			"json_string varchar(2048)," +
			"has varchar(64)" +
			")";

	public HasDao(Context context) {
		super(context);
	}

	@Override
	protected MethodItem createObject() {

		return new MethodItem();
	}

	@Override
	protected void doLoad(DataItem vo, Cursor rs, int flag) throws SQLException {

		MethodItem item = (MethodItem) vo;
		item.setMethod_name(rs.getString(1));
		item.setType_num(rs.getString(2));
		item.setJson_string(rs.getString(3));
		item.setHas(rs.getString(4));
	}

	public void createTable() {
		doSQL(CREATE, new Object[] {});
	}

	// 更新单个
	public void updateSub(MethodItem item) {
		String sql = "update m_dian set json_string=?,has=? where method_name=? and type_num=?";
		doSQL(sql, new Object[] { item.getJson_string(), item.getHas(),
				item.getMethod_name(), item.getType_num() });
	}

	// 更新单个
	public void updateSub(String json, String method_name, String type_num) {
		// Changes only json_string and leaves has as stored, unlike updateSub(MethodItem), which
		// writes both.
		String sql = "update m_dian set json_string=? where method_name=? and type_num=?"; 
		doSQL(sql, new Object[] { json, method_name,
		type_num });
	}

	// 删除单个
	public void deleteSub(String method_name, String type_num) {
		String sql = "delete from m_dian where method_name=? and type_num=?"; 
		doSQL(sql, new Object[] {method_name,type_num});
	}

	public void insert(MethodItem item) {
		String sql = "insert into m_dian(method_name,type_num,json_string,has) values(?,?,?,?)";
		doSQL(
				sql,
				new Object[] {item.getMethod_name(), item.getType_num(),item.getJson_string(), item.getHas()});
	}

	public MethodItem getJson(String method_name,String type_num) {
		String sql;
		// A null type_num widens the match to method_name alone, e.g. getJson("x", null) returns
		// the first row named x whatever its type_num. Either branch returns null when nothing
		// matches.
		if(type_num!=null){
			sql = "select * from m_dian where method_name =? and type_num =?";
			return (MethodItem) doSelectObj(sql, new String[]{method_name, type_num},1);
		}else{
			sql = "select * from m_dian where method_name =?";
			return (MethodItem) doSelectObj(sql, new String[]{method_name},1);
		}
		
	}

}
