/*
 * Holds one list of M_SP entries in splb, exposed both as a public field and through its getter
 * and setter.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_SPJ {

	public List<M_SP> splb;

	public List<M_SP> getSplb() {
		return splb;
	}

	public void setSplb(List<M_SP> splb) {
		this.splb = splb;
	}
}
