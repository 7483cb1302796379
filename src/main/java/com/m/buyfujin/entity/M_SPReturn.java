/*
 * Serializable result wrapper holding an M_GWCTJ in jsonObj, whose tjsp list carries the M_GWSP
 * entries. Unlike the boolean flag in the other wrappers, State here is a String.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_SPReturn implements Serializable{

	/**
	 * Fixed version id. Changing it breaks loading of instances stored under the old value.
	 */
	private static final long serialVersionUID = 1L;

	public M_GWCTJ getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(M_GWCTJ jsonObj) {
		this.jsonObj = jsonObj;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getErrDes() {
		return ErrDes;
	}

	public void setErrDes(String errDes) {
		ErrDes = errDes;
	}

	public M_GWCTJ jsonObj;
	/**
	 * As a String, the flag can be null or any text, so callers must compare its contents rather
	 * than test it as true or false.
	 */
	public String State;
	public String ErrDes;
}
