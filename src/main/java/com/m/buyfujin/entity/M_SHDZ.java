/*
 * A delivery address as the service lists it for a phone number: an id, the recipient's name and
 * phone, the address text and the integer estate number xqbh, for example 111 in the tests. Each
 * field is a public field with a matching getter and setter.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

/**
 * A delivery address; xqbh is the estate id.
 */
public class M_SHDZ implements Serializable {

	private static final long serialVersionUID = 1L;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getXqbh() {
		return xqbh;
	}

	public void setXqbh(int xqbh) {
		this.xqbh = xqbh;
	}

	public int id;
	public String name;
	public String phone;
	public String address;
	public int xqbh;
}
