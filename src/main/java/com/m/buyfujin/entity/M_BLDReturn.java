/*
 * Result wrapper whose jsonObj payload is one M_SPJ, with a State flag and ErrDes text, all public
 * fields mirrored by getters and setters.
 */
package com.m.buyfujin.entity;

public class M_BLDReturn {

	public M_SPJ jsonObj;
	public boolean State;
	public M_SPJ getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(M_SPJ jsonObj) {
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
