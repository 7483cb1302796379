/*
 * Holds one m_mgwc row, the two string columns sp_id and bld_id, reachable both as public fields
 * and through the accessors.
 */
package com.m.buyfujin.dao;

/**
 * Row of m_mgwc.
 */
public class MGwcItem extends DataItem {

	private static final long serialVersionUID = 1L;

	public String getSp_id() {
		return sp_id;
	}

	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}

	public String getBld_id() {
		return bld_id;
	}

	public void setBld_id(String bld_id) {
		this.bld_id = bld_id;
	}

	public String sp_id;
	public String bld_id;
}
