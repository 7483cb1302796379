/*
 * Holds one list of M_JTZBYF entries in jtzbyf, exposed as a public field and through accessors.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_JTZBYFJ {
	public List<M_JTZBYF> getJtzbyf() {
		return jtzbyf;
	}

	public void setJtzbyf(List<M_JTZBYF> jtzbyf) {
		this.jtzbyf = jtzbyf;
	}

	public List<M_JTZBYF> jtzbyf;
}
