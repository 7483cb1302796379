/*
 * Result wrapper whose jsonObj payload is a list of strings, with a State flag and ErrDes text,
 * all public fields that also have accessors.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class KeyReturn {
	public List<String> jsonObj;
	public boolean State;
	public List<String> getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(List<String> jsonObj) {
		this.jsonObj = jsonObj;
	}
	public boolean isState() {
		return State;
	}
	/**
	 * The parameter is lowercase, so the plain assignment reaches the capitalized field State
	 * without needing a this qualifier.
	 */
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
