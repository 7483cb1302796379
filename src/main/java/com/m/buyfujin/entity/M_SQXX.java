/*
 * One community of the region tree, sitting between a district and the estates in xQJH; in the
 * tests the address form's picker walks these three levels.
 */
package com.m.buyfujin.entity;

import java.util.List;

/**
 * A community with its estates.
 */
public class M_SQXX {

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<M_XQXX> getxQJH() {
		return xQJH;
	}

	public void setxQJH(List<M_XQXX> xQJH) {
		this.xQJH = xQJH;
	}

	public int id;
	public String name;
	public List<M_XQXX> xQJH;
}
