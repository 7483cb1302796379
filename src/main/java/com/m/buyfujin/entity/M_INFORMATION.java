/*
 * Serializable result wrapper whose jsonObj is a plain boolean rather than an object, paired with
 * the State flag and ErrDes text.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_INFORMATION implements Serializable{

	private static final long serialVersionUID = 1L;

	public boolean getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(boolean jsonObj) {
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

	/**
	 * A primitive boolean, so it reads false whenever nothing assigns it. An unset value cannot be
	 * told apart from an explicit false.
	 */
	public boolean jsonObj;
	public boolean State;
	public String ErrDes;
}
