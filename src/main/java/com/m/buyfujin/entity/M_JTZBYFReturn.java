/*
 * Result wrapper with an M_JTZBYFJ payload, so the M_JTZBYF list is reached through jsonObj and
 * then jtzbyf. A State flag and ErrDes text sit alongside.
 */
package com.m.buyfujin.entity;

public class M_JTZBYFReturn {
	public M_JTZBYFJ jsonObj;
	public boolean State;
	public M_JTZBYFJ getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(M_JTZBYFJ jsonObj) {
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
