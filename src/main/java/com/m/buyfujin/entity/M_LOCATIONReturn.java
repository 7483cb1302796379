/*
 * Result wrapper whose jsonObj is a plain String rather than a typed object, with a State flag and
 * ErrDes text.
 */
package com.m.buyfujin.entity;

public class M_LOCATIONReturn {
	public String jsonObj;
	public boolean State;
	public String getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(String jsonObj) {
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
