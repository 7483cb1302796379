/*
 * Serializable record with string fields, an int pj, and a list of M_TB entries in zgj. The class
 * has no logic. Every field is public and also exposed through a getter and setter declared above
 * the field block.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

public class M_LB implements Serializable {

	/**
	 * Fixed version id. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String getBldzt() {
		return bldzt;
	}

	public void setBldzt(String bldzt) {
		this.bldzt = bldzt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPj() {
		return pj;
	}

	public void setPj(int pj) {
		this.pj = pj;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getYjsj() {
		return yjsj;
	}

	public void setYjsj(String yjsj) {
		this.yjsj = yjsj;
	}

	public String getShsj() {
		return shsj;
	}

	public void setShsj(String shsj) {
		this.shsj = shsj;
	}

	public String getQsje() {
		return qsje;
	}

	public void setQsje(String qsje) {
		this.qsje = qsje;
	}

	public String getSptp() {
		return sptp;
	}

	public void setSptp(String sptp) {
		this.sptp = sptp;
	}

	public List<M_TB> getZgj() {
		return zgj;
	}

	public void setZgj(List<M_TB> zgj) {
		this.zgj = zgj;
	}

	public String bldzt;
	public String id;
	public String name;
	/**
	 * The only numeric field, and it defaults to 0 when unset, so 0 cannot be told apart from a
	 * missing value.
	 */
	public int pj;
	public String dz;
	public String yjsj;
	public String shsj;
	/**
	 * Held as text, so comparisons against a numeric total need parsing first.
	 */
	public String qsje;
	public String sptp;
	/**
	 * Serializing an M_LB with a filled list needs both M_TB and the List implementation to be
	 * serializable, or writeObject throws NotSerializableException.
	 */
	public List<M_TB> zgj;
}
