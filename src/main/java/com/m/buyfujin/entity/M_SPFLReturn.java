/*
 * Result wrapper whose jsonObj payload is a list of M_SPFL objects, with a State flag and ErrDes
 * text, all public fields with accessors.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_SPFLReturn {
	public List<M_SPFL> jsonObj;
	public boolean State;
	public List<M_SPFL> getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(List<M_SPFL> jsonObj) {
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
