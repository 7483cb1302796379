/*
 * Keeps names in m_index with autoincrement ids. It supports insert, substring search, listing all
 * rows and deleting by id or all at once, and loads each row into an IndexItem carrying its id and
 * name.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.List;

public class IndexDao extends DAO {

	public static String CREATE = "create table if not exists m_index("
			+ "m_id Integer primary key autoincrement,"
			+ "name varchar(32)" + ")";

	public IndexDao(Context context) {
		super(context);
	}

	@Override
	protected IndexItem createObject() {
		return new IndexItem();
	}

	@Override
	protected void doLoad(DataItem vo, Cursor rs, int flag) throws SQLException {
		IndexItem mi = (IndexItem) vo;
		mi.setId(rs.getInt(0));
		mi.setName(rs.getString(1));
	}

	public void createTable() {
		doSQL(CREATE, new Object[] {});
	}

	public void insert(IndexItem item) {
		String sql = "insert into m_index(name) values(?)";
		doSQL(sql, new Object[] {item.getName()});
	}

	public List<DataItem> getGJ(String sr) {
		String sql = "SELECT * FROM m_index WHERE name LIKE ?" ;
		// The text is wrapped in %, so it matches anywhere in name, e.g. "ab" finds "cabd". A % or
		// _ inside sr still acts as a wildcard.
		return doSelectObjs(sql, new String[]{"%"+sr+"%"},1);
	}
	
	public List<DataItem> getAll() {
		String sql = "SELECT * FROM m_index" ;
		// The empty params array matches the query, which has no placeholders.
		return doSelectObjs(sql, new String[]{},1);
	}

	public void delete(int id) {
		String sql = "delete from m_index where m_id=?";
		doSQL(sql, new Object[] {id});
	}

	public void deletes() {
		String sql = "delete from m_index";
		doSQL(sql, new Object[] {});
	}

}
