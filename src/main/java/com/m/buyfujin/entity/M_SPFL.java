/*
 * A product category that nests: ejlb holds child categories of the same type, each with an id, a
 * name and an icon address, so the tree can be walked recursively. A leaf whose list was never set
 * has a null ejlb.
 */
package com.m.buyfujin.entity;

import java.util.List;

/**
 * A product category; ejlb holds its sub-categories.
 */
public class M_SPFL {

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

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public List<M_SPFL> getEjlb() {
		return ejlb;
	}

	public void setEjlb(List<M_SPFL> ejlb) {
		this.ejlb = ejlb;
	}

	public int id;
	public String name;
	public String icon_url;
	public List<M_SPFL> ejlb;
}
