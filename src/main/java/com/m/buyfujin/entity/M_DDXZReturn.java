/*
 * Result wrapper whose jsonObj payload is one M_QYXX, with a State flag and ErrDes text, all
 * public and mirrored by getters and setters.
 */
package com.m.buyfujin.entity;

public class M_DDXZReturn {
	public M_QYXX jsonObj;
	public boolean State;
	public M_QYXX getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(M_QYXX jsonObj) {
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
