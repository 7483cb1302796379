/*
 * Sends calls to a .NET SOAP 1.1 service with ksoap2 and returns the first property of each reply
 * as a string. GetData maps a numeric request code to a service class, a method and "name=value"
 * parameter strings. Codes that also name a hash method go through HasUtils, which chooses between
 * the cached JSON and a fresh server call. A fresh reply is then stored through InsertUtils. The
 * SOAP object, envelope and transport are static fields, and each call replaces them.
 */
package com.m.buyfujin.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class M_HELPER {

	/**
	 * Created on the first getInstance call; the Context given to that call is the one kept.
	 */
	private static M_HELPER instance = null;

	private String namespace = "";

	private String serviceUrl = "";

	/**
	 * The endpoint URL is serviceUrl + className + wcflostname, and the SOAP action is namespace +
	 * "I" + className + "/" + method; for example "M_S_BLD" and "GetListBLD" give the action
	 * namespace + "IM_S_BLD/GetListBLD".
	 */
	private String wcflostname = "";

	// 创建 SoapObject对象
	private static SoapObject soapObject;

	// SoapSerializationEnvelope
	private static SoapSerializationEnvelope envelope;

	// 根据 wsdl 路径获得 HttpTransportSE对象
	private static HttpTransportSE trans;

	/**
	 * Also handed to HasUtils, which uses it to reach this same instance.
	 */
	private Context context;

	public M_HELPER(Context context) {
		this.context = context;
		namespace = context.getResources().getString(R.string.namespace);
		serviceUrl = context.getResources().getString(R.string.wcf_url);
		wcflostname = context.getResources().getString(R.string.wcf_lostname);
	}

	public static M_HELPER getInstance(Context context) {
		if (null == instance) {
			instance = new M_HELPER(context);
		}
		return instance;
	}

	/**
	 * 获取系统参数表配置项数据
	 * 
	 * @param singleName
	 * @return
	 */
	public String GetConfigure(int singleName) {
		// className stays empty, so the URL is just serviceUrl + wcflostname; any code other than
		// 1 leaves the method name empty as well.
		String className = "";
		String methodName = "";
		String[] values = {};
		switch (singleName) {
		// 1：福金当前使用的特征码
		case 1:
			methodName = "Getggsp";
			break;		
		default:
			break;
		}
		String json = wcfExec(className, methodName, values);

		return json;
	}

	/**
	 * 只带一个name 的 命名方式 获取数据返回json
	 * 
	 * @param bh
	 * @param params
	 * @return
	 */
	public String GetData(int bh, String[] params) {
		String className = "";
		String MethodName = "";
		// An empty HasName means the call bypasses the cache; a code with no matching case leaves
		// all three names empty and values empty.
		String HasName = "";
		String[] values = {};
		switch (bh) {

		// 0.根据登陆用户的当前订单列表获取
		case 0:
			MethodName = "GetListMSPByGwc";
			className = "M_S_BLD";
			// Five slots are filled, so params needs at least five entries or an
			// ArrayIndexOutOfBoundsException is thrown.
			values = new String[params.length];
			// xqId 社区id
			values[0] = "xqid=" + params[0];
			// bjId 二级菜单闭襟id
			values[1] = "ClassID=" + params[1];
			// 开始的位置
			values[2] = "start=" + params[2];
			// 加载条数
			values[3] = "length=" + params[3];
			// gwcJson 为空时传递一对引号
			if (params[4].isEmpty()) {
				// An empty value would break wcfExec's split: "gwcJson=".split("=") gives only
				// ["gwcJson"], and ss[1] then throws. The two quote characters avoid that, and
				// this also writes back into the caller's array.
				params[4] = "\"\"";
			}
			values[4] = "gwcJson=" + params[4];
			break;
		// 1.根据手机号码获取所有商品
		case 1:
			MethodName = "GetListMSPByPhone";
			className = "M_S_BLD";
			HasName = "GetListMSPByPhoneHashCode";
			values = new String[params.length];
			// xqId 社区id
			values[0] = "xqid=" + params[0];
			// bjId 二级菜单闭襟id
			values[1] = "ClassID=" + params[1];
			// 开始的位置
			values[2] = "start=" + params[2];
			// 加载条数
			values[3] = "length=" + params[3];
			// 手机号码
			values[4] = "sjh=" + params[4];
			// Each value is later split on "=", and only the first two pieces are sent, so any
			// text after a second "=" in a parameter is dropped.
			break;

		// 2.根据楼栋id获取商品列表
		case 2:
			MethodName = "GetListBLDSP";
			className = "M_S_BLD";
			HasName = "GetListBLDSPHashCode";
			values = new String[params.length];
			// bldid 楼栋ID
			values[0] = "bldid=" + params[0];
			// flid 分类ID
			values[1] = "flid=" + params[1];
			// 开始的位置
			values[2] = "start=" + params[2];
			// 加载条数
			values[3] = "length=" + params[3];
			break;

		// 3.获取M端店铺信息
		case 3:
			MethodName = "GetMShop";
			className = "M_S_BLD";
			values = new String[params.length];
			// 经度
			values[0] = "lon=" + params[0];
			// 纬度
			values[1] = "lat=" + params[1];
			break;

		// 4.得到M端广告
		case 4:
			MethodName = "GetSYGG";
			className = "M_S_GGSP";
			HasName = "GetSYGGJHashCode";
			// values stays empty and params is ignored, so the cache key's second part is null.
			break;

		// 5.根据定位获取所有的楼栋信息
		case 5:
			MethodName = "GetListBLD";
			className = "M_S_BLD";
			values = new String[params.length];
			// 经度
			values[0] = "lon=" + params[0];
			// 纬度
			values[1] = "lat=" + params[1];
			break;

		// 6.得到消费习性快速入口商品类别前3
		case 6:
			MethodName = "GetXFXXSPClass";
			className = "M_S_XXFX";
			HasName = "GetXFXXSPClassHashCode";
			values = new String[params.length];
			// 手机号码
			values[0] = "sjh=" + params[0];
			break;

		// 8.根据定制id 列表
		case 8:
			MethodName = "GetDZXXJ";
			className = "M_S_DZXZ";
			HasName = "GetDZXXJHashCode";
			break;

		// 9.得到商品购买记录表月份列表
		case 9:
			MethodName = "GetMonthList";
			className = "M_S_JTZB";
			values = new String[params.length];
			// 手机号码
			values[0] = "sjh=" + params[0];
			break;

		// 10.获取当月商品集合
		case 10:
			MethodName = "GetSPJH";
			className = "M_S_JTZB";
			HasName = "GetSPJHHashCode";
			values = new String[params.length];
			// ID 时间编号
			values[0] = "ID=" + params[0];
			// 手机号码
			values[1] = "sjh=" + params[1];
			break;

		// 11.二级菜单运营数量推广数量中间件为测试完成
		case 11:
			MethodName = "GetSHDZS";
			className = "M_S_SHDZ";
			HasName = "GetSHDZSHashCode";
			values = new String[params.length];
			// 手机号码
			values[0] = "sjh=" + params[0];
			break;

		// 12.根据商品id 获取商品信息
		case 12:
			MethodName = "GetSPXX";
			className = "M_S_GGSP";
			values = new String[params.length];
			// 商品id
			values[0] = "id=" + params[0];
			break;

		// 13.根据商品价格和购买日期获取推荐商品
		case 13:
			MethodName = "GetTJSPJ";
			className = "M_S_GGSP";
			HasName = "GetTJSPJHashCode";
			values = new String[params.length];
			// 经度
			values[0] = "lon=" + params[0];
			// 纬度
			values[1] = "lat=" + params[1];
			// flid 分类ID
			values[2] = "flid=" + params[2];
			// 开始的位置
			values[3] = "start=" + params[3];
			// 加载条数
			values[4] = "length=" + params[4];
			break;

		// 14.获取社会精英排行榜、孕贺哪个品牌好和社会积分排行榜数据
		case 14:
			MethodName = "GetGWX";
			// className is empty here, so the URL and the SOAP action carry no class name.
			break;

		// 15.根据登陆用户的会员期得到商品分类（不包括用户未选择的套餐（楼栋id为-1））
		case 15:
			MethodName = "GetSPClass";
			className = "M_S_BLD";
			break;

		// 16.获取M端店铺信息(带楼栋名字)
		case 16:
			MethodName = "GetMShop2";
			className = "M_S_BLD";
			values = new String[params.length];
			// 经度
			values[0] = "lon=" + params[0];
			// 纬度
			values[1] = "lat=" + params[1];
			break;

		// 17.根据定位获取所要的楼栋信息
		case 17:
			MethodName = "GetListBLD2";
			className = "M_S_BLD";
			values = new String[params.length];
			// 经度
			values[0] = "lon=" + params[0];
			// 纬度
			values[1] = "lat=" + params[1];
			break;

		// 21.根据商品价格和购买日期获取推荐商品分类
		case 21:
			MethodName = "GetTJSPJFL";
			className = "M_S_GGSP";
			values = new String[params.length];
			// 经度
			values[0] = "lon=" + params[0];
			// 纬度
			values[1] = "lat=" + params[1];
			break;

		// 98.同 0，但不传 gwcJson
		case 98:
			MethodName = "GetListMSPByGwc";
			className = "M_S_BLD";
			values = new String[params.length];
			// xqId 社区id
			values[0] = "xqid=" + params[0];
			// bjId 二级菜单闭襟id
			values[1] = "ClassID=" + params[1];
			// 开始的位置
			values[2] = "start=" + params[2];
			// 加载条数
			values[3] = "length=" + params[3];
			break;

		// 99.根据楼栋id 获取商品存在的分类
		case 99:
			MethodName = "GetSPClassByBldId";
			className = "M_S_BLD";
			values = new String[params.length];
			// BLDID 楼栋ID
			values[0] = "BLDID=" + params[0];
			break;

		}
		String json;

		/** 不带特征码的方法 */
		if (HasName.equals("")) {

			// Uncached methods go to the server every time.
			json = wcfExec(className, MethodName, values);
		}

		/** 带特征码的方法 */
		else {
			/** 判断是否 更新本地 数据库数据 */
			// 如果不必更新缓存数据 读取本地
			if (HasUtils.isUpdate(context, className, HasName,MethodName,values)) {

				// Null for parameterless calls and the JSON array otherwise, matching the keys
				// built in HasUtils and InsertUtils.
				String jso = null;
				if (values.length != 0) {
					jso = JSON.toJSONString(values);
				}				
				// isUpdate returns true only after it has found this row, so getJson is not null
				// on this branch.
				json = MfujinApplication.getInstance().getHHDao()
						.getJson(className + MethodName, jso).getJson_string();

			}
			// 如果需要更新缓存数据 取服务器
			else {
				// HasUtils.has holds the hash that the isUpdate call just above fetched when it
				// returned false.
				json = wcfExec(className, MethodName, values);
				/** 执行插入操作 */
				// A failed call (null) is not stored, so the next call asks the server again.
				if (json != null)
					InsertUtils.arrayUtil(values, className,
							MethodName, json, HasUtils.has);
			}
		}

		return json;
	}

	/** 执行本地wcf 公共方法 获取返回值 */
	public String wcfExecObject(String className, String MothedName,
			String[] params) {
		// 创建 SoapObject对象
		soapObject = new SoapObject(namespace, MothedName);
		// Unlike wcfExec, this method accepts a null params array and then sends no properties.
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				String[] ss = params[i].split("=");
				// 添加参数

				soapObject.addProperty(ss[0], ss[1]);
			}
		}

		// SoapSerializationEnvelope
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		// 设置是否调用的是.Net开发的接口
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapObject);
		String wurl = serviceUrl + className + wcflostname;

		// 根据 wsdl 路径获得 HttpTransportSE对象
		trans = new HttpTransportSE(wurl);
		trans.debug = false;
		try {
			String action = namespace + "I" + className + "/" + MothedName;
			trans.call(action, envelope);
			System.out.println("Call Successful!");

		} catch (IOException e) {
			System.out.println("IOException");
			e.printStackTrace();
			// Transport and XML parse errors return null; other exceptions, such as a failed cast
			// on the next step, reach the caller.
			return null;
		} catch (XmlPullParserException e) {
			System.out.println("XmlPullParserException");
			e.printStackTrace();
			return null;
		}

		String json = ((SoapObject) envelope.bodyIn).getPropertyAsString(0);

		return json;
	}

	/**
	 * Each element gets a ", " before it, so ["a=1","b=2"] gives ", a=1, b=2"; a null array
	 * throws.
	 */
	public String printArr(String[] params) {
		String str = "";
		for (String s : params) {
			str += ", " + s;
		}
		return str;
	}

	/** 执行本地wcf 公共方法 获取返回值 */
	public String wcfExec(String className, String MothedName, String[] params) {
		// Stays null if anything fails inside the outer try.
		String json = null;
		// printArr runs outside the try, so a null params array throws to the caller instead of
		// returning null.
		System.out.println("------wcfExec = (className=" + className
				+ ", MothedName=" + MothedName + ", params[]="
				+ printArr(params) + ")");
		try {
			// 创建 SoapObject对象
			soapObject = new SoapObject(namespace, MothedName);
			for (int i = 0; i < params.length; i++) {
				String[] ss = params[i].split("=");
				// 添加参数
				soapObject.addProperty(ss[0], ss[1]);
			}
			// SoapSerializationEnvelope
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = soapObject;
			// 设置是否调用的是.Net开发的接口
			envelope.dotNet = true;

			envelope.setOutputSoapObject(soapObject);
			String wurl = serviceUrl + className + wcflostname;

			// 根据 wsdl 路径获得 HttpTransportSE对象
			trans = new HttpTransportSE(wurl);
			trans.debug = false;
			try {
				String action = namespace + "I" + className + "/" + MothedName;
				trans.call(action, envelope);
				System.out.println("Call Successful!");
			} catch (IOException e) {
				System.out.println("IOException");
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				System.out.println("XmlPullParserException");
				e.printStackTrace();
			}

			SoapObject result = (SoapObject) envelope.bodyIn;
			System.out.println("------wcfExec result=" + result);
			json = result.getPropertyAsString(0);
			System.out.println("------wcfExec json=" + json);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * 根据经纬度 获取 地址
	 * 
	 * @param lon
	 * @param lat
	 * @return
	 */
	public String getADD(String lon, String lat) {
		// Calls GetDz with the two coordinates, bypassing the cache; null on failure.
		String[] ads = { "lon=" + lon, "lat=" + lat };
		String address = wcfExec("M_S_LBS",
				"GetDz", ads);

		return address;
	}

}
