/*
 * A registered user as the service returns it: the phone number, the points balance jf and the
 * registration time, all kept as strings as the reply gives them, for example jf "0".
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

/**
 * A registered user: phone, points and register date.
 */
public class M_YHXX implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String phone_num;
	public String jf;
	public String register_time;
}
