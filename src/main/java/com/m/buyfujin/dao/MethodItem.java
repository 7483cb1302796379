/*
 * Holder for one m_dian row: method_name and type_num form the lookup pair, and json_string and
 * has travel with them. HasDao fills it by column position and does not keep m_id.
 */
package com.m.buyfujin.dao;

public class MethodItem extends DataItem {

	private static final long serialVersionUID = 1L;
	private String method_name;
	private String type_num;
	private String json_string;
	private String has;
	public String getMethod_name() {
		return method_name;
	}
	public void setMethod_name(String method_name) {
		this.method_name = method_name;
	}
	public String getType_num() {
		return type_num;
	}
	public void setType_num(String type_num) {
		this.type_num = type_num;
	}
	public String getJson_string() {
		return json_string;
	}
	public void setJson_string(String json_string) {
		this.json_string = json_string;
	}
	public String getHas() {
		return has;
	}
	public void setHas(String has) {
		this.has = has;
	}
}
