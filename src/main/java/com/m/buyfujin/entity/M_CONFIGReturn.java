package com.m.buyfujin.entity;

import java.util.List;

/**
 * Result wrapper holding a list of M_CONFIG objects in jsonObj, with a State flag and ErrDes text.
 * The last two fields are declared below their accessors, which Java allows.
 */
public class M_CONFIGReturn {

	public List<M_CONFIG> jsonObj;

	public List<M_CONFIG> getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(List<M_CONFIG> jsonObj) {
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

	public boolean State;
	public String ErrDes;
}
