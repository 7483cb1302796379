/*
 * Drives the cart, recommended-goods, phone verification, address and order screens end to end
 * under Robolectric, against the WcfServer that AppTest starts on port 8731 before each test. Each
 * test checks what the screens show, what they store in the local cart and what reaches the
 * server's data. Helpers seed the cart either locally as a guest (localLine) or on the server for
 * a device registered to PHONE (registered), then open each screen from the intent the previous
 * one started (next). Tests that stop the server start it again on the same port before returning,
 * so AppTest's stop after the test still has a server.
 */
package com.m.buyfujin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.m.buyfujin.activity.M_BLD;
import com.m.buyfujin.activity.M_GWC;
import com.m.buyfujin.activity.M_PHONE;
import com.m.buyfujin.activity.M_PROFILE;
import com.m.buyfujin.activity.M_QD;
import com.m.buyfujin.activity.M_SY;
import com.m.buyfujin.activity.M_TJSP;
import com.m.buyfujin.adapter.GwcAdapter;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.entity.M_TJSPJReturn;
import com.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.HostApplication;
import wcf.WcfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends AppTest {

	static final String PHONE = "13800138000";

	MfujinApplication app;

	@Before
	public void noWelcome() {
		app = MfujinApplication.getInstance();
		// Marks the welcome as already seen, the same flag FirstWelcome sets on leaving, so
		// opening home does not stop at the welcome screen.
		app.getConstants().setFirst(true);
	}

	/** A line of the local cart (not registered), store 1. */
	static void localLine(String goodId, String name, String lsj, String zkj, int count) {
		MfujinApplication app = MfujinApplication.getInstance();
		// Builds the line with HomeTest.cartLine and then overrides its name and discount price.
		M_DDMX line = HomeTest.cartLine(goodId, lsj, count, "1");
		line.setGood_name(name);
		line.setZkj(zkj);
		app.getConstants().setBLD_id("1");
		// Stores the line's JSON under store "1" with this device's IMEI and ICCID, the same keys
		// the tests read back with getJson.
		app.getGwcDao().insert(JSON.toJSONString(line), "1", app.getIMEI(), app.getICCID());
	}

	/** The device registered to PHONE, with these lines (id, name, lsj, count) of store 1 in its server cart. */
	void registered(Object... lines) {
		// Writes straight into the server's data: a user record for PHONE, this device bound to
		// PHONE, and PHONE's cart.
		JSONObject d = server.data();
		d.getJSONObject("users").put(PHONE, JSON.parseObject("{phone_num:'" + PHONE + "',jf:'0',register_time:'2026-01-01'}"));
		d.getJSONObject("devices").put(HostApplication.DEVICE_ID, PHONE);
		JSONArray l = new JSONArray();
		// Reads the arguments four at a time as id, name, lsj and count. The id doubles as good_id
		// and, prefixed with g, as gtin, and every line gets zkj "0", store "1" and class 11;
		// registered(501, name, "5", 2) gives one line worth 5 × 2 = 10.
		for (int i = 0; i < lines.length; i += 4)
			l.add(JSON.parseObject("{id:" + lines[i] + ",good_id:'" + lines[i] + "',gtin:'g" + lines[i] + "',good_name:'" + lines[i + 1]
					+ "',lsj:'" + lines[i + 2] + "',zkj:'0',count:" + lines[i + 3] + ",bld_id:'1',class_id:11}"));
		d.getJSONObject("carts").put(PHONE, JSON.parseObject("{shop_id:'1',shdz:'',bz:''}").fluentPut("gwcsp", l));
		// The device's current store is set to the cart's shop "1" as well.
		app.getConstants().setBLD_id("1");
	}

	/** Waits for the app's work in progress (the progress dialog of its tasks) to end. */
	static void settle() {
		// Done when no dialog has been shown or the latest one is closed; a dialog that opens
		// after this returns is not waited for.
		waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The screen that from starts next, built from its intent. */
	static <T extends Activity> T next(final Activity from, Class<T> c) {
		// Peeking leaves the intent queued; getNextStartedActivity then removes it, so each
		// started screen is consumed once.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Builds the screen from that very intent and takes it through create, start and resume
		// with setup().
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Home, then its cart tab: the cart screen once loaded. */
	static M_GWC openCart() {
		M_SY home = HomeTest.openHome();
		home.findViewById(R.id.gwc_rl).performClick();
		final M_GWC cart = next(home, M_GWC.class);
		// The cart counts as loaded once its recommendation grid has rows, which the tests expect
		// even for an empty cart.
		waitUntil(() -> grid(cart).getAdapter().getCount() > 0);
		return cart;
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.grid);
	}

	static ListView lines(Activity a) {
		return (ListView) a.findViewById(R.id.list02);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(AbsListView list, int position) {
		// Asks the adapter for a fresh row instead of the one on screen, so clicks on it run the
		// row's listeners without any layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	/** The finger drags down (dy > 0) or up (dy < 0) over the view. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// Ten moves of a tenth each: for dy 400 starting at y 200, the finger passes 240, 280 and
		// so on up to 600, then lifts at 600.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	/** The name on a recommendation of the grid. */
	static String name(GridView grid, int position) {
		return ((TextView) row(grid, position).findViewById(R.id.jsTv)).getText().toString();
	}

	/** Home's tab opened offline, then 重新加载 tapped with the network back. */
	static <T extends Activity> T retriedOnline(M_SY home, int tab, Class<T> c) {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the connected network info so it can be restored; a null active network is what
		// MTool.netWorkCheck reads as offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(tab).performClick();
		T screen = next(home, c);
		// The network returns only after the screen has opened in its offline state, so the reload
		// button has to fetch everything itself.
		shadowOf(cm).setActiveNetworkInfo(online);
		screen.findViewById(R.id.no_net_btn).performClick();
		return screen;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void recommendedGoodsListPagingAndAdd() {
		M_SY home = HomeTest.openHome();
		home.findViewById(R.id.tj_rl).performClick();
		final M_TJSP tj = next(home, M_TJSP.class);
		final PullToRefreshListView ptr = (PullToRefreshListView) tj.findViewById(R.id.m_tjsp_lv);
		final ListView list = ptr.getRefreshableView();
		// The first page holds 5 goods.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolled to the last row, a drag upward loads the next page, giving 10 rows.
		drag(ptr, -400);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Back at the top, a drag downward refreshes, and the list returns to the first page of 5.
		drag(ptr, 400);
		waitUntil(() -> list.getAdapter().getCount() == 5);

		row(list, 0).findViewById(R.id.add_button_tv).performClick();
		// Adding the first product makes the total 3.0 and leaves 15 − 3 = 12.0 still needed to
		// reach the minimum.
		waitUntil(() -> text(tj, R.id.gwc_all_price_tv).equals("3.0"));
		assertEquals("12.0", text(tj, R.id.gwc_low_price_tv));
		assertEquals(1, app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).size());

		tj.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back hands the cart to the caller with the GWC_BACK result and the single line in
		// list_gwc.
		assertEquals(M_TJSP.GWC_BACK, shadowOf(tj).getResultCode());
		assertEquals(1, ((List<?>) shadowOf(tj).getResultIntent().getSerializableExtra("list_gwc")).size());
	}

	@Test
	public void cartOpenedOfflineLoadsTheLocalCartOnRetry() {
		localLine("13", "可口可乐 330ml", "3", "0", 2);
		final M_GWC cart = retriedOnline(HomeTest.openHome(), R.id.gwc_rl, M_GWC.class);
		waitUntil(() -> lines(cart).getAdapter().getCount() == 1);
		// 2 × 3 from the stored line, which is read only after the retry.
		assertEquals("6.0", text(cart, R.id.total));
	}

	@Test
	public void cartShowsLinesTotalShortfallAndRecommendations() {
		localLine("13", "可口可乐 330ml", "3", "0", 2);
		localLine("15", "王老吉 310ml", "4", "3.5", 1);
		M_GWC cart = openCart();
		assertEquals(2, lines(cart).getAdapter().getCount());
		// The local cart keeps each line's discount price (zkj "0": list price).
		assertEquals("9.5", text(cart, R.id.total));
		// The total of 9.5 is 2 × 3 plus 1 × 3.5, the second line's discount price, and the
		// shortfall is the minimum of 15 less 9.5.
		assertEquals("5.5", text(cart, R.id.sprnoney));
		// The grid shows four recommendations.
		assertEquals(4, grid(cart).getAdapter().getCount());
		// Recommended for the shortfall of 5.5, asked as 6: the 6 yuan snack first.
		View first = row(grid(cart), 0);
		assertEquals("旺旺雪饼 84g", ((TextView) first.findViewById(R.id.jsTv)).getText().toString());
		assertEquals("￥6", ((TextView) first.findViewById(R.id.ggTV)).getText().toString());
	}

	@Test
	public void plusMinusCountsAndMinusAtOneDeletes() {
		registered(501, "脉动 600ml", "5", 2, 502, "怡宝纯净水 555ml", "2", 1);
		final M_GWC cart = openCart();
		// Server cart: 2 × 5 + 1 × 2 = 12.
		assertEquals("12.0", text(cart, R.id.total));
		row(lines(cart), 0).findViewById(R.id.add).performClick();
		settle();
		// Plus on the first line gives 3 × 5 + 2 = 17, and the count on the server becomes 3.
		assertEquals("17.0", text(cart, R.id.total));
		// The cart reaches the minimum of 15: recommended for no shortfall, the cheapest first.
		assertEquals("娃哈哈纯净水 596ml", name(grid(cart), 0));
		// This is the server's own array, so the later assertions on it see the server's changes.
		JSONArray server = this.server.data().getJSONObject("carts").getJSONObject(PHONE).getJSONArray("gwcsp");
		assertEquals(3, server.getJSONObject(0).getIntValue("count"));
		row(lines(cart), 1).findViewById(R.id.recude).performClick();
		settle();
		// Minus at count 1 deletes the second line: 17 − 2 = 15, with one line left on the server
		// and no shortfall.
		assertEquals("15.0", text(cart, R.id.total));
		assertEquals(1, lines(cart).getAdapter().getCount());
		assertEquals(1, server.size());
		assertEquals("0", text(cart, R.id.sprnoney));
	}

	@Test
	public void tapRecommendedProductAddsIt() {
		localLine("13", "可口可乐 330ml", "3", "0", 1);
		final M_GWC cart = openCart();
		// Tapping the first recommendation adds it as a new line; the total rising from 3 to 10.5
		// means it costs 7.5.
		grid(cart).performItemClick(row(grid(cart), 0), 0, 0);
		waitUntil(() -> lines(cart).getAdapter().getCount() == 2);
		assertEquals("10.5", text(cart, R.id.total));
		List<M_DDMX> stored = app.getGwcDao().getJson(app.getIMEI(), app.getICCID());
		// Both lines are in the local store: the original and the added one.
		assertEquals(2, stored.size());
		// The added line is its stored row: + counts it there, and - at 1 deletes it there.
		row(lines(cart), 1).findViewById(R.id.add).performClick();
		settle();
		assertEquals(2, app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).get(1).getCount());
		// Two minus taps take the added line from 2 to 1, and then at 1 delete it, leaving only
		// the original line.
		for (int i = 0; i < 2; i++) {
			row(lines(cart), 1).findViewById(R.id.recude).performClick();
			settle();
		}
		assertEquals(1, app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).size());
		// Recommended again for the shortfall of 12 left: 乐事 (7.5) first.
		assertEquals("乐事薯片 70g", name(grid(cart), 0));
	}

	@Test
	public void registeredMShopCartAddsFromTheGrid() {
		registered();
		// Turns PHONE's cart into one of the combined shop "m1,2" and gives it one line of that
		// shop.
		JSONObject c = server.data().getJSONObject("carts").getJSONObject(PHONE).fluentPut("shop_id", "m1,2");
		c.getJSONArray("gwcsp").add(JSON.parseObject("{id:601,good_id:'1',gtin:'6900000000011',good_name:'可口可乐 330ml',"
				+ "lsj:'3',zkj:'0',count:1,bld_id:'m1,2',class_id:11}"));
		final M_GWC cart = openCart();
		grid(cart).performItemClick(row(grid(cart), 0), 0, 0);
		waitUntil(() -> lines(cart).getAdapter().getCount() == 2);
		// Recommended from the cart's M shop, and - at 1 deletes the added line on the server.
		assertEquals(4, grid(cart).getAdapter().getCount());
		row(lines(cart), 1).findViewById(R.id.recude).performClick();
		settle();
		// c is the server's live cart, so the deletion shows in its line count.
		assertEquals(1, c.getJSONArray("gwcsp").size());
	}

	@Test
	public void buyRefusedWithShortfallOrEmptyCart() {
		M_GWC cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		// An empty cart refuses to buy, with the empty-cart message.
		assertEquals(cart.getString(R.string.m_gwc_buy_null_text), toast());

		localLine("13", "可口可乐 330ml", "3", "0", 1);
		cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		// One line of 3 is below the minimum, so buying is refused with the shortfall message
		// instead.
		assertEquals(cart.getString(R.string.m_gwc_buy_error_text), toast());
	}

	@Test
	public void shortfallRoundsUpForRecommendations() {
		// Raises store 1's minimum, held in the shops entry at index 1, to 30: two rolls at 14.1
		// make 28.2, a shortfall of 1.8.
		server.data().getJSONArray("shops").getJSONObject(1).put("qsje", "30");
		localLine("21", "维达卷纸 10卷", "14.1", "0", 2);
		final M_GWC cart = openCart();
		assertEquals("1.8", text(cart, R.id.sprnoney));
		// Recommended for the shortfall rounded up, 2 (from 1.8): the 2 yuan water first.
		assertEquals("怡宝纯净水 555ml", name(grid(cart), 0));
		row(lines(cart), 0).findViewById(R.id.add).performClick();
		settle();
		// Plus makes 3 × 14.1 = 42.3, past the minimum.
		assertEquals("42.3", text(cart, R.id.total));
		// The reload asks for the shortfall after the change, none: the cheapest goods first.
		assertEquals("娃哈哈纯净水 596ml", name(grid(cart), 0));
	}

	@Test
	public void notRegisteredBuysThroughPhoneVerification() {
		// 3 × 5 = 15 exactly meets the minimum, so buying goes ahead; an unregistered device is
		// first sent to phone verification.
		localLine("18", "脉动 600ml", "5", "0", 3);
		final M_GWC cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		final M_PHONE phone = next(cart, M_PHONE.class);
		((TextView) phone.findViewById(R.id.sjh_et)).setText(PHONE);
		phone.findViewById(R.id.sjh_yzm_tv).performClick();
		// The code button's label ending with the resend text shows that the code request has come
		// back.
		waitUntil(() -> text(phone, R.id.sjh_yzm_tv).endsWith(phone.getString(R.string.sjh_getyzm_again_bottom_title)));
		((TextView) phone.findViewById(R.id.sjh_yzm_et)).setText(server.smsCode(PHONE));
		phone.findViewById(R.id.sjh_yz_tv).performClick();
		// Verification finishes the phone screen and opens the address screen.
		waitUntil(phone::isFinishing);
		M_PROFILE profile = next(phone, M_PROFILE.class);
		// The newly verified device has no saved address, so one is added through the form.
		M_QD qd = order(profile, true);
		assertEquals("￥15", text(qd, R.id.qd_order_all_price_tv));
		// The picker's first choice at each level, followed by the typed detail.
		assertEquals(" 东城区东华门街道南池子小区1号楼101", text(qd, R.id.dq_shop_address_tv));
		// Placing the order also closes the cart screen.
		assertTrue(cart.isFinishing());
	}

	@Test
	public void registeredBuysStraightFromTheAddresses() {
		M_QD qd = placeOrder();
		JSONObject order = server.data().getJSONArray("orders").getJSONObject(0);
		// The order screen's paynum is the id the server gave the order; the order keeps the
		// chosen address, and PHONE's cart is gone from the server.
		assertEquals(qd.getIntent().getStringExtra("paynum"), order.getString("id"));
		assertEquals("东城区南池子小区2号楼", order.getString("sHDZ"));
		assertTrue(server.data().getJSONObject("carts").getJSONObject(PHONE) == null);
	}

	@Test
	public void orderDetailProgressCancelAndOrderAgain() {
		final M_QD qd = placeOrder();
		assertEquals("好邻居便利店(王府井店)", text(qd, R.id.qd_shop_name_tv));
		// 2 × 5 + 3 × 2 = 16.
		assertEquals("￥16", text(qd, R.id.qd_order_all_price_tv));
		assertEquals("东城区南池子小区2号楼", text(qd, R.id.dq_shop_address_tv));
		assertEquals(2, ((ListView) qd.findViewById(R.id.dq_good_list_nslv)).getAdapter().getCount());
		assertEquals(View.GONE, qd.findViewById(R.id.qr_status_tv).getVisibility());

		qd.findViewById(R.id.qd_cencel_order_tv).performClick();
		// Cancel hides its own button and records the customer-cancel state on the server.
		waitUntil(() -> qd.findViewById(R.id.qd_cencel_order_tv).getVisibility() == View.GONE);
		JSONObject order = server.data().getJSONArray("orders").getJSONObject(0);
		assertEquals("客户取消", order.getString("paystate"));

		// With the order marked as in delivery on the server, a newly opened detail shows the
		// delivery step, no completion step and no cancel button.
		order.put("paystate", "派送");
		final M_QD later = Robolectric.buildActivity(M_QD.class, qd.getIntent()).setup().get();
		waitUntil(() -> later.findViewById(R.id.ps_status_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, later.findViewById(R.id.wc_status_tv).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.qd_cencel_order_tv).getVisibility());
		later.findViewById(R.id.qd_back_bld_tv).performClick();
		waitUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
		Intent shop = shadowOf(later).getNextStartedActivity();
		assertEquals(M_BLD.class.getName(), shop.getComponent().getClassName());
		// Back to the shop opens M_BLD for shop "1".
		assertEquals("1", ((M_LB) shop.getSerializableExtra("M_LB")).getId());

		qd.findViewById(R.id.qd_two_order_tv).performClick();
		M_GWC cart = next(qd, M_GWC.class);
		waitUntil(() -> lines(cart).getAdapter().getCount() == 2);
		// Order again opens the cart with the order's two lines, totalling 16.0.
		assertEquals("16.0", text(cart, R.id.total));
	}

	/** A registered device with a cart of store 1 and one address buys: the order screen. */
	M_QD placeOrder() {
		M_PROFILE profile = buyToAddresses();
		// The address screen receives the cart's shop id.
		assertEquals("1", profile.getIntent().getStringExtra("shop_id"));
		return order(profile, false);
	}

	/** A registered device with a cart of store 1 and one address taps buy: the addresses. */
	M_PROFILE buyToAddresses() {
		// Cart of 2 × 5 + 3 × 2 = 16, above the minimum.
		registered(501, "脉动 600ml", "5", 2, 502, "怡宝纯净水 555ml", "2", 3);
		// One saved address with id 7, the same number given as is_mr.
		server.data().getJSONObject("addresses").put(PHONE,
				JSON.parseObject("{shdz:[{id:7,name:'李四',phone:'" + PHONE + "',address:'东城区南池子小区2号楼',xqbh:111}],is_mr:7}"));
		M_GWC cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		return next(cart, M_PROFILE.class);
	}

	/** On the address screen: adds an address through the form and region picker, taps it, and opens the order. */
	M_QD order(final M_PROFILE profile, boolean addAddress) {
		final ListView list = lines(profile);
		// The address list gets its adapter only after the addresses load.
		waitUntil(() -> list.getAdapter() != null);
		if (addAddress) {
			profile.findViewById(R.id.add_address).performClick();
			((TextView) profile.findViewById(R.id.nameET)).setText("张三");
			((TextView) profile.findViewById(R.id.sjhET)).setText(PHONE);
			((TextView) profile.findViewById(R.id.xxEt)).setText("1号楼101");
			profile.findViewById(R.id.save).performClick();
			// Saving without a region is refused with a toast.
			assertEquals("所在地区不能为空", toast());
			profile.findViewById(R.id.szdqET).performClick();
			// The region picker opens one dialog per level; picking the first item three times
			// walks district, community and estate.
			for (int level = 0; level < 3; level++) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			}
			assertEquals(" 东城区东华门街道南池子小区", text(profile, R.id.szdqET));
			profile.findViewById(R.id.save).performClick();
			settle();
		}
		((TextView) profile.findViewById(R.id.bz)).setText("请放门口");
		// Tapping an address with the remark filled in finishes this screen and opens the order,
		// whose note then shows the remark.
		list.performItemClick(row(list, 0), 0, 0);
		waitUntil(profile::isFinishing);
		final M_QD qd = next(profile, M_QD.class);
		waitUntil(() -> text(qd, R.id.dq_user_note_tv).equals("请放门口"));
		return qd;
	}

	/** Home, then its 推荐 tab: the recommended goods screen. */
	static M_TJSP openRecommended() {
		M_SY home = HomeTest.openHome();
		home.findViewById(R.id.tj_rl).performClick();
		return next(home, M_TJSP.class);
	}

	static ListView goods(M_TJSP tj) {
		return ((PullToRefreshListView) tj.findViewById(R.id.m_tjsp_lv)).getRefreshableView();
	}

	@Test
	public void recommendedGoodsReachTheListOnTheUiThread() throws Exception {
		final CountDownLatch held = new CountDownLatch(1);
		M_SY home = HomeTest.openHome();
		// The service holds the goods until the screen is up.
		server.data().put("products", new JSONArray(server.data().getJSONArray("products")) {
			@Override
			public Iterator<Object> iterator() {
				// Every iteration over the products blocks for up to 5 seconds until the latch
				// opens, which holds back the server's reply.
				try {
					held.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return super.iterator();
			}
		});
		home.findViewById(R.id.tj_rl).performClick();
		final M_TJSP tj = next(home, M_TJSP.class);
		// Releases the server only once the screen exists.
		held.countDown();
		// The load ends in the background meanwhile; its rows reach the list only on the UI thread.
		for (int i = 0; i < 50; i++, Thread.sleep(20))
			assertEquals(0, goods(tj).getAdapter().getCount());
		waitUntil(() -> goods(tj).getAdapter().getCount() == 5);
	}

	@Test
	public void recommendedGoodsAddFailingIsToldAndChangesNothing() {
		registered(501, "脉动 600ml", "5", 2);
		final M_TJSP tj = openRecommended();
		waitUntil(() -> goods(tj).getAdapter().getCount() == 5);
		// The server stops after the list has loaded, so only the add request fails.
		server.stop();
		row(goods(tj), 0).findViewById(R.id.add_button_tv).performClick();
		waitUntil(() -> "系统服务异常!".equals(toast()));
		assertEquals("10.0", text(tj, R.id.gwc_all_price_tv));
		// The total is still 2 × 5, and the current store is still "1".
		assertEquals("1", app.getConstants().getBLD_id());
		// Started again so AppTest's stop after the test has a server to stop.
		server = wcf.WcfServer.start(8731);
	}

	@Test
	public void recommendedGoodsRetriedOnlineAreNotRebuiltByALaterBroadcast() {
		final M_TJSP tj = retriedOnline(HomeTest.openHome(), R.id.tj_rl, M_TJSP.class);
		waitUntil(() -> goods(tj).getAdapter().getCount() == 5);
		// Keeps the list view object so the test can check it is the same one after the broadcast.
		View shown = tj.findViewById(R.id.m_tjsp_lv);
		// A TJSP_Receiver broadcast after the online retry must leave the layout as it is.
		tj.sendBroadcast(new Intent(M_TJSP.TJSP_Receiver.ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, tj.findViewById(R.id.m_tjsp_lv));
	}

	@Test
	public void pullingRecommendedGoodsWithoutACategoryDoesNothing() {
		M_SY home = HomeTest.openHome();
		// Nothing to recommend near: the category request fails.
		server.data().put("products", new JSONArray());
		pullWithoutCategory(home);
		// No reply at all: the service is down.
		server.stop();
		pullWithoutCategory(home);
		server = wcf.WcfServer.start(8731);
	}

	/**
	 * Down, up and down pulls on a screen whose category load failed must neither load rows nor
	 * throw.
	 */
	static void pullWithoutCategory(M_SY home) {
		home.findViewById(R.id.tj_rl).performClick();
		M_TJSP tj = next(home, M_TJSP.class);
		settle();
		PullToRefreshListView ptr = (PullToRefreshListView) tj.findViewById(R.id.m_tjsp_lv);
		drag(ptr, 400);
		drag(ptr, -400);
		drag(ptr, 400);
		assertEquals(0, goods(tj).getAdapter().getCount());
	}

	@Test
	public void recommendedGoodsTotalAServerLineWithoutADiscount() {
		registered(501, "脉动 600ml", "5", 2);
		// A blank discount on the server line means it is priced at lsj: 2 × 5 = 10.0, leaving 15
		// − 10 = 5.0.
		server.data().getJSONObject("carts").getJSONObject(PHONE).getJSONArray("gwcsp").getJSONObject(0).put("zkj", "");
		final M_TJSP tj = openRecommended();
		waitUntil(() -> goods(tj).getAdapter().getCount() == 5);
		assertEquals("10.0", text(tj, R.id.gwc_all_price_tv));
		assertEquals("5.0", text(tj, R.id.gwc_low_price_tv));
	}

	@Test
	public void recommendedGoodsReplySerializesWithItsRows() throws Exception {
		M_TJSPJReturn reply = JSON.parseObject("{State:true,ErrDes:'成功',jsonObj:{gGSPLB:[{id:1,name:'可口可乐 330ml'}]}}", M_TJSPJReturn.class);
		// Java serialization throws NotSerializableException if any nested object is not
		// Serializable, which fails the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(reply);
	}

	@Test
	public void phoneVerificationKeepsOneSmsObserverAndShowsAnUnreachableService() {
		localLine("18", "脉动 600ml", "5", "0", 3);
		final M_GWC cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
		ActivityController<M_PHONE> screen = Robolectric.buildActivity(M_PHONE.class, shadowOf(cart).getNextStartedActivity()).setup();
		M_PHONE phone = screen.get();
		// The SMS content URI whose observers are counted.
		Uri sms = Uri.parse("content://sms/");
		((TextView) phone.findViewById(R.id.sjh_et)).setText(PHONE);
		// Two code requests in a row must still leave exactly one observer on the SMS provider.
		for (int i = 0; i < 2; i++) {
			phone.findViewById(R.id.sjh_yzm_tv).performClick();
			settle();
		}
		assertEquals(1, shadowOf(phone.getContentResolver()).getContentObservers(sms).size());

		server.stop();
		phone.findViewById(R.id.sjh_yzm_tv).performClick();
		settle();
		// With the server down, a code request shows the service error toast.
		assertEquals("系统服务异常!", toast());
		((TextView) phone.findViewById(R.id.sjh_yzm_et)).setText("123456");
		phone.findViewById(R.id.sjh_yz_tv).performClick();
		settle();
		// Verifying then fails as well, and the phone screen stays open.
		assertFalse(phone.isFinishing());

		screen.pause().stop().destroy();
		// Destroying the screen unregisters its observer.
		assertEquals(0, shadowOf(phone.getContentResolver()).getContentObservers(sms).size());
	}

	@Test
	public void discountsWithZerosPriceTheLinesAndTheirClicks() {
		localLine("21", "维达卷纸 10卷", "25", "20.00", 1);
		localLine("15", "王老吉 310ml", "4", "0.00", 2);
		// Lines of 1 × 20.00, 2 × 4 and 1 × 10.5: 20 + 8 + 10.5 = 38.5.
		localLine("25", "德芙巧克力 43g", "11", "10.5", 1);
		final M_GWC cart = openCart();
		// 20.00 and 10.5 are discounts; 0.00 is none (list price 4).
		assertEquals("38.5", text(cart, R.id.total));
		View first = row(lines(cart), 0);
		// The discount keeps its digits as stored, followed by the yuan suffix.
		assertEquals("20.00元", ((TextView) first.findViewById(R.id.xzTV)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.gsTV).getVisibility());
		row(lines(cart), 1).findViewById(R.id.recude).performClick();
		// Minus on the second line lowers the total by its 4 right away, to 34.5, before the save
		// is waited for.
		assertEquals("34.5", text(cart, R.id.total));
		settle();
		row(lines(cart), 1).findViewById(R.id.add).performClick();
		// Plus brings it back to 38.5.
		assertEquals("38.5", text(cart, R.id.total));
		settle();
	}

	@Test
	public void cartAdapterStartsFromTheTotalItIsGiven() {
		localLine("13", "可口可乐 330ml", "3", "0", 1);
		M_GWC cart = openCart();
		TextView total = new TextView(cart);
		// The adapter starts from 9.5, not the cart's 3; plus on the 3-yuan line gives 12.5, so it
		// adds to the total it was given.
		GwcAdapter adapter = new GwcAdapter(cart, app.getGwcDao().getJson(app.getIMEI(), app.getICCID()), 9.5, total, new TextView(cart));
		adapter.getView(0, null, lines(cart)).findViewById(R.id.add).performClick();
		assertEquals("12.5", total.getText().toString());
		settle();
	}

	@Test
	public void notRegisteredAddKeepsADiscountWithZeroDigits() {
		// Gives the 21st server product a discount of 10.5, which makes it the first
		// recommendation.
		server.data().getJSONArray("products").getJSONObject(20).put("zkj", "10.5");
		localLine("13", "可口可乐 330ml", "3", "0", 1);
		final M_GWC cart = openCart();
		assertEquals("维达卷纸 10卷", name(grid(cart), 0));
		grid(cart).performItemClick(row(grid(cart), 0), 0, 0);
		waitUntil(() -> lines(cart).getAdapter().getCount() == 2);
		// The stored line keeps "10.5" exactly as given.
		assertEquals("10.5", app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).get(1).getZkj());
		assertEquals("13.5", text(cart, R.id.total));
		// 3 + 10.5 = 13.5, and 15 − 13.5 = 1.5.
		assertEquals("1.5", text(cart, R.id.sprnoney));
		// Recommended for the shortfall of 1.5, asked as 2: the 2 yuan water first.
		assertEquals("怡宝纯净水 555ml", name(grid(cart), 0));
	}

	@Test
	public void deleteInAnMShopCartKeepsTheShopId() {
		for (String id : new String[] { "1", "2" }) {
			M_DDMX line = HomeTest.cartLine(id, "3", 1, "m1,2");
			// Two local lines of the combined shop "m1,2", stored under that shop id.
			app.getGwcDao().insert(JSON.toJSONString(line), "m1,2", app.getIMEI(), app.getICCID());
		}
		app.getConstants().setBLD_id("m1,2");
		final M_GWC cart = openCart();
		grid(cart).performItemClick(row(grid(cart), 0), 0, 0);
		waitUntil(() -> lines(cart).getAdapter().getCount() == 3);
		row(lines(cart), 0).findViewById(R.id.recude).performClick();
		settle();
		assertEquals(2, lines(cart).getAdapter().getCount());
		// Minus at count 1 deletes the first line, and the current store stays "m1,2" afterwards.
		assertEquals("m1,2", app.getConstants().getBLD_id());
	}

	@Test
	public void countsAfterABuyLeftForTheAddresses() {
		registered(501, "脉动 600ml", "5", 2, 502, "怡宝纯净水 555ml", "2", 3);
		final M_GWC cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		// The address screen opens while the cart behind it stays usable.
		next(cart, M_PROFILE.class);
		row(lines(cart), 0).findViewById(R.id.add).performClick();
		settle();
		assertEquals(2, lines(cart).getAdapter().getCount());
		assertEquals("21.0", text(cart, R.id.total));
		// Plus on the first line gives 3 × 5 + 3 × 2 = 21.0, and that row shows a count of 3.
		assertEquals("3", ((TextView) row(lines(cart), 0).findViewById(R.id.cView)).getText().toString());
	}

	@Test
	public void registeredAddThatFailsIsShownAndChangesNothing() {
		registered(501, "脉动 600ml", "5", 2);
		final M_GWC cart = openCart();
		server.stop();
		grid(cart).performItemClick(row(grid(cart), 0), 0, 0);
		waitUntil(() -> "系统服务异常!".equals(toast()));
		assertEquals(1, lines(cart).getAdapter().getCount());
		// With the server down, a grid add shows the service error and leaves the single line and
		// the 10.0 total.
		assertEquals("10.0", text(cart, R.id.total));
		server = WcfServer.start(8731);
	}

	/** An order of PHONE's (registered on this device) in the service's list: shop, total and items. */
	void orderOf(String id, String shopId, String pay, M_DDMX... lines) {
		registered();
		// Also stores PHONE as the app's phone number; the order starts in the placed state, with
		// its lines converted to JSON.
		app.getConstants().setPhone_num(PHONE);
		JSONObject o = JSON.parseObject("{loginphone:'" + PHONE + "',sHDZ:'东城区南池子小区2号楼',bZ:'',paystate:'下单',time:'2026/01/02 10:00'}");
		server.data().getJSONArray("orders").add(o.fluentPut("id", id).fluentPut("shop_id", shopId).fluentPut("pay", pay)
				.fluentPut("gwcsp", JSON.toJSON(Arrays.asList(lines))));
	}

	/** The order detail as the family book opens it (type 0), once loaded. */
	M_QD openOrder(String paynum) {
		// Opens the detail straight from an intent carrying the order number and type 0.
		M_QD qd = Robolectric.buildActivity(M_QD.class, new Intent(app, M_QD.class).putExtra("paynum", paynum).putExtra("type", 0)).setup().get();
		settle();
		return qd;
	}

	@Test
	public void orderDetailUnknownEmptyOrWithoutAReply() {
		orderOf("900", "1", "0");
		M_QD unknown = openOrder("404");
		assertEquals("订单不存在", toast());
		assertEquals(View.GONE, unknown.findViewById(R.id.qd_two_order_tv).getVisibility());
		// An unknown id gives a not-found toast and hides both the order-again and back-to-shop
		// buttons.
		assertEquals(View.GONE, unknown.findViewById(R.id.qd_back_bld_tv).getVisibility());

		M_QD empty = openOrder("900");
		assertEquals("￥0", text(empty, R.id.qd_order_all_price_tv));
		// An order with no lines shows ￥0 and an empty list.
		assertEquals(0, ((ListView) empty.findViewById(R.id.dq_good_list_nslv)).getAdapter().getCount());

		// No reply: to the load, to cancel and to order again.
		server.stop();
		M_QD offline = openOrder("900");
		assertEquals("系统服务异常!", toast());
		// With the server down, loading shows the service error and hides back-to-shop.
		assertEquals(View.GONE, offline.findViewById(R.id.qd_back_bld_tv).getVisibility());
		ShadowToast.reset();
		empty.findViewById(R.id.qd_cencel_order_tv).performClick();
		settle();
		assertEquals("系统服务异常!", toast());
		// Cancel without a reply keeps its button visible.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.qd_cencel_order_tv).getVisibility());
		ShadowToast.reset();
		empty.findViewById(R.id.qd_two_order_tv).performClick();
		settle();
		assertEquals("系统服务异常!", toast());
		// Order again without a reply starts nothing.
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void backToTheMShopBeforeAFixOpensNothingAndLeavingStopsTheSearch() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// No last known GPS position, so no location is available when back-to-shop is tapped.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		orderOf("901", "m1,2", "5", HomeTest.cartLine("11", "5", 1, "m1,2"));
		ActivityController<M_QD> screen = Robolectric.buildActivity(M_QD.class,
				new Intent(app, M_QD.class).putExtra("paynum", "901").putExtra("type", 0)).setup();
		M_QD qd = screen.get();
		settle();
		qd.findViewById(R.id.qd_back_bld_tv).performClick();
		settle();
		assertNull(shadowOf(qd).getNextStartedActivity());
		// Back to the shop starts nothing and shows the service error toast.
		assertEquals("系统服务异常!", toast());

		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		screen.pause().stop().destroy();
		// The screen is still listening for location updates, and destroying it removes every
		// listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void recommendedGoodsFailingToLoadOrPullCloseTheirWaitAndPullAgain() {
		M_SY home = HomeTest.openHome();
		// After the category request, the goods requests fail.
		final int[] reads = { 0 };
		// The first iteration over shops, the category request, succeeds; every later one throws,
		// so the goods requests fail.
		server.data().put("shops", new JSONArray(server.data().getJSONArray("shops")) {
			@Override
			public Iterator<Object> iterator() {
				if (++reads[0] >= 2)
					throw new IllegalStateException("service down");
				return super.iterator();
			}
		});
		// Retried online: the layout is rebuilt, its receiver stays registered once.
		final Object before = ShadowDialog.getLatestDialog();
		final M_TJSP tj = retriedOnline(home, R.id.tj_rl, M_TJSP.class);
		// Waits for a dialog newer than any shown before the retry to close, which means the
		// failed load ended its wait.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, goods(tj).getAdapter().getCount());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(M_TJSP.TJSP_Receiver.ACTION)).size());

		// A pull while the service is down ends; once it is back, the next pull loads.
		server.stop();
		final PullToRefreshListView ptr = (PullToRefreshListView) tj.findViewById(R.id.m_tjsp_lv);
		drag(ptr, 400);
		// The pull with the server down must still end, with the pull view's first child back at
		// height 0.
		waitUntil(() -> ptr.getChildAt(0).getLayoutParams().height == 0);
		server = wcf.WcfServer.start(8731);
		drag(ptr, 400);
		// Once the server is back, the next pull loads 5 goods.
		waitUntil(() -> goods(tj).getAdapter().getCount() == 5);
	}

	@Test
	public void phoneVerificationWhoseUserInfoGoesUnansweredStaysOnThePhone() {
		localLine("18", "脉动 600ml", "5", "0", 3);
		// The service can't read PHONE's user info; the code and the login still answer.
		server.data().getJSONObject("users").put(PHONE, 0);
		final M_GWC cart = openCart();
		cart.findViewById(R.id.buy).performClick();
		final M_PHONE phone = next(cart, M_PHONE.class);
		((TextView) phone.findViewById(R.id.sjh_et)).setText(PHONE);
		phone.findViewById(R.id.sjh_yzm_tv).performClick();
		settle();
		((TextView) phone.findViewById(R.id.sjh_yzm_et)).setText(server.smsCode(PHONE));
		phone.findViewById(R.id.sjh_yz_tv).performClick();
		settle();
		assertFalse(phone.isFinishing());
		// Verification then neither finishes the phone screen nor opens another screen.
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void cartWithoutAReplyTellsAndKeepsItsLines() {
		// A guest's cart: the reload after a grid add, then + and - without a reply.
		localLine("13", "可口可乐 330ml", "3", "0", 1);
		final M_GWC cart = openCart();
		server.stop();
		grid(cart).performItemClick(row(grid(cart), 0), 0, 0);
		settle();
		assertEquals("系统服务异常!", toast());
		assertEquals(1, lines(cart).getAdapter().getCount());
		// A grid add fails with the service error and keeps the single line at 3.0.
		assertEquals("3.0", text(cart, R.id.total));
		row(lines(cart), 0).findViewById(R.id.add).performClick();
		settle();
		assertEquals(1, lines(cart).getAdapter().getCount());
		// Plus still counts locally: 2 × 3 = 6.0.
		assertEquals("6.0", text(cart, R.id.total));
		for (int i = 0; i < 2; i++) {
			row(lines(cart), 0).findViewById(R.id.recude).performClick();
			settle();
		}
		// Two minus taps take the line from 2 to 1, and at 1 delete it, which leaves the cart
		// empty.
		assertEquals(0, lines(cart).getAdapter().getCount());

		// A registered cart: buy, then the cart opened, without a reply.
		server = WcfServer.start(8731);
		// 3 × 5 = 15 meets the minimum, so buying would otherwise go on to the next step.
		registered(501, "脉动 600ml", "5", 3);
		final M_GWC registered = openCart();
		server.stop();
		ShadowToast.reset();
		registered.findViewById(R.id.buy).performClick();
		settle();
		assertEquals("系统服务异常!", toast());
		// Buying without a reply starts nothing.
		assertNull(shadowOf(registered).getNextStartedActivity());
		ShadowToast.reset();
		M_GWC offline = Robolectric.buildActivity(M_GWC.class).setup().get();
		settle();
		assertEquals("系统服务异常!", toast());
		// A cart opened with no server shows the error and a total of 0.
		assertEquals("0", text(offline, R.id.total));
		server = WcfServer.start(8731);
	}

	@Test
	public void recommendedGoodsReplacingTheCartWithTheServiceDownSaysSo() {
		registered(501, "脉动 600ml", "5", 2);
		// The server cart now belongs to shop 3, so adding from store 1 first asks in a dialog
		// before replacing it.
		server.data().getJSONObject("carts").getJSONObject(PHONE).put("shop_id", "3");
		final M_TJSP tj = openRecommended();
		waitUntil(() -> goods(tj).getAdapter().getCount() == 5);
		row(goods(tj), 0).findViewById(R.id.add_button_tv).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming with the server down shows the network message.
		waitUntil(() -> "请检查网络".equals(toast()));
		server = wcf.WcfServer.start(8731);
	}

	@Test
	public void anAddressPickedWithTheServiceDownKeepsTheAddresses() {
		M_PROFILE profile = buyToAddresses();
		final ListView list = lines(profile);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		server.stop();
		list.performItemClick(row(list, 0), 0, 0);
		settle();
		// Picking the address with the server down keeps the address screen open.
		assertFalse(profile.isFinishing());
		server = wcf.WcfServer.start(8731);
	}
}
