/*
 * Serializable record made entirely of String fields, including id and order_all_price, each with
 * a getter and setter. No numeric type is used, so any arithmetic or ordering on these values
 * needs a conversion first.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_JTZBDD implements Serializable{

	/**
	 * Fixed version id. Changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_all_price() {
		return order_all_price;
	}

	public void setOrder_all_price(String order_all_price) {
		this.order_all_price = order_all_price;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getPaynum() {
		return paynum;
	}

	public void setPaynum(String paynum) {
		this.paynum = paynum;
	}

	public String getSendaddress() {
		return sendaddress;
	}

	public void setSendaddress(String sendaddress) {
		this.sendaddress = sendaddress;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getShop_tel() {
		return shop_tel;
	}

	public void setShop_tel(String shop_tel) {
		this.shop_tel = shop_tel;
	}

	/**
	 * The id is a String here, unlike the int id in M_JTZBYF, so matching the two needs a
	 * conversion.
	 */
	public String id;
	/**
	 * Held as text. Summing needs parsing, and plain string comparison orders "10" before "9"
	 * because it compares the first characters.
	 */
	public String order_all_price;
	public String shop_name;
	/**
	 * Stored as raw text with no date type, so sorting relies on the string's own format.
	 */
	public String pay_time;
	public String paynum;
	public String sendaddress;
	public String note;
	public String shop_tel;
}
