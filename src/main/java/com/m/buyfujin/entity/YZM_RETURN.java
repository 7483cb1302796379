/*
 * Serializable State/ErrDes result envelope whose jsonObj is a bare String rather than a typed
 * object, so callers must interpret that text themselves; the flag is read with getState.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class YZM_RETURN implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean State;
	public String ErrDes;
	public String jsonObj;
	public String getJsonObj() {
		return jsonObj;
	}
	public void setJsonObj(String jsonObj) {
		this.jsonObj = jsonObj;
	}
	public boolean getState() {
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
}
