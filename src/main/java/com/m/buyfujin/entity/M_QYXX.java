/*
 * Holds one list of M_DXXX entries in dQJH. Its accessors keep the field's lowercase first letter,
 * as in getdQJH.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_QYXX {
	public List<M_DXXX> dQJH;

	public List<M_DXXX> getdQJH() {
		return dQJH;
	}

	public void setdQJH(List<M_DXXX> dQJH) {
		this.dQJH = dQJH;
	}
}
