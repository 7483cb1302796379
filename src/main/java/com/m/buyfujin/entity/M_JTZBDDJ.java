/*
 * Holds one list of M_JTZBDD entries in jtzbdd, exposed both as a public field and through
 * accessors.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_JTZBDDJ {
	public List<M_JTZBDD> jtzbdd;

	public List<M_JTZBDD> getJtzbdd() {
		return jtzbdd;
	}

	public void setJtzbdd(List<M_JTZBDD> jtzbdd) {
		this.jtzbdd = jtzbdd;
	}
	
}
