/*
 * Robolectric tests for the home screen M_SY and the screens it opens: the place picker M_V_DZXZ,
 * the web and product ads, the product detail M_GGSPActivity and the first-start welcome. They run
 * against the local service reached through the inherited server field on port 8731, and some
 * tests change server.data() to change what it answers. State is shared through the
 * MfujinApplication singleton: its constants hold the welcome flag and BLD_id, and its GwcDao
 * holds the local cart lines that home reads at start. There is no real activity stack. Each
 * screen is built with Robolectric, and the intent it started is taken from its shadow. A
 * finishing screen's result is handed to its caller by receiveResult, in the same order the
 * platform would use.
 */
package com.m.buyfujin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.m.buyfujin.activity.FirstWelcome;
import com.m.buyfujin.activity.M_D;
import com.m.buyfujin.activity.M_GGSPActivity;
import com.m.buyfujin.activity.M_SY;
import com.m.buyfujin.activity.M_SY_WEBVIEW;
import com.m.buyfujin.activity.M_V_DZXZ;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GGSP;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.widget.Advert;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.List;

import host.HostApplication;
import wcf.WcfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests drive screens by clicks and then wait, because loads answer after the click returns.
 * openHome and cartLine are package-visible so other tests can reuse them.
 */
public class HomeTest extends AppTest {

	/** Opens the launcher screen and waits until its load has finished. */
	static M_SY openHome() {
		// setup() runs create, start and resume, which starts the first load. The wait then holds
		// until center_rl becomes visible.
		final M_SY home = Robolectric.buildActivity(M_SY.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.center_rl).getVisibility() == View.VISIBLE);
		return home;
	}

	/**
	 * gtin is set to the good id and the name is derived from it. zkj "0" is priced at list price,
	 * so a line built with ("11", "3.5", 2, …) adds 2 × 3.5 = 7.0 to home's total.
	 */
	static M_DDMX cartLine(String goodId, String lsj, int count, String bldId) {
		M_DDMX line = new M_DDMX();
		line.setGood_id(goodId);
		line.setGtin(goodId);
		line.setGood_name("商品" + goodId);
		line.setLsj(lsj);
		line.setZkj("0");
		line.setCount(count);
		line.setBld_id(bldId);
		return line;
	}

	/** The welcome was seen once already (the first-start test runs without it). */
	@Before
	public void welcomed() {
		// Tests that need the welcome set this flag back to false after it runs.
		MfujinApplication.getInstance().getConstants().setFirst(true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the screen that the activity starts for result and takes its intent. */
	private static Intent started(final Activity a) {
		// peek only looks at the queue and does not take the intent off it. The get below removes
		// it, so the next call to started() waits for a later screen.
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Taps the home title and returns the place picker once its districts are shown. */
	private static M_V_DZXZ openPicker(M_SY home) {
		home.findViewById(R.id.home_top_center_tv).performClick();
		Intent intent = started(home);
		assertEquals(M_V_DZXZ.class.getName(), intent.getComponent().getClassName());
		final M_V_DZXZ picker = Robolectric.buildActivity(M_V_DZXZ.class, intent).setup().get();
		// Both picker loads must have answered: the position text must be longer than its bare
		// label, and district row "2" must exist.
		waitUntil(() -> text(picker, R.id.my_location_tv).length() > "当前位置：".length()
				&& picker.findViewById(R.id.m_v_dzxz_dq_ll).findViewWithTag("2") != null);
		return picker;
	}

	/** Hands the picker's result back to home and waits until its reload (with a progress dialog) is done. */
	private static void pickedAndReloaded(M_SY home, M_V_DZXZ picker) {
		assertTrue(picker.isFinishing());
		// Home is handed this same code below, and that code is what makes it reload for the
		// picked place.
		assertEquals(M_SY.DZ_BACK, shadowOf(picker).getResultCode());
		shadowOf(home).receiveResult(new Intent(home, M_V_DZXZ.class), M_SY.DZ_BACK, parcelled(shadowOf(picker).getResultIntent()));
		// The dialog is captured before waiting, so the wait watches this reload's dialog and not
		// a later one.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitUntil(() -> !loading.isShowing());
	}

	@Test
	public void homeLoadsShopsAdsAndCartForThePosition() {
		MfujinApplication app = MfujinApplication.getInstance();
		app.getConstants().setFirst(true);
		app.getConstants().setBLD_id("1");
		// Seeds one line for store 1, 2 units at 3.5, which home must pick up at start.
		app.getGwcDao().insert(JSON.toJSONString(cartLine("11", "3.5", 2, "1")), "1", app.getIMEI(), app.getICCID());

		M_SY home = openHome();
		// For the starting position, the title joins the district and estate names and ends with
		// an arrow.
		assertEquals("东城区南池子小区 ▼", ((TextView) home.findViewById(R.id.home_top_center_tv)).getText().toString());
		// Index 0 of the banner opens a web page and index 1 opens a product, as the ad test below
		// checks.
		assertEquals(2, ((Advert) home.findViewById(R.id.home_ad)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_m_info_rl).getVisibility());
		ListView stores = (ListView) home.findViewById(R.id.home_bld_list_lv);
		// The service lists four stores for this position; several later tests count on the same
		// four.
		assertEquals(4, stores.getAdapter().getCount());
		// 7.0 in the cart (zkj "0": at list price), 15 the store's minimum order.
		assertEquals("7.0", ((TextView) home.findViewById(R.id.gwc_all_price_tv)).getText().toString());
		// 8.0 is what is still missing to the minimum: 15 − 7.0.
		assertEquals("8.0", ((TextView) home.findViewById(R.id.gwc_low_price_tv)).getText().toString());
	}

	@Test
	public void noShopNearShowsNoShopPictureAndBlocksTheCart() {
		// 科育小区: a place the service knows, with no shop within reach.
		((HostApplication) MfujinApplication.getInstance()).setPosition(116.3160, 39.9840);
		M_SY home = openHome();
		assertEquals("海淀区科育小区 ▼", text(home, R.id.home_top_center_tv));
		assertEquals(View.VISIBLE, home.findViewById(R.id.noshoppic).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_m_info_rl).getVisibility());
		assertEquals("您的附近暂无可配送的店铺", ShadowToast.getTextOfLatestToast());

		// With no store near, the cart tab only toasts and starts no screen.
		home.findViewById(R.id.gwc_rl).performClick();
		assertEquals("附近没有便利店", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void offlineHomeRetriesOnceTheNetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) MfujinApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The original network info is kept so it can be restored later. With none active, home
		// shows only its retry button.
		shadowOf(cm).setActiveNetworkInfo(null);
		M_SY home = openHome();
		View retry = home.findViewById(R.id.no_net_btn);
		assertEquals(View.VISIBLE, retry.getVisibility());

		// A retry while still offline only toasts, and the button stays.
		retry.performClick();
		waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_net_btn).getVisibility());

		// Once the same network info is back, the same button runs the full load.
		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		waitUntil(() -> home.findViewById(R.id.home_bld_list_lv) != null
				&& ((ListView) home.findViewById(R.id.home_bld_list_lv)).getAdapter().getCount() == 4);
		assertEquals("东城区南池子小区 ▼", text(home, R.id.home_top_center_tv));
		// After a successful load the retry button is no longer in the view tree.
		assertNull(home.findViewById(R.id.no_net_btn));
	}

	@Test
	public void placePickerMyLocationAndEstateReloadHome() {
		M_SY home = openHome();

		// My location: the device has moved next to 银闸胡同小区.
		((HostApplication) MfujinApplication.getInstance()).setPosition(116.4060, 39.9200);
		M_V_DZXZ picker = openPicker(home);
		// The picker shows the new position once it has been looked up, which can come after its
		// own first load.
		waitUntil(() -> text(picker, R.id.my_location_tv).equals("当前位置：东城区银闸胡同小区"));
		// location_ll takes the current position as the place.
		picker.findViewById(R.id.location_ll).performClick();
		pickedAndReloaded(home, picker);
		assertEquals("东城区银闸胡同小区 ▼", text(home, R.id.home_top_center_tv));

		// District → community → estate.
		M_V_DZXZ picker2 = openPicker(home);
		// The community level stays hidden until a district is tapped, and the estate level until
		// a community is tapped. Tags go district "1", community "12", estate "121".
		assertEquals(View.INVISIBLE, picker2.findViewById(R.id.m_v_dzxz_sq_main_ll).getVisibility());
		picker2.findViewById(R.id.m_v_dzxz_dq_ll).findViewWithTag("1").performClick();
		assertEquals(View.VISIBLE, picker2.findViewById(R.id.m_v_dzxz_sq_main_ll).getVisibility());
		picker2.findViewById(R.id.m_v_dzxz_sq_ll).findViewWithTag("12").performClick();
		assertEquals(View.VISIBLE, picker2.findViewById(R.id.m_v_dzxz_xq_main_ll).getVisibility());
		TextView estate = (TextView) picker2.findViewById(R.id.m_v_dzxz_xq_ll).findViewWithTag("121");
		assertEquals("草厂小区", estate.getText().toString());
		estate.performClick();
		// The result address keeps the street name, but home's title below shows only the district
		// and the estate.
		assertEquals("东城区前门街道草厂小区", shadowOf(picker2).getResultIntent().getStringExtra("address"));
		pickedAndReloaded(home, picker2);
		assertEquals("东城区草厂小区 ▼", text(home, R.id.home_top_center_tv));
		assertEquals(4, ((ListView) home.findViewById(R.id.home_bld_list_lv)).getAdapter().getCount());
	}

	/** Taps the home banner's ad i and returns the intent of the screen it opens for result. */
	private static Intent tapAd(M_SY home, int i) {
		((Advert) home.findViewById(R.id.home_ad)).getChildAt(i).performClick();
		return started(home);
	}

	@Test
	public void webAdOpensItsPageAndProductAdOpensItsProduct() {
		M_SY home = openHome();
		Intent web = tapAd(home, 0);
		assertEquals(M_SY_WEBVIEW.class.getName(), web.getComponent().getClassName());
		M_SY_WEBVIEW page = Robolectric.buildActivity(M_SY_WEBVIEW.class, web).setup().get();
		// The web screen's content root holds the WebView as its first child.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8731/img/ad_open_page.png", shadowOf(view).getLastLoadedUrl());

		Intent product = tapAd(home, 1);
		assertEquals(M_GGSPActivity.class.getName(), product.getComponent().getClassName());
		// The product ad passes the good as a serializable M_GGSP, together with an empty cart
		// list and an lb extra.
		M_GGSP good = (M_GGSP) product.getSerializableExtra("m_ggsp");
		assertEquals(5, good.getId());
		assertEquals("康师傅冰红茶 500ml", good.getName());
		assertEquals("http://127.0.0.1:8731/img/ad_tea.png", good.getGgtp());
		assertTrue(((List<?>) product.getSerializableExtra("list_gwc")).isEmpty());
		assertTrue(product.hasExtra("lb"));
	}

	@Test
	public void productDetailCountsSubtotalAddsToTheLocalCartAndReturnsIt() {
		final M_SY home = openHome();
		Intent intent = tapAd(home, 1);
		final M_GGSPActivity detail = Robolectric.buildActivity(M_GGSPActivity.class, intent).setup().get();
		assertEquals("康师傅冰红茶 500ml", text(detail, R.id.ggsp_good_name_tv));
		assertEquals("折扣价：2.5", text(detail, R.id.ggsp_good_nowprice_tv));
		TextView old = (TextView) detail.findViewById(R.id.ggsp_good_oldprice_tv);
		assertEquals("原价：3", old.getText().toString());
		// The old price is struck through and the discount price is the one charged: the subtotal
		// starts at 1 × 2.5.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("冰力十足", text(detail, R.id.ggsp_good_format_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.ggsp_good_wv).getVisibility());
		assertEquals("2.5", text(detail, R.id.ggsp_good_allprice_tv));

		detail.findViewById(R.id.ggsp_good__plus_iv).performClick();
		// The click's update is posted to the main looper, so idling runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(detail, R.id.ggsp_good_count_et));
		// 2 × 2.5 = 5.0; the minus below brings it back to 1 × 2.5.
		assertEquals("5.0", text(detail, R.id.ggsp_good_allprice_tv));
		detail.findViewById(R.id.ggsp_good__minus_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(detail, R.id.ggsp_good_count_et));
		assertEquals("2.5", text(detail, R.id.ggsp_good_allprice_tv));
		((EditText) detail.findViewById(R.id.ggsp_good_count_et)).setText("4");
		// Typing a count updates the subtotal afterwards: 4 × 2.5 = 10.0.
		waitUntil(() -> text(detail, R.id.ggsp_good_allprice_tv).equals("10.0"));

		// Not registered: the line of 4 goes to the local cart; the M shop's minimum order is 20.
		detail.findViewById(R.id.m_ggsp_add_gwc_tv).performClick();
		// The cart now holds 10.0, and 20 − 10.0 = 10.0 is still missing to the M shop's minimum.
		waitUntil(() -> text(detail, R.id.ggsp_gwc_allprice_tv).equals("10.0"));
		assertEquals("10.0", text(detail, R.id.ggsp_gwc_low_price_tv));
		MfujinApplication app = MfujinApplication.getInstance();
		assertEquals(1, app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).size());

		// Back finishes the detail with GWC_BACK and the one-line cart list; home reprices from
		// that list.
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(M_SY.GWC_BACK, shadowOf(detail).getResultCode());
		Intent back = shadowOf(detail).getResultIntent();
		assertEquals(1, ((List<?>) back.getSerializableExtra("list_gwc")).size());
		shadowOf(home).receiveResult(intent, M_SY.GWC_BACK, parcelled(back));
		assertEquals("10.0", text(home, R.id.gwc_all_price_tv));
		assertEquals("10.0", text(home, R.id.gwc_low_price_tv));

		// The next start reads the line back at its discount price and asks the M shop's minimum.
		M_SY again = openHome();
		assertEquals("10.0", text(again, R.id.gwc_all_price_tv));
		assertEquals("10.0", text(again, R.id.gwc_low_price_tv));
	}

	@Test
	public void productDetailTakesAnMShopProductBesideTheSameBuildingsButNotTheSameProductTwice() {
		final MfujinApplication app = MfujinApplication.getInstance();
		// Seeds good 1 under the bld id "m1,2". Adding the ad's good beside it gives two local
		// lines.
		app.getGwcDao().insert(JSON.toJSONString(cartLine("1", "3", 1, "m1,2")), "m1,2", app.getIMEI(), app.getICCID());
		final M_GGSPActivity detail = Robolectric.buildActivity(M_GGSPActivity.class, tapAd(openHome(), 1)).setup().get();
		detail.findViewById(R.id.m_ggsp_add_gwc_tv).performClick();
		waitUntil(() -> app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).size() == 2);

		// Adding the same good a second time is refused with m_gwc_has_error_text, and the cart
		// keeps its two lines.
		detail.findViewById(R.id.m_ggsp_add_gwc_tv).performClick();
		waitUntil(() -> detail.getString(R.string.m_gwc_has_error_text).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, app.getGwcDao().getJson(app.getIMEI(), app.getICCID()).size());
	}

	@Test
	public void updatePromptOnlyWhenTheServiceVersionDiffers() {
		// The seed's version is the manifest's versionCode: no prompt.
		openHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Any value unlike the seed's makes the next home start show the update prompt.
		server.data().getJSONArray("config").getJSONObject(0).put("value", "2");
		openHome();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("发现新版本，是否前往下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void welcomeOnTheFirstStartOnly() {
		// false marks the welcome as not yet seen, so home starts FirstWelcome for result.
		MfujinApplication.getInstance().getConstants().setFirst(false);
		M_SY home = Robolectric.buildActivity(M_SY.class).setup().get();
		Intent intent = started(home);
		assertEquals(FirstWelcome.class.getName(), intent.getComponent().getClassName());
		// While the welcome is open, home shows its own welcome picture.
		assertEquals(View.VISIBLE, home.findViewById(R.id.welcome_iv).getVisibility());

		FirstWelcome welcome = Robolectric.buildActivity(FirstWelcome.class, intent).setup().get();
		// Back finishes the welcome. Its result, handed to home, makes home show its content and
		// load the four stores.
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
		shadowOf(home).receiveResult(intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_rl).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.welcome_iv).getVisibility());
		assertEquals(4, ((ListView) home.findViewById(R.id.home_bld_list_lv)).getAdapter().getCount());

		M_SY again = openHome();
		// The flag is set by now, so the next start opens nothing for result.
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void backTwiceLeaves() {
		M_SY home = openHome();
		// The first back only warns with a toast; the second back within the window finishes home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出买附近", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void reloadForAPlaceShowsTheCartOnce() {
		MfujinApplication app = MfujinApplication.getInstance();
		app.getConstants().setBLD_id("1");
		app.getGwcDao().insert(JSON.toJSONString(cartLine("11", "3.5", 2, "1")), "1", app.getIMEI(), app.getICCID());
		M_SY home = openHome();
		assertEquals("7.0", text(home, R.id.gwc_all_price_tv));

		// Picking the current location reloads home. The stored line must not be counted twice:
		// still 7.0 and 8.0.
		M_V_DZXZ picker = openPicker(home);
		picker.findViewById(R.id.location_ll).performClick();
		pickedAndReloaded(home, picker);
		assertEquals("7.0", text(home, R.id.gwc_all_price_tv));
		assertEquals("8.0", text(home, R.id.gwc_low_price_tv));
	}

	@Test
	public void aDiscountLikeTenAndAHalfIsCharged() {
		// The total is the 10.5 discount price. 15 − 10.5 leaves 4.5 to the minimum.
		CartTest.localLine("11", "商品11", "12", "10.5", 1);
		M_SY home = openHome();
		assertEquals("10.5", text(home, R.id.gwc_all_price_tv));
		assertEquals("4.5", text(home, R.id.gwc_low_price_tv));
	}

	@Test
	public void storeHeaderTappedBeforeTheLoadWaitsForIt() {
		ConnectivityManager cm = (ConnectivityManager) MfujinApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Home opens offline; the network is back before the broadcast rebuilds the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		final M_SY home = openHome();
		shadowOf(cm).setActiveNetworkInfo(online);
		home.sendBroadcast(new Intent(M_SY.Home_AdReceiver.ACTION));
		// Only the broadcast: the screen is rebuilt and shown, its location fix and load not yet.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The stores are not read yet, so tapping the store header starts nothing.
		home.findViewById(R.id.home_m_info_rl).performClick();
		assertNull(shadowOf(home).getNextStartedActivityForResult());

		// Once the four stores are in, the same tap opens M_D.
		waitUntil(() -> ((ListView) home.findViewById(R.id.home_bld_list_lv)).getAdapter().getCount() == 4);
		home.findViewById(R.id.home_m_info_rl).performClick();
		assertEquals(M_D.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void noStoreNearAndTheFallbackStoreQueryFailingShowsNoShop() {
		((HostApplication) MfujinApplication.getInstance()).setPosition(116.3160, 39.9840);
		// The shops are read by the M shop query, its fallback, the store query and then its
		// fallback: the service fails that fourth one.
		final int[] reads = { 0 };
		// The shops array is replaced by a copy whose iterator counts each read and throws on the
		// fourth.
		server.data().put("shops", new JSONArray(server.data().getJSONArray("shops")) {
			@Override
			public Iterator<Object> iterator() {
				if (++reads[0] == 4)
					throw new IllegalStateException("service down");
				return super.iterator();
			}
		});
		M_SY home = openHome();
		// Exactly four reads happened, so the failing fallback was reached, and home still ends on
		// the no-shop picture.
		assertEquals(4, reads[0]);
		assertEquals("海淀区科育小区 ▼", text(home, R.id.home_top_center_tv));
		assertEquals(View.VISIBLE, home.findViewById(R.id.noshoppic).getVisibility());
	}

	@Test
	public void aStoreWithoutIconsInARecycledRowShowsItsOwnBackground() {
		// The store at index 2 loses all of its zgj entries.
		server.data().getJSONArray("shops").getJSONObject(2).put("zgj", new JSONArray());
		M_SY home = openHome();
		ListView stores = (ListView) home.findViewById(R.id.home_bld_list_lv);
		int closed = -1, open = -1;
		for (int i = 0; i < stores.getAdapter().getCount(); i++) {
			M_LB lb = (M_LB) stores.getAdapter().getItem(i);
			// Finds the closed store's position and store "2"'s position in the adapter.
			if (lb.getBldzt().equals("打烊"))
				closed = i;
			if (lb.getId().equals("2"))
				open = i;
		}
		// The closed store's row is passed back as convertView for store 2, so whatever the closed
		// row set must be replaced.
		View row = stores.getAdapter().getView(closed, null, stores);
		row = stores.getAdapter().getView(open, row, stores);
		// A store with no zgj entries gets a plain color background, not a leftover from the
		// recycled row.
		assertTrue(row.findViewById(R.id.noshop_list_bld).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void placePickerAddressHoldsOnlyTheLastCommunityTapped() {
		M_V_DZXZ picker = openPicker(openHome());
		picker.findViewById(R.id.m_v_dzxz_dq_ll).findViewWithTag("1").performClick();
		// Tapping community 11 and then 12 before the estate must leave only 12's street in the
		// address.
		picker.findViewById(R.id.m_v_dzxz_sq_ll).findViewWithTag("11").performClick();
		picker.findViewById(R.id.m_v_dzxz_sq_ll).findViewWithTag("12").performClick();
		picker.findViewById(R.id.m_v_dzxz_xq_ll).findViewWithTag("121").performClick();
		assertEquals("东城区前门街道草厂小区", shadowOf(picker).getResultIntent().getStringExtra("address"));
	}

	@Test
	public void productDetailTakesACartLineWithoutDiscountAndACountOfTwoZeros() {
		// A local line with an empty discount and 2 units. It is priced at 3.5: 2 × 3.5 = 7.0, and
		// 15 − 7.0 = 8.0.
		CartTest.localLine("11", "商品11", "3.5", "", 2);
		final M_GGSPActivity detail = Robolectric.buildActivity(M_GGSPActivity.class, tapAd(openHome(), 1)).setup().get();
		waitUntil(() -> text(detail, R.id.ggsp_gwc_allprice_tv).equals("7.0"));
		assertEquals("8.0", text(detail, R.id.ggsp_gwc_low_price_tv));

		((EditText) detail.findViewById(R.id.ggsp_good_count_et)).setText("00");
		// A count of "00" is reset to 1, and the subtotal to 1 × 2.5.
		waitUntil(() -> text(detail, R.id.ggsp_good_count_et).equals("1") && text(detail, R.id.ggsp_good_allprice_tv).equals("2.5"));
	}

	@Test
	public void offlineProductDetailLeavesByTheBackKey() {
		Intent intent = tapAd(openHome(), 1);
		ConnectivityManager cm = (ConnectivityManager) MfujinApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed after the intent was taken. The detail screen still titles the
		// good from the intent, and back finishes it.
		shadowOf(cm).setActiveNetworkInfo(null);
		M_GGSPActivity detail = Robolectric.buildActivity(M_GGSPActivity.class, intent).setup().get();
		assertEquals("康师傅冰红茶 500ml", text(detail, R.id.linear_top_center_title_tv));
		// onKeyDown returns true, meaning the key was handled.
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void reloadWithTheServiceFailingSaysSoAndKeepsTheScreen() {
		M_SY home = openHome();
		// No reply at all: the first request (the settings) fails.
		server.stop();
		reloadFails(home);
		// Only the login check fails, after the shops were read.
		server = wcf.WcfServer.start(8731);
		server.data().put("devices", new com.alibaba.fastjson.JSONObject() {
			@Override
			public String getString(String key) {
				throw new IllegalStateException("service down");
			}
		});
		reloadFails(home);
	}

	/** Reloads home for another place; the load fails, is told, and the earlier place and stores stay. */
	private static void reloadFails(M_SY home) {
		// Clears old toasts so the wait below only sees this reload's toast.
		ShadowToast.reset();
		home.findViewById(R.id.home_top_center_tv).performClick();
		// The place is given directly as the picker's result: coordinates and an empty dz.
		Intent place = new Intent().putExtra("lon", "116.4060").putExtra("lat", "39.9200").putExtra("dz", "");
		shadowOf(home).receiveResult(new Intent(home, M_V_DZXZ.class), M_SY.DZ_BACK, place);
		final Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog is captured first. The reload ends with the dialog closed and a network
		// toast.
		waitUntil(() -> !loading.isShowing() && "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// The earlier title and the four stores stay on screen.
		assertEquals("东城区南池子小区 ▼", text(home, R.id.home_top_center_tv));
		assertEquals(4, ((ListView) home.findViewById(R.id.home_bld_list_lv)).getAdapter().getCount());
	}

	@Test
	public void placePickerWithoutTheServiceTellsItAndStaysOpen() {
		M_SY home = openHome();
		// Toasts are counted from zero from here on.
		ShadowToast.reset();
		server.stop();
		home.findViewById(R.id.home_top_center_tv).performClick();
		M_V_DZXZ picker = Robolectric.buildActivity(M_V_DZXZ.class, started(home)).setup().get();
		// Both loads (before the fix and for it) go unanswered.
		waitUntil(() -> ShadowToast.shownToastCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("系统服务异常!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(picker, R.id.my_location_tv));
		// With no answer, the position text stays empty and no district rows are added.
		assertEquals(0, ((ViewGroup) picker.findViewById(R.id.m_v_dzxz_dq_ll)).getChildCount());
		picker.findViewById(R.id.location_ll).performClick();
		// Tapping my location with no position only adds a third toast.
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(picker.isFinishing());
		// Points the shared server field at a fresh service again after the stop above.
		server = WcfServer.start(8731);
	}
}
