/*
 * Serializable base type that every DAO query returns and that each row class extends.
 */
package com.m.buyfujin.dao;

import java.io.Serializable;

public class DataItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
