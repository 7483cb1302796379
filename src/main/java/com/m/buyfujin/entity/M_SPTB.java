/*
 * Serializable record with int id and type fields and four string fields, each with a getter and
 * setter declared above the field block.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_SPTB implements Serializable{

	/**
	 * Fixed version id. Changing it makes instances serialized under the old value fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getLjdz() {
		return ljdz;
	}

	public void setLjdz(String ljdz) {
		this.ljdz = ljdz;
	}

	public String getJx() {
		return jx;
	}

	public void setJx(String jx) {
		this.jx = jx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHdmc() {
		return hdmc;
	}

	public void setHdmc(String hdmc) {
		this.hdmc = hdmc;
	}

	/**
	 * A primitive int that defaults to 0 when unset.
	 */
	public int id;
	public String img_url;
	public String ljdz;
	public String jx;
	/**
	 * Also a primitive int, so an unset type reads 0 and cannot be told apart from an explicit 0.
	 */
	public int type;
	public String hdmc;
}
