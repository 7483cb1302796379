/*
 * An estate, the leaf of the region tree. Its longitude and latitude are kept as strings in LNG
 * and LAT, so they must be parsed before any distance arithmetic.
 */
package com.m.buyfujin.entity;

/**
 * An estate and its position.
 */
public class M_XQXX {

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLNG() {
		return LNG;
	}

	public void setLNG(String LNG) {
		this.LNG = LNG;
	}

	public String getLAT() {
		return LAT;
	}

	public void setLAT(String LAT) {
		this.LAT = LAT;
	}

	public int id;
	public String name;
	public String LNG;
	public String LAT;
}
