/*
 * Serializable result wrapper extending DataItem, holding jsonObj of type M_GWCSPJ, State and
 * ErrDes only as public fields, with no accessors.
 */
package com.m.buyfujin.entity;

import com.m.buyfujin.dao.DataItem;

import java.io.Serializable;

public class M_GWCReturn extends DataItem implements Serializable{

	private static final long serialVersionUID = 1L;

	public M_GWCSPJ jsonObj;
	public boolean State;
	public String ErrDes;

}
