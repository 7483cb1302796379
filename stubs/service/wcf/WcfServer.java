/*
 * Stands in for the shop's .NET WCF SOAP server (the M_S_* services that utils/M_HELPER calls).
 * SOAP 1.1 over the JDK's HttpServer on 127.0.0.1: POST /{Class}.svc with the method element in
 * the body; the answer is the JSON text the app's entity classes read, worked out from
 * wcf/seed.json (loaded fresh at each start) and the request. Users, device bindings, SMS codes,
 * carts, addresses and orders live in data() and change with the requests. GET /img/<any> answers
 * one placeholder PNG. The SMS gateway is stood in for by printing "SMS to <phone>: <code>".
 */
package wcf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WcfServer {

	private static final double NEAR_KM = 3;
	private static final String IMG = "http://127.0.0.1:8731/img/";
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsAtmUhMawwi+hcEKLNP1WgQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQELgtacuGW2V3kuAAAAABJRU5ErkJggg==");
	/** Data methods that have a "…HashCode" partner (GetSYGG's is spelt GetSYGGJHashCode). */
	private static final List<String> HASHED = Arrays.asList("M_S_GGSP.GetSYGG", "M_S_BLD.GetIndex", "M_S_GWC.GetGWX",
			"M_S_DZXZ.GetDZXXJ", "M_S_BLD.GetListMSPByPhone", "M_S_BLD.GetListBLDSP", "M_S_GGSP.GetTJSPJ",
			"M_S_SHDZ.GetSHDZS", "M_S_XXFX.GetXFXXSPClass", "M_S_JTZB.GetSPJH");

	private final HttpServer http;
	private final JSONObject d;
	private final Random random = new Random();

	private WcfServer(int port) throws IOException {
		d = JSON.parseObject(read(WcfServer.class.getClassLoader().getResourceAsStream("wcf/seed.json")), Feature.OrderedField);
		for (String k : new String[] { "users", "devices", "codes", "carts", "addresses" })
			d.put(k, new JSONObject(true));
		d.put("orders", new JSONArray());
		d.put("seq", 100);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/img/", ex -> send(ex, 200, "image/png", PNG));
		http.createContext("/", this::soap);
		http.start();
	}

	public static WcfServer start(int port) {
		try {
			return new WcfServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public JSONObject data() {
		return d;
	}

	public String smsCode(String phone) {
		return d.getJSONObject("codes").getString(phone);
	}

	private void soap(HttpExchange ex) throws IOException {
		String cls = ex.getRequestURI().getPath().replaceAll("^/|\\.svc$", ""), out;
		int code = 200;
		try {
			String xml = read(ex.getRequestBody());
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// The operation is taken from the first element inside the SOAP Body, and the
			// SOAPAction header is never read in this stub, unlike WCF, which by default picks the
			// operation from the SOAP 1.1 action and faults when no operation matches that action.
			Element op = el(f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0).getFirstChild());
			String m = op.getLocalName();
			Map<String, String> p = new HashMap<String, String>() {
				public String get(Object k) {
					String v = super.get(k);
					return v == null ? "" : v;
				}
			};
			for (Element e = el(op.getFirstChild()); e != null; e = el(e.getNextSibling()))
				p.put(e.getLocalName(), "\"\"".equals(e.getTextContent()) ? "" : e.getTextContent());
			out = call(cls, m, p);
			if (out == null) {
				code = 500;
				out = fault("s:Client", "没有此方法: " + cls + "." + m);
			} else {
				out = "<" + m + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + esc(out) + "</" + m + "Result></" + m + "Response>";
			}
		} catch (Exception e) {
			code = 500;
			out = fault("s:Server", String.valueOf(e));
		}
		send(ex, code, "text/xml; charset=utf-8", ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ out + "</s:Body></s:Envelope>").getBytes("UTF-8"));
	}

	private String call(String cls, String m, Map<String, String> p) {
		if (m.endsWith("HashCode")) {
			String base = m.substring(0, m.length() - 8).replace("GetSYGGJ", "GetSYGG");
			return HASHED.contains(cls + "." + base) ? Integer.toHexString(call(cls, base, p).hashCode()) : null;
		}
		JSONObject c;
		List<JSONObject> l;
		switch (cls + "." + m) {
		case "M_S_PZXX.GetAll":
			return ok(d.get("config"));
		case "M_S_LBS.GetDz":
			return dz(p);
		case "M_S_GGSP.GetSYGG":
			return ok(d.get("ads"));
		case "M_S_GGSP.GetSPXX":
			return spxx(p.get("id"));
		case "M_S_GGSP.GetTJSPJFL":
			JSONArray fl = classes(nearGoods(p, 0));
			return fl.isEmpty() ? res(false, "附近没有推荐商品", fl) : ok(fl);
		case "M_S_GGSP.GetTJSPJ":
			return ok(obj("gGSPLB", page(nearGoods(p, num(p.get("flid"))), p)));
		case "M_S_BLD.GetMShop":
		case "M_S_BLD.GetMShop2":
			return mshop(near(p, true), m.endsWith("2"));
		case "M_S_BLD.GetListBLD":
		case "M_S_BLD.GetListBLD2":
			JSONArray lbs = new JSONArray();
			for (JSONObject s : near(p, false))
				lbs.add(lb(s));
			return res(!lbs.isEmpty(), lbs.isEmpty() ? "附近没有便利店" : "成功", lbs);
		case "M_S_BLD.GetIndex":
			Set<String> names = new LinkedHashSet<String>();
			for (JSONObject x : list(d.get("products")))
				names.add(x.getString("name"));
			return ok(names);
		case "M_S_BLD.GetBLDXX":
			c = shop(p.get("id"));
			return res(c != null, c == null ? "店铺不存在" : "成功", lb(c));
		case "M_S_BLD.GetSPClassByBldId":
			return ok(classes(goods(shop(p.get("BLDID")), 0)));
		case "M_S_BLD.GetListMSPByGwc":
		case "M_S_BLD.GetListMSPByPhone":
			return ok(obj("splb", listed(page(goods(shop(p.get("xqid")), num(p.get("ClassID"))), p))));
		case "M_S_BLD.GetListBLDSP":
			return ok(obj("splb", listed(page(goods(shop(p.get("bldid")), num(p.get("flid"))), p))));
		case "M_S_BLD.FindSP":
			l = new ArrayList<JSONObject>();
			for (JSONObject x : goods(shop(p.get("BLDBH")), 0))
				if (x.getString("name").toLowerCase().contains(p.get("key").trim().toLowerCase()))
					l.add(x);
			return ok(obj("splb", page(l, p)));
		case "M_S_BLD.GetCloudKey":
			return ok(d.get("keys"));
		case "M_S_ZHGL.CheckUser":
			boolean bound = phoneOf(p.get("IMEI")) != null;
			return res(true, bound ? "已被使用" : "未使用", bound);
		case "M_S_ZHGL.GetUserInfo":
			c = d.getJSONObject("users").getJSONObject(String.valueOf(phoneOf(p.get("IMEI"))));
			return c == null ? res(false, "该设备未登录", obj("phone_num", "", "jf", "0", "register_time", "")) : ok(c);
		case "M_S_ZHGL.SendCheckCode":
			return sendCode(p.get("PhoneNum").trim());
		case "M_S_ZHGL.regUser":
			return register(p.get("PhoneNum").trim(), p.get("CheckNUM").trim(), p.get("IMEI"));
		case "M_S_GWC.GetGWX":
			return ok(pick(cart(p.get("sjh")), "gwcsp", "shop_id", "shdz", "bz"));
		case "M_S_GWC.AddGWC":
			return addGwc(cart(p.get("sjh")), JSON.parseObject(p.get("ddmxjson")));
		case "M_S_GWC.UpdateGWC":
			c = JSON.parseObject(p.get("spjjson"));
			JSONArray lines = c.getJSONArray("gwcsp") == null ? new JSONArray() : c.getJSONArray("gwcsp");
			for (JSONObject x : list(lines))
				x.put("id", nextId());
			String shopId = str(c, "shop_id").isEmpty() && !lines.isEmpty() ? str(lines.getJSONObject(0), "bld_id") : str(c, "shop_id");
			d.getJSONObject("carts").put(p.get("sjh"), obj("gwcsp", lines, "shop_id", shopId, "shdz", str(c, "shdz"), "bz", str(c, "bz")));
			return ok(true);
		case "M_S_GWC.GetTJSPJ":
			final double gap = num(p.get("ZDJCE"));
			l = new ArrayList<JSONObject>(goods(shop(p.get("BLDID")), 0));
			l.sort(Comparator.comparingDouble(x -> Math.abs(price(x).doubleValue() - gap)));
			JSONArray tj = new JSONArray();
			// This list marks "no discount" with an empty zkj (the cart's recommendation grid shows lsj only then).
			for (JSONObject x : l.subList(0, Math.max(0, Math.min(num(p.get("TJSPSL")), l.size()))))
				tj.add(new JSONObject(true).fluentPutAll(x).fluentPut("zkj", price(x).equals(new BigDecimal(str(x, "lsj"))) ? "" : str(x, "zkj")));
			return ok(obj("tjsp", tj));
		case "M_S_GWC.SETGWCSPSJ":
			for (JSONObject x : list(cart(p.get("sjh")).get("gwcsp")))
				if (p.get("spid").equals(str(x, str(x, "bld_id").startsWith("m") ? "gtin" : "id"))) {
					x.put("count", Math.max(1, num(p.get("gmsl"))));
					return ok(true);
				}
			return res(false, "购物车中没有此商品", false);
		case "M_S_GWC.DelGWC":
			c = cart(p.get("sjh"));
			boolean del = list(c.get("gwcsp")).removeIf(x -> p.get("id").equals(str(x, "id")));
			if (c.getJSONArray("gwcsp").isEmpty())
				c.put("shop_id", "");
			return res(del, del ? "成功" : "购物车中没有此商品", del);
		case "M_S_GWC.SetBZ":
			cart(p.get("PhoneNum")).put("bz", p.get("bz"));
			return ok(true);
		case "M_S_GWC.SetDDXX":
			cart(p.get("PhoneNum")).fluentPut("shdz", p.get("DZ")).fluentPut("shr", p.get("SHR")).put("xphone", p.get("SHRSJH"));
			return ok(true);
		case "M_S_GWC.Mpay":
			return pay(p.get("sjh"));
		case "M_S_DZXZ.GetDZXXJ":
			return ok(obj("dQJH", d.get("regions")));
		case "M_S_SHDZ.GetSHDZS":
			return ok(addr(p.get("sjh")));
		case "M_S_SHDZ.add":
			return addAddr(addr(p.get("sjh")), JSON.parseObject(p.get("SHDZ")));
		case "M_S_SHDZ.del":
			c = addr(p.get("sjh"));
			boolean gone = list(c.get("shdz")).removeIf(x -> p.get("id").equals(str(x, "id")));
			if (p.get("id").equals(str(c, "is_mr")))
				c.put("is_mr", c.getJSONArray("shdz").isEmpty() ? 0 : c.getJSONArray("shdz").getJSONObject(0).get("id"));
			return res(gone, gone ? "成功" : "地址不存在", gone);
		case "M_S_JTZB.getpayinfo":
			c = find(d.get("orders"), "id", p.get("paynum"));
			return c == null ? res(false, "订单不存在", new JSONObject())
					: ok(pick(c, "loginphone", "shop_id", "sHDZ", "bZ", "bphone", "pay", "shr", "paystate", "gwcsp", "xphone"));
		case "M_S_JTZB.delpay":
			c = find(d.get("orders"), "id", p.get("ddid"));
			if (c == null || !p.get("phone").equals(c.getString("loginphone")))
				return res(false, "订单不存在", false);
			if (!"下单".equals(c.getString("paystate")))
				return res(false, "该订单当前不能取消", false);
			c.put("paystate", "客户取消");
			return res(true, "订单已取消", true);
		case "M_S_JTZB.GetMonthList":
			JSONArray months = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> e : byMonth(p.get("sjh")).entrySet()) {
				BigDecimal sum = BigDecimal.ZERO;
				for (JSONObject o : e.getValue())
					sum = sum.add(new BigDecimal(o.getString("pay")));
				months.add(obj("id", num(e.getKey().replace("/", "")), "yf", e.getKey().replace("/", "-"),
						"all_price", plain(sum), "all_count", String.valueOf(e.getValue().size())));
			}
			return ok(obj("jtzbyf", months));
		case "M_S_JTZB.GetSPJH":
			JSONArray dd = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> e : byMonth(p.get("sjh")).entrySet())
				if (e.getKey().replace("/", "").equals(p.get("ID")))
					for (JSONObject o : e.getValue())
						dd.add(obj("id", o.get("id"), "order_all_price", o.get("pay"), "shop_name", o.get("shop_name"), "pay_time", o.get("time"),
								"paynum", o.get("id"), "sendaddress", o.get("sHDZ"), "note", o.get("bZ"), "shop_tel", o.get("bphone")));
			return ok(obj("jtzbdd", dd));
		case "M_S_XXFX.GetXFXXSPClass":
			return ok(obj("xffxlb", spending(p.get("sjh"))));
		default:
			return null;
		}
	}

	// ---- places and shops ----

	private static double[] pos(Map<String, String> p) {
		try {
			return new double[] { Double.parseDouble(p.get("lon")), Double.parseDouble(p.get("lat")) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Haversine distance in km. */
	private static double km(double[] a, JSONObject o, String lon, String lat) {
		double r = Math.PI / 180, la = o.getDoubleValue(lat), dLat = (la - a[1]) * r, dLon = (o.getDoubleValue(lon) - a[0]) * r;
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a[1] * r) * Math.cos(la * r) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private String dz(Map<String, String> p) {
		double[] a = pos(p);
		double best = NEAR_KM;
		String dz = "";
		if (a != null)
			for (JSONObject q : list(d.get("regions")))
				for (JSONObject c : list(q.get("sQJH")))
					for (JSONObject x : list(c.get("xQJH")))
						if (km(a, x, "LNG", "LAT") <= best) {
							best = km(a, x, "LNG", "LAT");
							dz = q.getString("name") + x.getString("name");
						}
		return res(!dz.isEmpty(), dz.isEmpty() ? "无法解析当前位置" : "成功", dz);
	}

	/** The M shops (mshop) or convenience stores near the request's lon/lat, nearest first. */
	private List<JSONObject> near(Map<String, String> p, boolean mshop) {
		final double[] a = pos(p);
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (a != null)
			for (JSONObject s : list(d.get("shops")))
				if (s.getString("id").startsWith("m") == mshop && km(a, s, "lon", "lat") <= NEAR_KM)
					l.add(s);
		l.sort(Comparator.comparingDouble(s -> km(a, s, "lon", "lat")));
		return l;
	}

	private String mshop(List<JSONObject> l, boolean withBuildings) {
		if (l.isEmpty())
			return res(false, "附近没有M店", null);
		JSONObject m = lb(l.get(0));
		if (withBuildings) {
			List<String> names = new ArrayList<String>();
			for (String id : m.getString("id").substring(1).split(","))
				if (shop(id) != null)
					names.add(shop(id).getString("name"));
			m.put("name", m.getString("name") + "(" + String.join("、", names) + ")");
		}
		return ok(m);
	}

	/** A shop by id; an "m…" id (its building list may differ or end in ",") finds the M shop sharing a building. */
	private JSONObject shop(String id) {
		id = id.replaceAll(",+$", "");
		for (JSONObject s : list(d.get("shops"))) {
			String k = s.getString("id");
			if (k.equals(id) || k.startsWith("m") && id.startsWith("m")
					&& !Collections.disjoint(Arrays.asList(k.substring(1).split(",")), Arrays.asList(id.substring(1).split(","))))
				return s;
		}
		return null;
	}

	private static JSONObject lb(JSONObject s) {
		return s == null ? null : pick(s, "bldzt", "id", "name", "pj", "dz", "yjsj", "shsj", "qsje", "sptp", "zgj");
	}

	// ---- goods ----

	/** The top-level category holding category k (k itself when it is top-level), or -1. */
	private int top(int k) {
		for (JSONObject c : list(d.get("categories"))) {
			if (c.getIntValue("id") == k)
				return k;
			for (JSONObject s : list(c.get("ejlb")))
				if (s.getIntValue("id") == k)
					return c.getIntValue("id");
		}
		return -1;
	}

	private boolean inClass(JSONObject x, int cls) {
		int k = x.getIntValue("class_id");
		return cls <= 0 || k == cls || top(k) == cls;
	}

	private List<JSONObject> goods(JSONObject shop, int cls) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : list(d.get("products")))
			if (shop != null && shop.getString("id").equals(x.getString("shop_id")) && inClass(x, cls))
				l.add(x);
		return l;
	}

	/** Goods of the open convenience stores near lon/lat. */
	private List<JSONObject> nearGoods(Map<String, String> p, int cls) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : near(p, false))
			if (!"打烊".equals(s.getString("bldzt")))
				l.addAll(goods(s, cls));
		return l;
	}

	/** The categories (with the sub-categories) that the given goods fall in. */
	private JSONArray classes(List<JSONObject> goods) {
		JSONArray r = new JSONArray();
		for (JSONObject c : list(d.get("categories"))) {
			JSONArray subs = new JSONArray();
			for (JSONObject s : list(c.get("ejlb")))
				if (any(goods, s.getIntValue("id")))
					subs.add(s);
			if (any(goods, c.getIntValue("id")))
				r.add(obj("id", c.get("id"), "name", c.get("name"), "icon_url", c.get("icon_url"), "ejlb", subs));
		}
		return r;
	}

	private boolean any(List<JSONObject> goods, int cls) {
		for (JSONObject x : goods)
			if (inClass(x, cls))
				return true;
		return false;
	}

	private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
		int s = Math.min(Math.max(0, num(p.get("start"))), l.size());
		int n = num(p.get("length"));
		return new ArrayList<JSONObject>(l.subList(s, n > 0 ? Math.min(l.size(), s + n) : l.size()));
	}

	/** Rows of the shop lists, which (unlike search and recommendations) write "no discount" as "0.00". */
	private static List<JSONObject> listed(List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject x : l) {
			JSONObject y = new JSONObject(true);
			y.putAll(x);
			if (new BigDecimal(str(x, "zkj")).signum() == 0)
				y.put("zkj", "0.00");
			r.add(y);
		}
		return r;
	}

	private static BigDecimal price(JSONObject x) {
		String z = str(x, "zkj");
		return new BigDecimal(z.isEmpty() || new BigDecimal(z).signum() == 0 ? str(x, "lsj") : z);
	}

	/** The advertised product for an ad id, with the ad's picture and URL. */
	private String spxx(String id) {
		JSONObject x = find(d.get("products"), "id", id), ad = find(d.get("ads"), "Id", id);
		if (x == null)
			return res(false, "商品不存在", null);
		JSONObject g = new JSONObject(true);
		g.putAll(x);
		g.put("sptp", IMG + x.getString("sptp"));
		g.fluentPut("ggtp", ad == null ? "" : ad.get("GGTP")).fluentPut("ggurl", ad == null ? "" : ad.get("GGURL"));
		g.fluentPut("jj_url", g.get("ggurl")).put("show_type", ad == null ? 0 : ad.get("ShowType"));
		return ok(g);
	}

	// ---- users, carts, orders, addresses ----

	private String phoneOf(String imei) {
		return imei.isEmpty() ? null : d.getJSONObject("devices").getString(imei);
	}

	private String sendCode(String phone) {
		if (!phone.matches("1[3-9]\\d{9}"))
			return res(false, "请输入正确的手机号码", "false");
		String code = String.valueOf(100000 + random.nextInt(900000));
		d.getJSONObject("codes").put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return res(true, "验证码已发送", "true");
	}

	private String register(String phone, String code, String imei) {
		if (imei.isEmpty() || !code.equals(d.getJSONObject("codes").getString(phone)))
			return res(false, "验证码错误", false);
		d.getJSONObject("codes").remove(phone);
		JSONObject users = d.getJSONObject("users");
		if (!users.containsKey(phone))
			users.put(phone, obj("phone_num", phone, "jf", "0", "register_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		d.getJSONObject("devices").put(imei, phone);
		return res(true, "验证成功", true);
	}

	private JSONObject cart(String phone) {
		JSONObject c = d.getJSONObject("carts").getJSONObject(phone);
		if (c == null)
			d.getJSONObject("carts").put(phone, c = obj("gwcsp", new JSONArray(), "shop_id", "", "shdz", "", "bz", ""));
		return c;
	}

	private String addGwc(JSONObject cart, JSONObject line) {
		JSONArray l = cart.getJSONArray("gwcsp");
		String shopId = str(line, "bld_id");
		if (!l.isEmpty() && shop(str(cart, "shop_id")) != shop(shopId))
			return res(false, !str(cart, "shop_id").startsWith("m") && shopId.startsWith("m") ? "当前购买为便利店，请选择m店商品！" : "不是一家便利店", "false");
		for (JSONObject x : list(l))
			if (str(x, "gtin").equals(str(line, "gtin")))
				return res(false, "重复购买", "false");
		line.fluentPut("id", nextId()).put("count", Math.max(1, line.getIntValue("count")));
		l.add(line);
		cart.put("shop_id", shopId);
		return res(true, "成功", "true");
	}

	/** Places an order from the user's server cart with the address and remark set on it, then empties the cart. */
	private String pay(String phone) {
		JSONObject c = cart(phone), s = shop(str(c, "shop_id"));
		JSONArray l = c.getJSONArray("gwcsp");
		if (l.isEmpty() || s == null || "打烊".equals(s.getString("bldzt")))
			return res(false, "当前便利店无法接单", "");
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject x : list(l)) {
			x.put("bld_name", s.get("name"));
			sum = sum.add(price(x).multiply(BigDecimal.valueOf(x.getIntValue("count"))));
		}
		Date now = new Date();
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + nextId();
		d.getJSONArray("orders").add(obj("id", no, "loginphone", phone, "shop_id", s.get("id"), "shop_name", s.get("name"),
				"bphone", s.get("tel"), "pay", plain(sum), "sHDZ", str(c, "shdz"), "bZ", str(c, "bz"), "shr", str(c, "shr"),
				"xphone", str(c, "xphone"), "paystate", "下单", "gwcsp", l, "time", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(now)));
		d.getJSONObject("carts").remove(phone);
		JSONObject u = d.getJSONObject("users").getJSONObject(phone);
		if (u != null)
			u.put("jf", String.valueOf(num(u.getString("jf")) + sum.intValue()));
		return res(true, "下单成功", no);
	}

	/** The user's orders that were not cancelled, by month "yyyy/MM", newest month first. */
	private Map<String, List<JSONObject>> byMonth(String phone) {
		Map<String, List<JSONObject>> m = new TreeMap<String, List<JSONObject>>(Collections.reverseOrder());
		for (JSONObject o : list(d.get("orders")))
			if (phone.equals(o.getString("loginphone")) && !o.getString("paystate").endsWith("取消"))
				m.computeIfAbsent(o.getString("time").substring(0, 7), k -> new ArrayList<JSONObject>()).add(o);
		return m;
	}

	/** Spending per top-level category, the 3 largest. */
	private List<JSONObject> spending(String phone) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject c : list(d.get("categories"))) {
			BigDecimal sum = BigDecimal.ZERO;
			int n = 0;
			for (List<JSONObject> os : byMonth(phone).values())
				for (JSONObject o : os)
					for (JSONObject x : list(o.get("gwcsp")))
						if (top(x.getIntValue("class_id")) == c.getIntValue("id")) {
							sum = sum.add(price(x).multiply(BigDecimal.valueOf(x.getIntValue("count"))));
							n += x.getIntValue("count");
						}
			if (n > 0)
				r.add(obj("id", c.get("id"), "lbmc", c.get("name"), "img_url", c.get("icon_url"), "all_price", plain(sum), "all_count", String.valueOf(n)));
		}
		r.sort(Comparator.comparing((JSONObject x) -> new BigDecimal(x.getString("all_price"))).reversed());
		return r.subList(0, Math.min(3, r.size()));
	}

	private JSONObject addr(String phone) {
		JSONObject a = d.getJSONObject("addresses").getJSONObject(phone);
		if (a == null)
			d.getJSONObject("addresses").put(phone, a = obj("shdz", new JSONArray(), "is_mr", 0));
		return a;
	}

	private String addAddr(JSONObject a, JSONObject x) {
		if (str(x, "name").trim().isEmpty() || str(x, "phone").trim().isEmpty() || str(x, "address").trim().isEmpty())
			return res(false, "请填写完整的收货地址", false);
		int id = nextId();
		a.getJSONArray("shdz").add(obj("id", id, "name", x.get("name"), "phone", x.get("phone"), "address", x.get("address"), "xqbh", x.getIntValue("xqbh")));
		if (a.getIntValue("is_mr") == 0)
			a.put("is_mr", id);
		return ok(true);
	}

	// ---- helpers ----

	private int nextId() {
		d.put("seq", d.getIntValue("seq") + 1);
		return d.getIntValue("seq");
	}

	private static String ok(Object o) {
		return res(true, "成功", o);
	}

	private static String res(boolean state, String err, Object o) {
		return obj("State", state, "ErrDes", err, "jsonObj", o).toJSONString();
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject pick(JSONObject o, String... keys) {
		JSONObject r = new JSONObject(true);
		for (String k : keys)
			if (o.containsKey(k))
				r.put(k, o.get(k));
		return r;
	}

	private static JSONObject find(Object a, String key, String value) {
		for (JSONObject x : list(a))
			if (value.equals(x.getString(key)))
				return x;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> list(Object a) {
		return a == null ? new ArrayList<JSONObject>() : (List<JSONObject>) (List<?>) a;
	}

	private static String str(JSONObject o, String k) {
		return o.getString(k) == null ? "" : o.getString(k);
	}

	private static int num(String s) {
		try {
			return new BigDecimal(s.trim()).intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String plain(BigDecimal b) {
		return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
	}

	private static String read(InputStream in) {
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String fault(String code, String text) {
		return "<s:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text) + "</faultstring></s:Fault>";
	}

	private static Element el(Node n) {
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
