/*
 * A whole cart as exchanged with the service: its lines in gwcsp, the shop id, the delivery
 * address text shdz and the remark bz. In the tests shop_id takes the same form as a line's
 * bld_id, such as "1" or "m1,2", and a placed order carries the address and remark chosen at
 * checkout.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A cart: its lines, the shop, the delivery address and the remark.
 */
public class M_GWCSPJ implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<M_DDMX> getGwcsp() {
		return gwcsp;
	}

	public void setGwcsp(List<M_DDMX> gwcsp) {
		this.gwcsp = gwcsp;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShdz() {
		return shdz;
	}

	public void setShdz(String shdz) {
		this.shdz = shdz;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public List<M_DDMX> gwcsp;
	public String shop_id;
	public String shdz;
	public String bz;
}
