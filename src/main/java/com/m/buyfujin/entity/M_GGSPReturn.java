/*
 * Serializable result wrapper holding one M_GGSP in jsonObj, with a State flag and ErrDes text.
 * Its boolean getter uses the get prefix rather than is.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_GGSPReturn implements Serializable{

	/**
	 * Fixed version id. Changing it breaks deserialization of instances stored under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	public M_GGSP getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(M_GGSP jsonObj) {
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

	public M_GGSP jsonObj;
	public boolean State;
	public String ErrDes;
}
