/*
 * Result wrapper whose jsonObj payload is one M_DDXX, with a State flag and ErrDes text, all
 * public and mirrored by accessors.
 */
package com.m.buyfujin.entity;

public class M_QDReturn {
	public M_DDXX jsonObj;
	public boolean State;
	public M_DDXX getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(M_DDXX jsonObj) {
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
