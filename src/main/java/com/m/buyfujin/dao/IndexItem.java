/*
 * Holds one stored search keyword as an id and its text, reachable both as public fields and
 * through the accessors.
 */
package com.m.buyfujin.dao;

/**
 * Row of m_index: a search keyword.
 */
public class IndexItem extends DataItem {

	private static final long serialVersionUID = 1L;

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

	public int id;
	public String name;
}
