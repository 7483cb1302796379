/*
 * One cart line: a product with its name, picture address, prices as decimal strings, quantity and
 * the store it belongs to. The local cart saves it as its JSON text, and the tests give the
 * service's cart and order lines the same field names, so one shape serves both.
 */
package com.m.buyfujin.entity;

import com.m.buyfujin.dao.DataItem;

/**
 * One cart line; GwcDao stores it as JSON, and lists of it travel in intents.
 */
public class M_DDMX extends DataItem {

	private static final long serialVersionUID = 1L;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGood_url() {
		return good_url;
	}

	public void setGood_url(String good_url) {
		this.good_url = good_url;
	}

	public String getSpzj() {
		return spzj;
	}

	public void setSpzj(String spzj) {
		this.spzj = spzj;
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

	public String getCjj() {
		return cjj;
	}

	public void setCjj(String cjj) {
		this.cjj = cjj;
	}

	public String getDdjj() {
		return ddjj;
	}

	public void setDdjj(String ddjj) {
		this.ddjj = ddjj;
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

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getBld_id() {
		return bld_id;
	}

	public void setBld_id(String bld_id) {
		this.bld_id = bld_id;
	}

	public String getBld_name() {
		return bld_name;
	}

	public void setBld_name(String bld_name) {
		this.bld_name = bld_name;
	}

	public String getBld_address() {
		return bld_address;
	}

	public void setBld_address(String bld_address) {
		this.bld_address = bld_address;
	}

	public int id;
	/**
	 * Quantity on the line; in the cart tests, the minus button at 1 deletes the line instead of
	 * taking it to 0.
	 */
	public int count;
	public String good_id;
	public String good_name;
	public String good_url;
	public String spzj;
	/**
	 * List price as a decimal string, such as "3"; the tests charge it whenever zkj is "0", "0.00"
	 * or empty.
	 */
	public String lsj;
	/**
	 * Discount price as a decimal string. In the tests a value above zero is charged instead of
	 * lsj and keeps its digits as given, so a line of count 1 at "10.5" adds 10.5 and "20.00"
	 * shows as 20.00.
	 */
	public String zkj;
	public String cjj;
	public String ddjj;
	public String gtin;
	public int class_id;
	public String class_name;
	/**
	 * Store of the line: "1", or a combined id such as "m1,2", in the tests.
	 */
	public String bld_id;
	public String bld_name;
	public String bld_address;
}
