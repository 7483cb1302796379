/*
 * Mutable data holder with no logic: several string fields, a list of M_DDMX entries in gwcsp, and
 * two private phone strings. Values are read and written either through the public fields or
 * through the accessor pairs.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_DDXX {

	/**
	 * Private, unlike most fields here, so code outside the class can only reach it through
	 * getLoginphone and setLoginphone.
	 */
	private String loginphone;
	public String shop_id;
	public String sHDZ;
	public String bZ;
	public String bphone;
	public String pay;
	public String shr;
	public String paystate;
	/**
	 * Starts as null until setGwcsp or a direct assignment fills it, so callers iterating it must
	 * handle the unset case.
	 */
	public List<M_DDMX> gwcsp;
	public String has;
	/**
	 * Private like loginphone, so it is only reachable through getXphone and setXphone.
	 */
	private String xphone;

	public String getXphone() {
		return xphone;
	}

	public void setXphone(String xphone) {
		this.xphone = xphone;
	}

	public String getLoginphone() {
		return loginphone;
	}

	public void setLoginphone(String loginphone) {
		this.loginphone = loginphone;
	}

	public String getHas() {
		return has;
	}

	public void setHas(String has) {
		this.has = has;
	}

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

	/**
	 * The accessor keeps the field's lowercase first letter after get, so sHDZ and bZ do not
	 * follow the usual capitalized getter pattern of the other fields.
	 */
	public String getsHDZ() {
		return sHDZ;
	}

	public void setsHDZ(String sHDZ) {
		this.sHDZ = sHDZ;
	}

	public String getbZ() {
		return bZ;
	}

	public void setbZ(String bZ) {
		this.bZ = bZ;
	}

	public String getBphone() {
		return bphone;
	}

	public void setBphone(String bphone) {
		this.bphone = bphone;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getPaystate() {
		return paystate;
	}

	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}

	public String getShr() {
		return shr;
	}

	public void setShr(String shr) {
		this.shr = shr;
	}

}
