/*
 * Decides whether the locally cached response for a service method is still current. It looks up
 * the cached row by classClass + tableClass and the JSON of values, then asks the server for a
 * hash through M_HELPER.wcfExec using methodClass. It returns true only when a row exists and its
 * stored hash equals the fresh one. Otherwise it returns false and leaves the fresh hash in the
 * static has field, which the caller must read right after this call and before another isUpdate
 * call replaces it.
 */
package com.m.buyfujin.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;

public class HasUtils {
	
	/**
	 * Last hash fetched on a false result; it is not cleared when isUpdate returns true, so it may
	 * hold a value from an earlier call.
	 */
	public static String has;
	
	public static boolean isUpdate(Context context,String classClass,String methodClass,String tableClass,String[] values) {

		String[] value = values;
		boolean isUpdate = true;
		
		// A null values array throws here; only empty and non-empty arrays are handled.
		if (value.length != 0) {
			String jso = JSON.toJSONString(value);
			System.out.println("value not null");
			/** 如果数据库中 有对应的 缓存 则 比较特征码 */
			if (MfujinApplication.getInstance().getHHDao()
					.getJson(classClass + tableClass, jso) != null) {
				System.out.println("db not null");
				String has_values = M_HELPER.getInstance(context)
						.wcfExec(classClass, methodClass, value);				
				// A null hash from a failed server call never matches, so the cache is treated as
				// stale and has becomes null.
				if (has_values != null && has_values.equals(MfujinApplication.getInstance()
								.getHHDao()
								.getJson(classClass + tableClass, jso).getHas())) {
					System.out.println("数据库值一样");					
				} else {
					has = has_values;
					isUpdate=false;
					System.out.println("数据库不一样");
				}				
			} else {
				System.out.println("db null");
				has = M_HELPER.getInstance(context).wcfExec(classClass, methodClass, value);				
				isUpdate=false;
			}
		}

		/** value 为空时 */
		else {
			// With no parameters the lookup key's second part is null, the same key GetData and
			// InsertUtils use for parameterless calls.
			String jso = null;
			System.out.println("value null");
			/** 如果数据库中 有对应的 缓存 则 比较特征码 */
			if (MfujinApplication.getInstance().getHHDao()
					.getJson(classClass + tableClass, jso) != null) {
				System.out.println("db not null");
				String[] values_has = new String[0];
				String has_values = M_HELPER.getInstance(context)
						.wcfExec(classClass, methodClass, values_has);
				System.out.println(has_values);
				if (has_values != null && has_values.equals(MfujinApplication.getInstance().getHHDao()
								.getJson(classClass + tableClass, jso).getHas())) {
					System.out.println("数据库值一样");
				} else {
					has = has_values;
					isUpdate=false;
					System.out.println("数据库不一样");
				}

			}
			/** 没找到 需要更新 */
			else {
				System.out.println("db null");

				String[] values_has = new String[0];
				has = M_HELPER.getInstance(context)
						.wcfExec(classClass, methodClass, values_has);
				System.out.println(has);
				isUpdate=false;
			}

		}
		
		return isUpdate;
				
	}
	
}
