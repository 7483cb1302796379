/*
 * Result wrapper with an M_JTZBDDJ payload, so reaching the M_JTZBDD list takes two steps:
 * jsonObj, then its jtzbdd list. State and ErrDes sit alongside.
 */
package com.m.buyfujin.entity;

public class M_JTZBDDJReturn {
	public M_JTZBDDJ jsonObj;
	public boolean State;
	
	public M_JTZBDDJ getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(M_JTZBDDJ jsonObj) {
		this.jsonObj = jsonObj;
	}

	public boolean isState() {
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

	public String ErrDes;
}
