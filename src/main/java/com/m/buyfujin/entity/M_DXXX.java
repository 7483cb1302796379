/*
 * One district of the region tree, with an id, a name and its communities in sQJH, each of which
 * lists its own estates.
 */
package com.m.buyfujin.entity;

import java.util.List;

/**
 * A district with its communities.
 */
public class M_DXXX {

	public int getiD() {
		return iD;
	}

	public void setiD(int iD) {
		this.iD = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<M_SQXX> getsQJH() {
		return sQJH;
	}

	public void setsQJH(List<M_SQXX> sQJH) {
		this.sQJH = sQJH;
	}

	public int iD;
	public String name;
	public List<M_SQXX> sQJH;
}
