package com.m.buyfujin.entity;

/**
 * A product of a shop: the same fields as an advertised product.
 */
public class M_SP extends M_GGSP {

	private static final long serialVersionUID = 1L;
}
