/*
 * Holder for one m_sp row, carrying the sp_id and its JSON text as filled in by MSPDao.doLoad.
 */
package com.m.buyfujin.dao;

public class MSPItem extends DataItem {
	
	private static final long serialVersionUID = 1L;

	public String sp_id;

	public String sp_json;

	public String getSp_id() {
		return sp_id;
	}

	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}

	public String getSp_json() {
		return sp_json;
	}

	public void setSp_json(String sp_json) {
		this.sp_json = sp_json;
	}
}
