/*
 * Mutable holder pairing a string en_month with an int icons value, each reachable directly or
 * through its getter and setter.
 */
package com.m.buyfujin.entity;

public class FamilyboolmonthEntity {
public String en_month;
public int icons;
public String getEn_month() {
	return en_month;
}
public void setEn_month(String en_month) {
	this.en_month = en_month;
}
public int getIcons() {
	return icons;
}
public void setIcons(int icons) {
	this.icons = icons;
}
}
