/*
 * Result wrapper whose jsonObj payload is a list of M_LB records, with a State flag and ErrDes
 * text, all public fields with matching accessors.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_SYBLDReturn {
	public List<M_LB> jsonObj;
	public boolean State;
	public List<M_LB> getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(List<M_LB> jsonObj) {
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
