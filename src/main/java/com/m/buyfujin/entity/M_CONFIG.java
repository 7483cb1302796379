/*
 * One name/value pair of the service's configuration; UpdateManager looks up an entry by its exact
 * name to find the download address.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

/**
 * One configuration entry of the service.
 */
public class M_CONFIG implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String name;
	public String value;
}
