/*
 * Robolectric tests that drive the shop screens, the search screen and adding to the cart against
 * the local WcfServer held in the server field, checking the lists, prices and where the cart ends
 * up. Each test opens the home screen, reaches a shop through its header (mShop) or its list
 * (store), and moves between screens with open and back, which replay the start-for-result handoff
 * by hand. Without register the cart lives in the app's dao, read by localCart; after register it
 * lives in the server data under PHONE, read by serverCart. Several tests stop the server partway
 * through and start it again on port 8731 before the steps that need it.
 */
package com.m.buyfujin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.m.buyfujin.activity.M_BLD;
import com.m.buyfujin.activity.M_D;
import com.m.buyfujin.activity.M_GWC;
import com.m.buyfujin.activity.M_SPFIND;
import com.m.buyfujin.activity.M_SY;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.pop.ListPop;
import com.m.buyfujin.utils.M_HELPER;
import com.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.HostApplication;
import wcf.WcfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shops, search and adding to the cart. */
public class ShopTest extends AppTest {

	/**
	 * Used both to register and as the key of this device's cart inside the server's "carts"
	 * object, so register, serverCart and the failing-cart test must all use it.
	 */
	private static final String PHONE = "13800138000";
	/** What every caller toasts when the product is in the cart already. */
	private static final String IN_CART = "购物车内已存在此商品,请更新购物车商品数量！";

	/**
	 * Reset before each test from the singleton, so the constants and dao written here are the
	 * ones the screens read.
	 */
	private MfujinApplication app;

	@Before
	public void welcomeSeen() {
		app = MfujinApplication.getInstance();
		// Set before every test, ahead of HomeTest.openHome building the home screen.
		app.getConstants().setFirst(true);
	}

	/**
	 * Runs registered with a cart line already on the server, so the first page, paging, a
	 * category and the footer totals all come from service data.
	 */
	@Test
	public void mShopFromTheHomeHeader() {
		// Registered: with a phone a pull up asks the next page (addWhileNotRegistered pages without one).
		register();
		M_DDMX water = HomeTest.cartLine("7", "2", 2, "m1,2");
		water.setZkj("0");
		// Seeds the server cart for PHONE before home opens, so the 4.0 total checked later comes
		// from this line and not from a tap.
		M_HELPER.getInstance(app).wcfExec("M_S_GWC", "AddGWC", new String[] { "ddmxjson=" + JSON.toJSONString(water), "sjh=" + PHONE });
		M_SY home = HomeTest.openHome();
		// mShop returns only once the list container is visible, so the first page is loaded here.
		M_D d = mShop(home);

		assertEquals("买附近M店", text(d, R.id.linear_top_center_title_tv));
		ExpandableListView cats = (ExpandableListView) d.findViewById(R.id.m_d_elv);
		// Group 0 expanded with three children fixes the flat positions that the category clicks
		// below rely on.
		assertEquals(3, cats.getExpandableListAdapter().getGroupCount());
		assertTrue(cats.isGroupExpanded(0));
		assertEquals(3, cats.getExpandableListAdapter().getChildrenCount(0));
		PullToRefreshListView pull = (PullToRefreshListView) d.findViewById(R.id.m_d_lv);
		ListView goods = pull.getRefreshableView();
		// The first page holds five rows; paging below adds to it.
		assertEquals(Arrays.asList("可口可乐 330ml", "雪碧 330ml", "百事可乐 500ml", "美汁源果粒橙 450ml", "康师傅冰红茶 500ml"), names(goods));
		View cola = row(goods, 0), pepsi = row(goods, 2);
		// Cola has no separate list price, so its lsj view stays GONE; pepsi shows both, ￥3.5 and
		// ￥3.
		assertEquals(View.GONE, cola.findViewById(R.id.m_d_item_lsj_tv).getVisibility());
		assertEquals("￥3", text(cola, R.id.m_d_item_zkj_tv));
		assertEquals("￥3.5", text(pepsi, R.id.m_d_item_lsj_tv));
		assertEquals("￥3", text(pepsi, R.id.m_d_item_zkj_tv));
		assertEquals(1, ((ViewGroup) pepsi.findViewById(R.id.m_d_item_icon_ll)).getChildCount());

		// A pull up from the end of the list asks for page two: 5 rows plus 2 gives the 7 awaited.
		pull(pull, false);
		waitUntil(() -> goods.getAdapter().getCount() == 7);
		assertEquals("农夫山泉 550ml", text(row(goods, 6), R.id.m_d_item_name_tv));
		// A pull down reloads page one, and the count falling back to 5 shows the list was
		// replaced, not appended to.
		pull(pull, true);
		waitUntil(() -> goods.getAdapter().getCount() == 5);

		// Flat position 2: group 0's second sub-category, 果汁茶饮.
		cats.performItemClick(null, 2, 0);
		waitUntil(() -> names(goods).equals(Arrays.asList("美汁源果粒橙 450ml", "康师傅冰红茶 500ml", "统一绿茶 500ml")));

		// Each total and remainder pair asserted for this shop adds up to 20: 4.0 + 16.0 here, 3.0
		// + 17.0, 6.5 + 13.5 and 3.5 + 16.5 in the other tests.
		assertEquals("4.0", text(d, R.id.m_bld_allprice_tv));
		assertEquals("16.0", text(d, R.id.m_bld_low_price_tv));
		d.findViewById(R.id.m_bld_bottom_tv).performClick();
		// Only the started intent is checked; no cart screen is built, so the next step returns
		// straight from this shop.
		assertEquals(M_GWC.class.getName(), shadowOf(d).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After back the home footer shows the same totals, so the cart travels in this shop's
		// result.
		back(home, d);
		assertEquals("4.0", text(home, R.id.gwc_all_price_tv));
		assertEquals("16.0", text(home, R.id.gwc_low_price_tv));
	}

	/**
	 * Opens a store while offline, checks the offline layout, then retries online and checks the
	 * loaded store.
	 */
	@Test
	public void storeFromTheHomeList_offlineThenRetry() {
		M_SY home = HomeTest.openHome();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network info can be put back after the offline steps.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		((ListView) home.findViewById(R.id.home_bld_list_lv)).performItemClick(null, 0, 0);
		M_BLD s = open(home, M_BLD.class);
		// Offline, the store hides its bottom bar.
		assertEquals(View.GONE, s.findViewById(R.id.bottom_rl).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Retry only after the network is back; the wait on the list container marks the load as
		// done.
		s.findViewById(R.id.no_net_btn).performClick();
		waitUntil(() -> s.findViewById(R.id.m_bld_lv_rl).getVisibility() == View.VISIBLE);

		assertEquals("好邻居便利店(王府井店)", text(s, R.id.linear_top_center_title_tv));
		// The rating must be exactly 4, as the delta is 0.
		assertEquals(4f, ((RatingBar) s.findViewById(R.id.m_bld_rb)).getRating(), 0);
		ExpandableListView cats = (ExpandableListView) s.findViewById(R.id.m_bld_elv);
		assertEquals(3, cats.getExpandableListAdapter().getGroupCount());
		ListView goods = list(s, R.id.m_bld_lv);
		assertEquals(Arrays.asList("可口可乐 330ml", "芬达橙味 330ml", "王老吉 310ml", "娃哈哈纯净水 596ml", "怡宝纯净水 555ml"), names(goods));

		// Flat position 4: group 1, 零食, after group 0's three sub-categories.
		cats.performItemClick(null, 4, 0);
		waitUntil(() -> names(goods).equals(Arrays.asList("乐事薯片 70g", "旺旺雪饼 84g")));
		// Adding 旺旺雪饼 gives a 6.0 total, and 6.0 + 9.0 = 15, the sum every store pair in this
		// class reaches.
		add(goods, 1);
		waitUntil(() -> text(s, R.id.m_bld_allprice_tv).equals("6.0"));
		assertEquals("9.0", text(s, R.id.m_bld_low_price_tv));
		back(home, s);
		assertEquals("6.0", text(home, R.id.gwc_all_price_tv));
	}

	/**
	 * Without register every add goes to the local dao and nothing is sent to the server cart.
	 */
	@Test
	public void addWhileNotRegistered_keepsTheCartOnTheDevice() {
		M_SY home = HomeTest.openHome();
		M_D d = mShop(home);
		// Paging works with no registered phone; the count reaching 7 shows page two arrived.
		pull((PullToRefreshListView) d.findViewById(R.id.m_d_lv), false);
		waitUntil(() -> list(d, R.id.m_d_lv).getAdapter().getCount() == 7);
		// Cola alone: 3.0 total, 17.0 left to 20.
		add(list(d, R.id.m_d_lv), 0);
		waitUntil(() -> text(d, R.id.m_bld_allprice_tv).equals("3.0"));
		assertEquals("17.0", text(d, R.id.m_bld_low_price_tv));

		// A second product of the M shop, found by search; its footer holds the cart from the start.
		d.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(d, M_SPFIND.class);
		assertEquals("17.0", text(f, R.id.gwc_low_price_tv));
		// "百事" matches one product, pepsi.
		search(f, "百事");
		ListView results = list(f, R.id.listsp);
		waitUntil(() -> results.getAdapter().getCount() == 1);
		add(results, 0);
		// 6.5 is cola's 3.0 plus pepsi's 3.5, so the search screen sums the lines already in the
		// cart.
		waitUntil(() -> text(f, R.id.gwc_all_price_tv).equals("6.5"));
		back(d, f);
		// Back from search updates the shop's footer too.
		assertEquals("6.5", text(d, R.id.m_bld_allprice_tv));

		List<M_DDMX> cart = localCart();
		assertEquals(2, cart.size());
		// The second local line is pepsi, identified by its gtin.
		assertEquals("6900000000035", cart.get(1).getGtin());
		// The local cart is tied to the M shop's id "m1,2".
		assertEquals("m1,2", app.getConstants().getBLD_id());
		// The server holds no cart at all, so no add reached it.
		assertTrue(server.data().getJSONObject("carts").isEmpty());
		back(home, d);
		assertEquals("6.5", text(home, R.id.gwc_all_price_tv));
		assertEquals("13.5", text(home, R.id.gwc_low_price_tv));
	}

	/**
	 * Registered, adds go to the server cart; a repeat is refused, and a product from the other
	 * kind of shop asks before replacing the cart.
	 */
	@Test
	public void addWhileRegistered_usesTheServerCart() {
		register();
		M_SY home = HomeTest.openHome();
		M_BLD s = store(home, 0);
		ListView goods = list(s, R.id.m_bld_lv);
		add(goods, 0);
		waitUntil(() -> text(s, R.id.m_bld_allprice_tv).equals("3.0"));
		// One line on the server after one add.
		assertEquals(1, serverCart().getJSONArray("gwcsp").size());
		add(goods, 0);
		waitUntil(() -> IN_CART.equals(ShadowToast.getTextOfLatestToast()));
		// The refused repeat leaves the server at one line.
		assertEquals(1, serverCart().getJSONArray("gwcsp").size());
		back(home, s);

		// The cart holds a store's product: the M shop offers to replace it.
		M_D d = mShop(home);
		add(list(d, R.id.m_d_lv), 2);
		confirm("当前购物车商品为便利店商品，是否清空购物车商品，重新添加？");
		// 3.5 is pepsi alone, so the store's cola was cleared before pepsi went in.
		waitUntil(() -> text(d, R.id.m_bld_allprice_tv).equals("3.5"));
		assertEquals("16.5", text(d, R.id.m_bld_low_price_tv));
		// The server cart moves to the M shop and holds only pepsi.
		assertEquals("m1,2", serverCart().getString("shop_id"));
		assertEquals("6900000000035", serverCart().getJSONArray("gwcsp").getJSONObject(0).getString("gtin"));
		// Registered adds never write the local dao.
		assertTrue(localCart().isEmpty());
	}

	/**
	 * Covers the keyword chips, the empty-search toast, the suggestion popup and adding from the
	 * results.
	 */
	@Test
	public void searchInAShop() {
		// Search history is stored as a JSON array string; its entry is expected after the server
		// keywords.
		app.getConstants().setSearch_Key("[\"雪饼\"]");
		M_SY home = HomeTest.openHome();
		M_BLD s = store(home, 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		ViewGroup chips = (ViewGroup) f.findViewById(R.id.m_spfind_ll);
		// Seven chips: six keywords from the service, then "雪饼" from history at the end.
		waitUntil(() -> texts(chips).size() == 7);
		assertEquals(Arrays.asList("可乐", "矿泉水", "薯片", "饼干", "纸巾", "坚果", "雪饼"), texts(chips));

		f.findViewById(R.id.sstx).performClick();
		// Tapping search with an empty box only toasts.
		assertEquals("请输入要搜索的商品名称", ShadowToast.getTextOfLatestToast());

		// A chip fills the search box and brings up the suggestion popup.
		chip(chips, "可乐").performClick();
		assertEquals("可乐", text(f, R.id.ssed));
		// The popup is reached through the field named listPop.
		ListPop pop = ReflectionHelpers.getField(f, "listPop");
		waitUntil(() -> pop.isShowing() && pop.adapter.getCount() == 2);
		assertEquals("百事可乐 500ml", pop.adapter.getItem(1).title);

		((ListView) pop.getContentView()).performItemClick(null, 0, 0);
		ListView results = list(f, R.id.listsp);
		waitUntil(() -> results.getVisibility() == View.VISIBLE);
		// Picking suggestion 0 shows the single matching product.
		assertEquals(Arrays.asList("可口可乐 330ml"), names(results));
		add(results, 0);
		waitUntil(() -> text(f, R.id.gwc_all_price_tv).equals("3.0"));
		// 3.0 + 12.0 = 15 for this store; unregistered, the line lands in the local dao.
		assertEquals("12.0", text(f, R.id.gwc_low_price_tv));
		assertEquals(1, localCart().size());
		back(s, f);
		// Back from search updates the store's footer.
		assertEquals("3.0", text(s, R.id.m_bld_allprice_tv));
	}

	/**
	 * Unregistered, the same product added twice is refused with IN_CART and the cart stays at one
	 * line.
	 */
	@Test
	public void theSameProductAgainIsRefused() {
		M_SY home = HomeTest.openHome();
		M_BLD s = store(home, 0);
		ListView goods = list(s, R.id.m_bld_lv);
		add(goods, 0);
		waitUntil(() -> text(s, R.id.m_bld_allprice_tv).equals("3.0"));
		add(goods, 0);
		waitUntil(() -> IN_CART.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, localCart().size());
		// The refused add leaves the total at cola's 3.0.
		assertEquals("3.0", text(s, R.id.m_bld_allprice_tv));
	}

	/**
	 * A local cart from the M shop is replaced after confirming, when a store product is added.
	 */
	@Test
	public void aProductOfAnotherShopOffersToReplaceTheCart() {
		M_DDMX cola = HomeTest.cartLine("6900000000011", "3", 1, "m1,2");
		cola.setZkj("0");
		app.getConstants().setBLD_id("m1,2");
		// Seeds the local dao directly with an M shop line, with BLD_id matching it.
		app.getGwcDao().insert(JSON.toJSONString(cola), "m1,2", app.getIMEI(), app.getICCID());
		M_SY home = HomeTest.openHome();
		M_BLD s = store(home, 0);
		// Row 2 is 王老吉.
		add(list(s, R.id.m_bld_lv), 2);
		confirm("当前购物车商品不是此便利店商品，是否清空购物车商品，重新添加？");
		waitUntil(() -> text(s, R.id.m_bld_allprice_tv).equals("4.0"));
		// 4.0 + 11.0 = 15, so only the new line counts.
		assertEquals("11.0", text(s, R.id.m_bld_low_price_tv));
		List<M_DDMX> cart = localCart();
		assertEquals(1, cart.size());
		// The one line left and the constants both carry the store's id "1", so the M shop line is
		// gone.
		assertEquals("1", cart.get(0).getBld_id());
		assertEquals("1", app.getConstants().getBLD_id());
	}

	/**
	 * The next search page is appended: the five first rows stay and only the sixth is added.
	 */
	@Test
	public void searchPagingAddsOnlyTheNextRows() {
		M_SY home = HomeTest.openHome();
		M_BLD s = store(home, 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		search(f, "ml");
		PullToRefreshListView pull = (PullToRefreshListView) f.findViewById(R.id.listsp);
		ListView results = pull.getRefreshableView();
		waitUntil(() -> results.getAdapter().getCount() == 5);
		pull(pull, false);
		waitUntil(() -> results.getAdapter().getCount() == 6);
		// No row appears twice and none is lost.
		assertEquals(Arrays.asList("可口可乐 330ml", "芬达橙味 330ml", "王老吉 310ml", "娃哈哈纯净水 596ml", "怡宝纯净水 555ml", "脉动 600ml"), names(results));
	}

	// ---- the user's moves ----

	/** Registers the device for PHONE by the service's SMS code. */
	private void register() {
		M_HELPER h = M_HELPER.getInstance(app);
		// SendCheckCode must run before regUser, which passes the code the server holds for PHONE,
		// read back through smsCode.
		h.wcfExec("M_S_ZHGL", "SendCheckCode", new String[] { "PhoneNum=" + PHONE });
		h.wcfExec("M_S_ZHGL", "regUser", new String[] { "CheckNUM=" + server.smsCode(PHONE), "PhoneNum=" + PHONE,
				"ICCID=" + app.getICCID(), "IMEI=" + HostApplication.DEVICE_ID });
	}

	/** The screen that from started for a result, created and shown. */
	private static <T extends Activity> T open(Activity from, Class<T> c) {
		// Takes the next start-for-result, asserts its target and builds the screen with that same
		// intent, so its extras reach the screen; setup runs it up to resumed. A missing start
		// gives null here and fails on .intent.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Back key on child, its result handed to from. */
	private static void back(Activity from, Activity child) {
		child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The screen must finish on the back key, or no result would be handed back.
		assertTrue(child.isFinishing());
		// receiveResult matches the child's intent to the request that from made and delivers the
		// child's code and result intent to it.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), parcelled(shadowOf(child).getResultIntent()));
	}

	private static M_D mShop(M_SY home) {
		// The header tap starts the screen for a result; open picks that up.
		home.findViewById(R.id.home_m_info_rl).performClick();
		M_D d = open(home, M_D.class);
		// The list container turning visible marks the first load as done.
		waitUntil(() -> d.findViewById(R.id.m_d_lv_rl).getVisibility() == View.VISIBLE);
		return d;
	}

	private static M_BLD store(M_SY home, int position) {
		((ListView) home.findViewById(R.id.home_bld_list_lv)).performItemClick(null, position, position);
		M_BLD s = open(home, M_BLD.class);
		waitUntil(() -> s.findViewById(R.id.m_bld_lv_rl).getVisibility() == View.VISIBLE);
		return s;
	}

	/** Taps a product row's add button. */
	private static void add(ListView goods, int position) {
		// row builds a fresh view for the position, so the tap reaches the button's listener as
		// the adapter set it up.
		row(goods, position).findViewById(R.id.add_button_tv).performClick();
	}

	/** Scrolls to the list's top and drags it down, or to its end and drags it up, and lets go. */
	private static void pull(PullToRefreshListView list, boolean down) {
		// Down drags from y 5 through 35 to 900; up drags from 900 through 870 to 5. The small
		// first step lets the gesture start before the long move.
		float from = down ? 5 : 900, to = down ? 900 : 5, step = down ? 30 : -30;
		long t = SystemClock.uptimeMillis();
		ListView l = list.getRefreshableView();
		// The list must sit at the matching end, or the pull view would not treat the drag as a
		// pull.
		l.setSelection(down ? 0 : l.getCount() - 1);
		// Lets the selection settle before the touch events arrive.
		shadowOf(Looper.getMainLooper()).idle();
		// All events share one timestamp and x 10; only y changes.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, from + step, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static void search(M_SPFIND f, String key) {
		((TextView) f.findViewById(R.id.ssed)).setText(key);
		f.findViewById(R.id.sstx).performClick();
	}

	/** The replace-cart dialog confirmed with the service down: told, and the cart's shop stays. */
	private void replaceWhileDown(String message) {
		// The dialog must be up before the server stops, so only the request the confirm sends
		// fails.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String shop = app.getConstants().getBLD_id();
		server.stop();
		// Clears old toasts so the wait matches only the failure toast.
		ShadowToast.reset();
		confirm(message);
		waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// The cart's shop id is the same as before the confirm.
		assertEquals(shop, app.getConstants().getBLD_id());
		// Restarts the server for whatever follows, reassigning the shared field.
		server = WcfServer.start(8731);
	}

	private static void confirm(String message) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The exact message tells which replace case was taken.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// ---- what the user sees ----

	private static ListView list(Activity a, int id) {
		// Both shop lists and search results are PullToRefreshListViews; the inner ListView holds
		// the adapter.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row each call, so every read reflects
		// the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			TextView name = (TextView) row.findViewById(R.id.m_d_item_name_tv);
			// Shop rows name items in m_d_item_name_tv and search rows in m_tjsp_item_name_tv; a
			// row with neither fails here.
			names.add((name != null ? name : (TextView) row.findViewById(R.id.m_tjsp_item_name_tv)).getText().toString());
		}
		return names;
	}

	/**
	 * Walks the tree depth first and collects every leaf TextView's text in layout order, so
	 * nested rows of chips come out as one flat list.
	 */
	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				texts.addAll(texts((ViewGroup) v));
			} else if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	private static View chip(ViewGroup chips, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches text containing the key, ignoring case, so the assert makes
		// sure the key picks out exactly one chip.
		chips.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<M_DDMX> localCart() {
		// The local cart is keyed by the device's IMEI and ICCID, as the insert in
		// aProductOfAnotherShopOffersToReplaceTheCart uses.
		return app.getGwcDao().getJson(app.getIMEI(), app.getICCID());
	}

	private JSONObject serverCart() {
		// Returns null when the server holds no cart for PHONE.
		return server.data().getJSONObject("carts").getJSONObject(PHONE);
	}

	/**
	 * A local line with an empty discount is still totalled by the search footer: 7.0 for two at
	 * 3.5, and 8.0 left to 15.
	 */
	@Test
	public void searchFooterTakesACartLineWithoutDiscount() {
		CartTest.localLine("11", "商品11", "3.5", "", 2);
		M_BLD s = store(HomeTest.openHome(), 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		assertEquals("7.0", text(f, R.id.gwc_all_price_tv));
		assertEquals("8.0", text(f, R.id.gwc_low_price_tv));
	}

	/**
	 * Registered, a search add with the server stopped toasts the failure and leaves the shop id
	 * and the footer's "0" as they were.
	 */
	@Test
	public void aFailedServerAddFromSearchIsShownAndChangesNothing() {
		register();
		M_BLD s = store(HomeTest.openHome(), 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		search(f, "可乐");
		ListView results = list(f, R.id.listsp);
		waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
		String shop = app.getConstants().getBLD_id();
		// Stopped only after the results show, so the add is the one request that fails.
		server.stop();
		add(results, 0);
		waitUntil(() -> "系统服务异常!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shop, app.getConstants().getBLD_id());
		assertEquals("0", text(f, R.id.gwc_all_price_tv));
	}

	/**
	 * Keywords picked from chips or suggestions are not saved to history; a typed search is, even
	 * when that keyword is already in it.
	 */
	@Test
	public void pickedKeywordsAndSuggestionsStayOutOfTheHistory() {
		app.getConstants().setSearch_Key("[\"雪饼\"]");
		M_BLD s = store(HomeTest.openHome(), 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		ViewGroup chips = (ViewGroup) f.findViewById(R.id.m_spfind_ll);
		waitUntil(() -> texts(chips).size() == 7);

		chip(chips, "可乐").performClick();
		ListPop pop = ReflectionHelpers.getField(f, "listPop");
		waitUntil(() -> pop.isShowing() && pop.adapter.getCount() == 2);
		((ListView) pop.getContentView()).performItemClick(null, 0, 0);
		ListView results = list(f, R.id.listsp);
		waitUntil(() -> results.getVisibility() == View.VISIBLE);
		// Picking a suggestion closes the popup.
		assertFalse(pop.isShowing());
		chip(chips, "薯片").performClick();
		// A search started from a chip's text is not saved either.
		f.findViewById(R.id.sstx).performClick();
		waitUntil(() -> names(results).equals(Arrays.asList("乐事薯片 70g")));
		assertEquals("[\"雪饼\"]", app.getConstants().getSearch_Key());

		// A typed search is kept.
		search(f, "雪饼");
		// The typed "雪饼" is appended though the same entry is already there.
		waitUntil(() -> app.getConstants().getSearch_Key().equals("[\"雪饼\",\"雪饼\"]"));
	}

	@Test
	public void searchWithTheServiceDownLeavesTheScreenAsItWas() {
		// The next page, a new search and the keywords of a new search screen, each with the service down.
		M_BLD s = store(HomeTest.openHome(), 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		search(f, "ml");
		PullToRefreshListView pull = (PullToRefreshListView) f.findViewById(R.id.listsp);
		ListView results = pull.getRefreshableView();
		waitUntil(() -> results.getAdapter().getCount() == 5);
		server.stop();
		pull(pull, false);
		// The loading dialog closes after the failed page.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		search(f, "可乐");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The failed page and the failed search leave the five rows shown.
		assertEquals(5, results.getAdapter().getCount());

		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND g = open(s, M_SPFIND.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A new search screen opened with the server down still shows the keyword area.
		assertEquals(View.VISIBLE, g.findViewById(R.id.m_spfind_ll).getVisibility());
	}

	/**
	 * Both shop screens opened offline retry online, keep their content on the broadcasts, and
	 * reload fresh after going offline again.
	 */
	@Test
	public void shopsOffline_leaveRetryAndRetryAgain() {
		M_SY home = HomeTest.openHome();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.home_m_info_rl).performClick();
		// Built through a controller so the screen can be paused and resumed while offline.
		ActivityController<M_D> c = Robolectric.buildActivity(M_D.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
		// Leaving the offline screen (home key, another app) and coming back.
		c.pause().resume();
		M_D d = c.get();
		((ListView) home.findViewById(R.id.home_bld_list_lv)).performItemClick(null, 0, 0);
		M_BLD s = open(home, M_BLD.class);
		shadowOf(cm).setActiveNetworkInfo(online);
		d.findViewById(R.id.no_net_btn).performClick();
		s.findViewById(R.id.no_net_btn).performClick();
		// Both retries must load; each list container turns visible.
		waitUntil(() -> d.findViewById(R.id.m_d_lv_rl).getVisibility() == View.VISIBLE && s.findViewById(R.id.m_bld_lv_rl).getVisibility() == View.VISIBLE);

		// Search's and the cart's back tell the shop screens; online again, they keep what they show.
		d.sendBroadcast(new Intent("MD_Receiver"));
		s.sendBroadcast(new Intent("MBLD_Receiver"));
		waitUntil(() -> d.findViewById(R.id.m_d_lv_rl).getVisibility() == View.VISIBLE && s.findViewById(R.id.m_bld_lv_rl).getVisibility() == View.VISIBLE);
		assertEquals(3, ((ExpandableListView) d.findViewById(R.id.m_d_elv)).getExpandableListAdapter().getGroupCount());
		assertEquals(3, ((ExpandableListView) s.findViewById(R.id.m_bld_elv)).getExpandableListAdapter().getGroupCount());

		// Offline again (told by the cart's back), then the retry loads the screens afresh.
		shadowOf(cm).setActiveNetworkInfo(null);
		d.sendBroadcast(new Intent("MD_Receiver"));
		s.sendBroadcast(new Intent("MBLD_Receiver"));
		// Delivers both broadcasts while still offline, before the network comes back.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(online);
		d.findViewById(R.id.no_net_btn).performClick();
		s.findViewById(R.id.no_net_btn).performClick();
		waitUntil(() -> d.findViewById(R.id.m_d_lv_rl).getVisibility() == View.VISIBLE && s.findViewById(R.id.m_bld_lv_rl).getVisibility() == View.VISIBLE);
		assertEquals(3, ((ExpandableListView) d.findViewById(R.id.m_d_elv)).getExpandableListAdapter().getGroupCount());
		assertEquals(3, ((ExpandableListView) s.findViewById(R.id.m_bld_elv)).getExpandableListAdapter().getGroupCount());
		// Each retry shows the first page of five rows.
		assertEquals(5, list(d, R.id.m_d_lv).getAdapter().getCount());
		assertEquals(5, list(s, R.id.m_bld_lv).getAdapter().getCount());
	}

	/**
	 * List and discount prices of 10 or more are both shown, in full.
	 */
	@Test
	public void discountsOfTenAndMoreAreShown() {
		// Edits the served products before any screen asks for them; products 2 and 14 are the
		// rows checked below.
		server.data().getJSONArray("products").getJSONObject(2).fluentPut("lsj", "12").put("zkj", "10.5");
		server.data().getJSONArray("products").getJSONObject(14).fluentPut("lsj", "22").put("zkj", "20.5");
		M_SY home = HomeTest.openHome();
		M_D d = mShop(home);
		View pepsi = row(list(d, R.id.m_d_lv), 2);
		assertEquals("百事可乐 500ml", text(pepsi, R.id.m_d_item_name_tv));
		assertEquals(View.VISIBLE, pepsi.findViewById(R.id.m_d_item_lsj_tv).getVisibility());
		// Prices are shown as served, after a ￥: whole numbers without decimals, halves with one
		// digit.
		assertEquals("￥12", text(pepsi, R.id.m_d_item_lsj_tv));
		assertEquals("￥10.5", text(pepsi, R.id.m_d_item_zkj_tv));
		back(home, d);

		// Row 2 of the first store is 王老吉.
		View wlj = row(list(store(home, 0), R.id.m_bld_lv), 2);
		assertEquals("王老吉 310ml", text(wlj, R.id.m_d_item_name_tv));
		assertEquals(View.VISIBLE, wlj.findViewById(R.id.m_d_item_lsj_tv).getVisibility());
		assertEquals("￥22", text(wlj, R.id.m_d_item_lsj_tv));
		assertEquals("￥20.5", text(wlj, R.id.m_d_item_zkj_tv));
	}

	/**
	 * Registered, a failing server add toasts and leaves the cart empty, both when the service
	 * errs and when it cannot be reached.
	 */
	@Test
	public void aFailedServerAddIsToldAndAddsNothing() {
		register();
		M_SY home = HomeTest.openHome();
		M_D d = mShop(home);
		// The service fails on this phone's cart.
		server.data().getJSONObject("carts").put(PHONE, new JSONObject());
		add(list(d, R.id.m_d_lv), 0);
		waitUntil(() -> "系统服务异常!".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was added after the failure.
		assertEquals("0", text(d, R.id.m_bld_allprice_tv));

		// The service cannot be reached at all.
		ShadowToast.reset();
		server.stop();
		add(list(d, R.id.m_d_lv), 0);
		waitUntil(() -> "系统服务异常!".equals(ShadowToast.getTextOfLatestToast()));
		// Restarted before back so the rest of the test has a server.
		server = WcfServer.start(8731);
		back(home, d);
		// The result handed home carries an empty cart list.
		assertEquals(0, ((List<?>) parcelled(shadowOf(d).getResultIntent()).getSerializableExtra("list_gwc")).size());
	}

	/**
	 * On both shop screens a pull down after paging returns to five rows, even when the list is
	 * laid out again during the load.
	 */
	@Test
	public void pullDownTellsTheListItIsEmptied() {
		M_SY home = HomeTest.openHome();
		M_D d = mShop(home);
		M_BLD s = store(home, 0);
		for (Activity a : new Activity[] { d, s }) {
			PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(a == d ? R.id.m_d_lv : R.id.m_bld_lv);
			ListView goods = pull.getRefreshableView();
			pull(pull, false);
			waitUntil(() -> goods.getAdapter().getCount() > 5);
			pull(pull, true);
			// The list is laid out again (a little shorter) while the first page is on its way.
			goods.layout(goods.getLeft(), goods.getTop(), goods.getRight(), goods.getBottom() - 1);
			waitUntil(() -> goods.getAdapter().getCount() == 5);
		}
	}

	/**
	 * Needs native graphics so text widths are real; under the default mode the width check below
	 * could not fail.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFirstKeywordWiderThanTheScreenTakesTheFirstRow() {
		// Measured with real text widths (native graphics), wider than the 320 px screen.
		server.data().getJSONArray("keys").add(0, "康师傅冰红茶柠檬味饮料五百毫升整箱装二十四瓶");
		M_BLD s = store(HomeTest.openHome(), 0);
		s.findViewById(R.id.search_ib).performClick();
		M_SPFIND f = open(s, M_SPFIND.class);
		ViewGroup chips = (ViewGroup) f.findViewById(R.id.m_spfind_ll);
		waitUntil(() -> texts(chips).size() == 7);
		// The wide keyword still gets the first row's first place, not dropped or moved.
		assertEquals("康师傅冰红茶柠檬味饮料五百毫升整箱装二十四瓶", texts((ViewGroup) chips.getChildAt(0)).get(0));
	}

	/**
	 * Each M shop action with the server down leaves the screen as it was; afterwards a registered
	 * replace is tried with the server down.
	 */
	@Test
	public void theMShopWithTheServiceDownStaysAsItWas() {
		// Opening, a guest's add (its product reload), a category and the next page, each with the service down.
		M_SY home = HomeTest.openHome();
		server.stop();
		home.findViewById(R.id.home_m_info_rl).performClick();
		open(home, M_D.class);
		// Opening with the server stopped toasts "请检查网络" and closes the loading dialog.
		waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		server = WcfServer.start(8731);
		M_D d = mShop(home);
		PullToRefreshListView pull = (PullToRefreshListView) d.findViewById(R.id.m_d_lv);
		server.stop();
		add(pull.getRefreshableView(), 0);
		// The guest's add still totals 3.0 locally; only the product reload fails, and its dialog
		// closes.
		waitUntil(() -> text(d, R.id.m_bld_allprice_tv).equals("3.0") && !ShadowDialog.getLatestDialog().isShowing());
		((ExpandableListView) d.findViewById(R.id.m_d_elv)).performItemClick(null, 2, 0);
		waitUntil(() -> "系统服务异常!".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// The failed category load keeps the five rows.
		assertEquals(5, pull.getRefreshableView().getAdapter().getCount());
		pull(pull, false);
		// The pull view's third child shrinks to height 0 once the failed page ends.
		waitUntil(() -> pull.getChildAt(2).getLayoutParams().height == 0);
		server = WcfServer.start(8731);
		pull(pull, true);
		// Once the server is back, the pull down loads the category chosen while it was down, so
		// that choice was kept.
		waitUntil(() -> names(pull.getRefreshableView()).equals(Arrays.asList("美汁源果粒橙 450ml", "康师傅冰红茶 500ml", "统一绿茶 500ml")));

		// Registered: replacing a store's cart with the service down is told and keeps the cart's shop.
		register();
		// Seeds the server cart with a line from shop "1", so adding in the M shop asks to replace
		// it.
		M_HELPER.getInstance(app).wcfExec("M_S_GWC", "AddGWC", new String[] { "ddmxjson=" + JSON.toJSONString(HomeTest.cartLine("11", "3", 1, "1")), "sjh=" + PHONE });
		M_D r = mShop(HomeTest.openHome());
		add(list(r, R.id.m_d_lv), 2);
		replaceWhileDown("当前购物车商品为便利店商品，是否清空购物车商品，重新添加？");
	}

	/**
	 * Each store action with the server down leaves the screen as it was; afterwards a registered
	 * replace is tried with the server down.
	 */
	@Test
	public void aStoreWithTheServiceDownStaysAsItWas() {
		// Opening, a category and the next page, each with the service down.
		M_SY home = HomeTest.openHome();
		server.stop();
		((ListView) home.findViewById(R.id.home_bld_list_lv)).performItemClick(null, 0, 0);
		open(home, M_BLD.class);
		waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		server = WcfServer.start(8731);
		M_BLD s = store(home, 0);
		PullToRefreshListView pull = (PullToRefreshListView) s.findViewById(R.id.m_bld_lv);
		server.stop();
		((ExpandableListView) s.findViewById(R.id.m_bld_elv)).performItemClick(null, 4, 0);
		waitUntil(() -> "系统服务异常!".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// The failed category load keeps the five rows.
		assertEquals(5, pull.getRefreshableView().getAdapter().getCount());
		pull(pull, false);
		waitUntil(() -> pull.getChildAt(2).getLayoutParams().height == 0);
		server = WcfServer.start(8731);
		pull(pull, true);
		// The pull down loads the 零食 category chosen while the server was down.
		waitUntil(() -> names(pull.getRefreshableView()).equals(Arrays.asList("乐事薯片 70g", "旺旺雪饼 84g")));

		// Registered: replacing an M shop's cart with the service down is told and keeps the cart's shop.
		register();
		// Seeds the server cart with an M shop line, so adding in the store asks to replace it.
		M_HELPER.getInstance(app).wcfExec("M_S_GWC", "AddGWC", new String[] { "ddmxjson=" + JSON.toJSONString(HomeTest.cartLine("7", "2", 1, "m1,2")), "sjh=" + PHONE });
		M_BLD r = store(HomeTest.openHome(), 0);
		add(list(r, R.id.m_bld_lv), 0);
		replaceWhileDown("当前购物车商品不是此便利店商品，是否清空购物车商品，重新添加？");
	}
}
