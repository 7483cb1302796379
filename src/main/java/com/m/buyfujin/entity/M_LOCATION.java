/*
 * Holds three int identifiers, id, SQID and DQID, alongside the strings XQM, SQMC and DQMC. Unlike
 * several sibling records it is not Serializable.
 */
package com.m.buyfujin.entity;

public class M_LOCATION {

	/**
	 * The only lowercase field, so its accessors are getId and setId, while the others keep their
	 * uppercase names.
	 */
	public int id;
	public String XQM;
	public int SQID;
	public String SQMC;
	public int DQID;
	public String DQMC;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getXQM() {
		return XQM;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the plain
	 * assignment writes the field XQM.
	 */
	public void setXQM(String xQM) {
		XQM = xQM;
	}

	public int getSQID() {
		return SQID;
	}

	public void setSQID(int sQID) {
		SQID = sQID;
	}

	public String getSQMC() {
		return SQMC;
	}

	public void setSQMC(String sQMC) {
		SQMC = sQMC;
	}

	public int getDQID() {
		return DQID;
	}

	public void setDQID(int dQID) {
		DQID = dQID;
	}

	public String getDQMC() {
		return DQMC;
	}

	public void setDQMC(String dQMC) {
		DQMC = dQMC;
	}
}
