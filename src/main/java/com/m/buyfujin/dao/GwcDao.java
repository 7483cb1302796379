/*
 * Keeps rows in m_gwc, each holding an M_DDMX serialized as JSON in ddmx_json alongside shop_id,
 * imei and iccid. Reads parse that JSON with fastjson and copy its fields onto a fresh M_DDMX
 * whose id comes from gwc_id. Listing and the single-row update match on the imei and iccid pair,
 * while deletes ignore it.
 */
package com.m.buyfujin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.entity.M_DDMX;

import java.util.ArrayList;
import java.util.List;

public class GwcDao extends DAO {

	public static String CREATE_TEMP_ADVICE = "alter table advice rename to _temp_m_dian";
	public static String DROP_TEMP_ADVICE = "DROP TABLE IF EXISTS _temp_m_dian";
	public static String INSERT_DATA = "insert into m_dian select * from _temp_m_dian";
	/**
	 * With AUTOINCREMENT, gwc_id values are not reused after deletes. doLoad reads select * by
	 * position, so gwc_id must stay column 0 and ddmx_json column 1.
	 */
	public static String CREATE = "create table if not exists m_gwc("
			+ "gwc_id Integer primary key autoincrement,"
			+ "ddmx_json varchar(2048)," + "shop_id Integer,"
			+ "imei varchar(512)," + "iccid varchar(512)" + ")";

	public GwcDao(Context context) {
		super(context);
	}

	@Override
	protected M_DDMX createObject() {

		return new M_DDMX();
	}

	@Override
	protected void doLoad(DataItem vo, Cursor rs, int flag) throws SQLException {

		M_DDMX mm = JSON.parseObject(rs.getString(1), M_DDMX.class);
		M_DDMX item = (M_DDMX) vo;

		// The id comes from gwc_id rather than from the JSON, so later updateSub or deleteSub
		// calls can target the stored row.
		item.setId(rs.getInt(0));
		item.setCount(mm.getCount());
		item.setGood_name(mm.getGood_name());
		item.setGood_url(mm.getGood_url());
		item.setGood_id(mm.getGood_id());
		
		item.setSpzj(mm.getLsj());
		item.setLsj(mm.getLsj());
		item.setZkj(mm.getZkj());
		item.setGtin(mm.getGtin());
		item.setClass_id(mm.getClass_id());
		item.setBld_id(mm.getBld_id());
	}

	public void createTable() {
		doSQL(CREATE, new Object[] {});
	}

	// 更新单个
	public void updateSub(String item, int gwc_id, String imei, String iccid) {
		// The row changes only when imei and iccid also match, so a row stored under another pair
		// keeps its JSON.
		String sql = "update m_gwc set ddmx_json=? where gwc_id=? and imei=? and iccid=?";
		doSQL(sql, new Object[] { item, gwc_id, imei, iccid });
	}

	// 删除单个
	public void deleteSub(int gwc_id) {
		String sql = "delete from m_gwc where gwc_id=?";
		doSQL(sql, new Object[] { gwc_id });
	}

	// 删除全部
	public void deleteSub() {
		// Unlike the keyed overload, this clears every row whatever its imei and iccid.
		String sql = "delete from m_gwc";
		doSQL(sql, new Object[] {});
	}

	public void insert(String item, String shop_id, String imei, String iccid) {
		String sql = "insert into m_gwc(ddmx_json, shop_id, imei, iccid) values(?,?,?,?)";
		doSQL(sql,
				new Object[] { item, String.valueOf(shop_id), imei, iccid });
	}

	public List<M_DDMX> getJson(String imei, String iccid) {

		List<M_DDMX> list_dd = new ArrayList<M_DDMX>();
		String sql = "select * from m_gwc where imei=? and iccid=?";

		// The flag is passed along, but doLoad here does not read it.
		List<DataItem> list = doSelectObjs(sql, new String[] { imei, iccid }, 1);
		System.out.println(list.size() + "kaksghakjsghaskjghkajhgkahsg");
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i).toString()
					+ "kaksghakjsghaskjghkajhgkahsg");
			// Each element is an M_DDMX because createObject builds that type.
			list_dd.add((M_DDMX) list.get(i));
		}

		return list_dd;
	}

}
