/*
 * Serializable holder of a private list of M_SHDZ entries and a private int is_mr, both reachable
 * only through getters and setters.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

public class M_SHDZJ implements Serializable{
	public List<M_SHDZ> getShdz() {
		return shdz;
	}

	public void setShdz(List<M_SHDZ> shdz) {
		this.shdz = shdz;
	}

	public int getIs_mr() {
		return is_mr;
	}

	public void setIs_mr(int is_mr) {
		this.is_mr = is_mr;
	}

	/**
	 * Explicit version id. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -4322617425050040250L;

	private List<M_SHDZ> shdz;

	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int is_mr;
}
