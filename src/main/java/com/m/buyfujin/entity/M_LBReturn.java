/*
 * Serializable result wrapper holding one M_LB in jsonObj, with a State flag and ErrDes text. Its
 * boolean getter is named getState instead of isState.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_LBReturn implements Serializable {

	/**
	 * Fixed version id. Changing it breaks loading of instances serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;

	public M_LB getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(M_LB jsonObj) {
		this.jsonObj = jsonObj;
	}

	public boolean getState() {
		return State;
	}

	public void setState(boolean state) {
		State = state;
	}

	public String getErrDes() {
		return ErrDes;
	}

	public void setErrDes(String errDes) {
		ErrDes = errDes;
	}

	public M_LB jsonObj;
	public boolean State;
	public String ErrDes;
}
