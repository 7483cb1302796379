package com.m.buyfujin.entity;

import java.util.List;

/**
 * A product of a shop; spzgj holds its icons.
 */
public class M_SP {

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

	public String getSpjj() {
		return spjj;
	}

	public void setSpjj(String spjj) {
		this.spjj = spjj;
	}

	public String getSptp() {
		return sptp;
	}

	public void setSptp(String sptp) {
		this.sptp = sptp;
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

	public String getGtin() {
		return gtin;
	}

	public void setGtin(String gtin) {
		this.gtin = gtin;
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

	public List<M_SPTB> getSpzgj() {
		return spzgj;
	}

	public void setSpzgj(List<M_SPTB> spzgj) {
		this.spzgj = spzgj;
	}

	public int id;
	public String name;
	public String spjj;
	public String sptp;
	public String lsj;
	public String zkj;
	public String gtin;
	public int class_id;
	public String shop_id;
	public List<M_SPTB> spzgj;
}
