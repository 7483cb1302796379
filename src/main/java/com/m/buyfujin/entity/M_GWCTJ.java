/*
 * Serializable wrapper around one private list of M_GWSP entries in tjsp, reachable only through
 * its getter and setter.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

public class M_GWCTJ implements Serializable{

	private static final long serialVersionUID = 1L;

	public List<M_GWSP> getTjsp() {
		return tjsp;
	}

	public void setTjsp(List<M_GWSP> tjsp) {
		this.tjsp = tjsp;
	}

	private List<M_GWSP> tjsp;
}
