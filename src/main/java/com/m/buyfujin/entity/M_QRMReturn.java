/*
 * Result wrapper whose jsonObj is a plain String, with State and ErrDes. Its setters use parameter
 * names identical to the fields.
 */
package com.m.buyfujin.entity;

public class M_QRMReturn {

	public String jsonObj;
	public boolean State;
	public String ErrDes;
	public String getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(String jsonObj) {
		this.jsonObj = jsonObj;
	}
	public boolean getState() {
		return State;
	}
	/**
	 * The parameter shadows the field, so this.State is required. Without it, the assignment would
	 * change only the parameter and leave the field false.
	 */
	public void setState(boolean State) {
		this.State = State;
	}
	public String getErrDes() {
		return ErrDes;
	}
	public void setErrDes(String ErrDes) {
		this.ErrDes = ErrDes;
	}

}
