package com.m.buyfujin.entity;

/**
 * A recommended product on the cart screen: a product like any other.
 */
public class M_GWSP extends M_SP {

	private static final long serialVersionUID = 1L;
}
