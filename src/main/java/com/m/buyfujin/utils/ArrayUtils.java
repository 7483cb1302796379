/*
 * Parses a JSON array of strings into a String array with fastjson; an empty string gives null
 * rather than an empty array, and a null argument throws NullPointerException.
 */
package com.m.buyfujin.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ArrayUtils {

	public static String[] arrayUtil(String json) {
		String[] values;
		if (json.equals("")) {
			values = null;			
		} else {
			List<String> value_list = JSON.parseArray(json, String.class);
			values = new String[value_list.size()];
			for (int i = 0; i < value_list.size(); i++) {
				values[i] = value_list
						.get(i);
			}			
		}
		
		return values;			
	}

}
