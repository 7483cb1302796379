/*
 * Saves a server response in the cache table under the key className + MothedName plus the JSON of
 * values. It updates the existing row when getJson finds one and inserts a new row otherwise. The
 * hash passed in is stored with it, so a later HasUtils.isUpdate can compare against it.
 */
package com.m.buyfujin.utils;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.dao.MethodItem;

public class InsertUtils {
	
	public static void arrayUtil(String[] values,String className,String MothedName,String json,String has) {
		

		// One item is filled and then used for either the update or the insert.
		MethodItem item_dd = new MethodItem();
		/** value 不为空时 */
		if (values.length != 0) {		
			System.out.println("value not null");
			// This JSON text is both the stored type_num and the second lookup key, so each
			// distinct parameter set gets its own row.
			String jso = JSON.toJSONString(values);
			item_dd.setMethod_name(className + MothedName);
			item_dd.setType_num(jso);
			item_dd.setHas(has);
			item_dd.setJson_string(json);

			/** 如果数据库中 有对应的 字段 则 修改 否则 添加 */
			if (MfujinApplication.getInstance().getHHDao()
					.getJson(className + MothedName, jso) != null) {
				System.out.println("update");
				MfujinApplication.getInstance().getHHDao().updateSub(item_dd);
			}
			/** 没找到 添加 */
			else {
				System.out.println("insert");
				MfujinApplication.getInstance().getHHDao().insert(item_dd);
			}
		}

		/** value 为空时 */
		else {
			System.out.println("value null");
			item_dd.setMethod_name(className + MothedName);
			// The stored type_num is the empty string, while the lookup at the next step passes
			// null.
			item_dd.setType_num("");
			item_dd.setHas(has);
			item_dd.setJson_string(json);
			String jso = null;

			/** 如果数据库中 有对应的 字段 则 修改 否则 添加 */
			if (MfujinApplication.getInstance().getHHDao()
					.getJson(className + MothedName, jso) != null) {
				System.out.println("update");
				MfujinApplication.getInstance().getHHDao().updateSub(item_dd);
			}
			/** 没找到 添加 */
			else {
				System.out.println("insert");
				MfujinApplication.getInstance().getHHDao().insert(item_dd);
			}
		}

		
	}
	
}
