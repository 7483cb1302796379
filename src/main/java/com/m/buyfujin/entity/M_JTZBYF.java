/*
 * Mutable holder with an int id and four string fields, yf, all_price, all_count and img_url, each
 * with a getter and setter.
 */
package com.m.buyfujin.entity;

public class M_JTZBYF {
	public int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getYf() {
		return yf;
	}
	public void setYf(String yf) {
		this.yf = yf;
	}
	public String getAll_price() {
		return all_price;
	}
	public void setAll_price(String all_price) {
		this.all_price = all_price;
	}
	public String getAll_count() {
		return all_count;
	}
	public void setAll_count(String all_count) {
		this.all_count = all_count;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String yf;
	public String all_price;
	/**
	 * A count kept as a String rather than an int, so it must be parsed before any arithmetic, and
	 * non-numeric text fails that parse.
	 */
	public String all_count;
	public String img_url;
}
