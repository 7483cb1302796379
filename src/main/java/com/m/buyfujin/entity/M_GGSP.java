/*
 * Serializable record with an int id and class_id, an int show_type, several string fields, and a
 * list of M_SPTB entries in spzgj. It has no logic. Every field is public and also has a getter
 * and setter, most of them declared above the field block.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

public class M_GGSP implements Serializable{

	/**
	 * Fixed serialization version. Changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public String getGgtp() {
		return ggtp;
	}

	/**
	 * The parameter name differs from the field, so the assignment writes ggtp without a this
	 * qualifier. setGgurl and setShow_type follow the same pattern.
	 */
	public void setGgtp(String gGTP) {
		ggtp = gGTP;
	}

	public String getGgurl() {
		return ggurl;
	}

	public void setGgurl(String gGURL) {
		ggurl = gGURL;
	}

	public String getGtin() {
		return gtin;
	}

	public void setGtin(String gtin) {
		this.gtin = gtin;
	}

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

	public String getSptp() {
		return sptp;
	}

	public void setSptp(String sptp) {
		this.sptp = sptp;
	}

	public String getSpjj() {
		return spjj;
	}

	public void setSpjj(String spjj) {
		this.spjj = spjj;
	}

	public String getLsj() {
		return lsj;
	}

	public void setLsj(String lsj) {
		this.lsj = lsj;
	}

	public String getZkj() {
		return zkj;
	}

	public void setZkj(String zkj) {
		this.zkj = zkj;
	}

	public List<M_SPTB> getSpzgj() {
		return spzgj;
	}

	public void setSpzgj(List<M_SPTB> spzgj) {
		this.spzgj = spzgj;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String ggtp;
	public String ggurl;
	public String gtin;
	/**
	 * The id is an int here while shop_id is a String, so comparing the two needs a conversion.
	 */
	public int id;
	public String name;
	public String sptp;
	public String spjj;
	public String lsj;
	public String zkj;
	public int class_id;
	public String shop_id;
	public String jj_url;
	public String getJj_url() {
		return jj_url;
	}

	public void setJj_url(String jj_url) {
		this.jj_url = jj_url;
	}

	public int getShow_type() {
		return show_type;
	}

	public void setShow_type(int showType) {
		show_type = showType;
	}

	/**
	 * As a primitive int, it defaults to 0 when nothing sets it.
	 */
	public int show_type;

	/**
	 * M_SPTB is Serializable, so a filled list can be written with the parent, provided the List
	 * implementation itself is serializable.
	 */
	public List<M_SPTB> spzgj;
}
