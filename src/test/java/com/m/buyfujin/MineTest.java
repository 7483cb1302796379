/*
 * Robolectric tests for the 我的 screen M_MDXXActivity and the screens reached from its menu:
 * addresses (M_PROFILE), spending analysis, the family book and order detail, scanning, and the
 * dialer. They also cover the cart carried between the home, 我的, cart and 推荐 tabs. Each test seeds
 * server.data() with users, devices, addresses and orders as the service keeps them. order()
 * places orders through M_HELPER's wcfExec, the same way the app sends cart requests. Outages are
 * made by stopping and restarting the server, by putting values the service can't read, or by an
 * Outage object placed in the data. The home field ties the tab test to the M_SY instance that
 * opened 我的, so that 我的's result can be handed back to it.
 */
package com.m.buyfujin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.m.buyfujin.activity.M_ANALYZE;
import com.m.buyfujin.activity.M_FAMILYBOOK;
import com.m.buyfujin.activity.M_GWC;
import com.m.buyfujin.activity.M_MDXXActivity;
import com.m.buyfujin.activity.M_PROFILE;
import com.m.buyfujin.activity.M_QD;
import com.m.buyfujin.activity.M_SY;
import com.m.buyfujin.activity.M_TJSP;
import com.m.buyfujin.activity.M_ScanLife;
import com.m.buyfujin.activity.M_ScanShow;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import host.HostApplication;
import wcf.WcfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens are built with Robolectric from the intents their callers started. Most waits end when
 * the newest progress dialog closes.
 */
public class MineTest extends AppTest {

	/**
	 * An 11-digit number. The login test checks that a 7-digit one is refused.
	 */
	private static final String PHONE = "13800138000";

	/**
	 * Set whenever a test opens home itself or through openMine. The tab test hands 我的's result
	 * back to this instance.
	 */
	private M_SY home;

	/** Home, then its 我的 tab, with the screen's first load done. */
	private M_MDXXActivity openMine() {
		// Marks the welcome as seen so home loads instead of starting the welcome.
		MfujinApplication.getInstance().getConstants().setFirst(true);
		home = HomeTest.openHome();
		// The 我的 tab starts the screen for result, so its intent is taken from the for-result
		// queue.
		home.findViewById(R.id.wd_rl).performClick();
		M_MDXXActivity mine = Robolectric.buildActivity(M_MDXXActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		waitForTask();
		return mine;
	}

	/** This device registered to PHONE, as the SMS login leaves the service. */
	private void registered() {
		// The users entry gives the account 0 points and the register date that the analysis
		// screen prints.
		server.data().getJSONObject("users").put(PHONE, JSON.parseObject(
				"{\"phone_num\":\"" + PHONE + "\",\"jf\":\"0\",\"register_time\":\"2015-03-08\"}"));
		// Maps this device's id to PHONE, so the login check finds the device already logged in.
		server.data().getJSONObject("devices").put(HostApplication.DEVICE_ID, PHONE);
	}

	/** Taps a menu row of 我的 and opens the screen it starts. */
	private static <T extends Activity> T openRow(M_MDXXActivity mine, int row, Class<T> screen) {
		// Rows run: 0 addresses, 1 analysis, 2 family book, 3 scan, 4 customer service.
		shadowOf((ListView) mine.findViewById(R.id.list01)).performItemClick(row);
		return open(mine, screen);
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Menu rows start their screens plainly, not for result, so the plain queue is read.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T to = Robolectric.buildActivity(screen, next).setup().get();
		waitForTask();
		return to;
	}

	/** Waits until the newest PortTask's progress dialog is gone. */
	private static void waitForTask() {
		// Only the newest dialog is checked, so this must come after the task has shown its
		// dialog.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks item `which` in the newest single-choice dialog (the region picker's levels). */
	private static void pick(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking an item picks that level; the next level's dialog then becomes the newest one.
		shadowOf(d).clickOnItem(which);
	}

	@Test
	public void mineLogsInBySmsCodeShowsAccountAndLogsOut() {
		M_MDXXActivity mine = openMine();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear02).getVisibility());
		TextView getCode = (TextView) mine.findViewById(R.id.yzm);

		((TextView) mine.findViewById(R.id.yzmedit)).setText("1380013");
		// A 7-digit number is refused before any request is sent.
		getCode.performClick();
		assertEquals(mine.getString(R.string.phone_error_toast), ShadowToast.getTextOfLatestToast());

		((TextView) mine.findViewById(R.id.yzmedit)).setText(PHONE);
		getCode.performClick();
		// server.smsCode reads the code the service issued. The button then counts down and can't
		// be clicked.
		waitUntil(() -> server.smsCode(PHONE) != null && getCode.getText().toString().endsWith("秒后重新获取"));
		assertTrue(Integer.parseInt(getCode.getText().toString().replace("秒后重新获取", "")) <= 60);
		assertFalse(getCode.isClickable());

		((TextView) mine.findViewById(R.id.yzedit)).setText(server.smsCode(PHONE));
		mine.findViewById(R.id.yz).performClick();
		// The login is done once the points line shows the seeded 0.
		waitUntil(() -> text(mine, R.id.jfTv).equals("我的积分：0"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear05).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.linear02).getVisibility());
		assertEquals("我的账号：" + PHONE, text(mine, R.id.idTv));
		assertEquals(PHONE, MfujinApplication.getInstance().getConstants().getPhone_num());

		// yxBtn switches the account out and brings back the login form.
		mine.findViewById(R.id.yxBtn).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear02).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.linear05).getVisibility());
		// Switched out: the account's rows ask for a login again.
		shadowOf((ListView) mine.findViewById(R.id.list01)).performItemClick(1);
		assertEquals(mine.getString(R.string.no_login_error_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineMineRetriesOnceTheNetworkIsBack() {
		MfujinApplication.getInstance().getConstants().setFirst(true);
		home = HomeTest.openHome();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.wd_rl).performClick();
		M_MDXXActivity mine = Robolectric.buildActivity(M_MDXXActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("我的", text(mine, R.id.linear_top_center_title_tv));
		assertEquals(null, mine.findViewById(R.id.list01));
		mine.findViewById(R.id.no_net_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		mine.findViewById(R.id.no_net_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForTask();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear02).getVisibility());
		// With the network back, the retry loads the login form and the five menu rows.
		assertEquals(5, ((ListView) mine.findViewById(R.id.list01)).getAdapter().getCount());
	}

	@Test
	public void addressesListDefaultAddWithValidationEditAndDelete() {
		registered();
		// is_mr 2 marks the address with id 2 (李四) as the default.
		server.data().getJSONObject("addresses").put(PHONE, JSON.parseObject("{\"is_mr\":2,\"shdz\":["
				+ "{\"id\":1,\"name\":\"张三\",\"phone\":\"13900000001\",\"address\":\"东城区草厂小区3号\",\"xqbh\":121},"
				+ "{\"id\":2,\"name\":\"李四\",\"phone\":\"13900000002\",\"address\":\"东城区南池子小区1号\",\"xqbh\":111}]}"));
		M_PROFILE profile = openRow(openMine(), 0, M_PROFILE.class);
		assertTrue(profile.getIntent().getBooleanExtra("is_wd", false));
		ListView list = (ListView) profile.findViewById(R.id.list02);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.leftImage).getVisibility());
		// Only the default row shows leftImage, and its address is prefixed 【默认】.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.leftImage).getVisibility());
		assertEquals("【默认】东城区南池子小区1号", text(row(list, 1), R.id.m_shdz_dzTV));

		// Add: a name over 4 characters is refused, then a full address through the region picker.
		profile.findViewById(R.id.add_address).performClick();
		View form = profile.findViewById(R.id.dz_layout);
		((TextView) form.findViewById(R.id.nameET)).setText("欧阳王小明");
		((TextView) form.findViewById(R.id.sjhET)).setText("13900000003");
		((TextView) form.findViewById(R.id.xxEt)).setText("5号楼");
		// A five-character name is refused first, then an empty region.
		form.findViewById(R.id.save).performClick();
		assertEquals("姓名不能大于4位", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.nameET)).setText("王五");
		form.findViewById(R.id.save).performClick();
		assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.szdqET).performClick();
		// Picks 0, 0, 1 select district, street and estate in turn. The region text begins with a
		// space.
		pick(0);
		pick(0);
		pick(1);
		assertEquals(" 东城区东华门街道银闸胡同小区", text(form, R.id.szdqET));
		form.findViewById(R.id.save).performClick();
		// After the save the form is hidden, and the list reloads with three addresses.
		waitForTask();
		assertEquals(View.GONE, profile.findViewById(R.id.dz_layout).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// The new address is appended last, with the detail after the region.
		assertEquals(" 东城区东华门街道银闸胡同小区5号楼", addresses().getJSONObject(2).getString("address"));

		// Edit row 0 in its panel: the service's address is replaced (del, then add).
		editFirst(list);
		// The count stays 3. The list was [张三, 李四, 王五]; removing 张三 and adding it back gives [李四,
		// 王五, 张三丰], so the edit ends up at index 2.
		assertEquals(3, addresses().size());
		JSONObject edited = addresses().getJSONObject(2);
		assertEquals("张三丰", edited.getString("name"));
		assertEquals("东城区前门街道草厂小区8号", edited.getString("address"));
		assertEquals(121, edited.getIntValue("xqbh"));
		assertEquals("收货人：张三丰", text(row(list, 2), R.id.m_shdz_nameTV));

		// Delete the default address.
		row(list, 0).findViewById(R.id.del_shdz).performClick();
		waitForTask();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, addresses().size());
		assertFalse(addresses().toJSONString().contains("李四"));
	}

	private JSONArray addresses() {
		// Reads the addresses the service holds for PHONE, not the list on screen.
		return server.data().getJSONObject("addresses").getJSONObject(PHONE).getJSONArray("shdz");
	}

	/** The list's row view at a position, laid out as the screen shows it. */
	private static View row(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling lays the list out first. Child views exist only for visible rows, so the position
		// is offset by the first visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Places an order at store 1 through the service's cart requests as the app sends them, dated `time`. */
	private String order(String time, M_DDMX... lines) {
		M_HELPER h = M_HELPER.getInstance(MfujinApplication.getInstance());
		for (M_DDMX line : lines) {
			// Each line goes into the service's cart for PHONE.
			h.wcfExec("M_S_GWC", "AddGWC", new String[] { "ddmxjson=" + JSON.toJSONString(line), "sjh=" + PHONE });
		}
		h.wcfExec("M_S_GWC", "SetDDXX", new String[] { "DZ=东城区南池子小区1号", "SHR=李四", "SHRSJH=13900000002", "PhoneNum=" + PHONE });
		// Mpay answers with the order number in jsonObj.
		String no = JSON.parseObject(h.wcfExec("M_S_GWC", "Mpay", new String[] { "sjh=" + PHONE, "sourceType=1" })).getString("jsonObj");
		JSONArray orders = server.data().getJSONArray("orders");
		// The newest order is the one just placed; its time is overwritten so the order falls in
		// the wanted month.
		orders.getJSONObject(orders.size() - 1).put("time", time);
		return no;
	}

	/**
	 * A line for store 1, with a discount price and a class id the analysis groups by.
	 */
	private static M_DDMX line(String goodId, String lsj, String zkj, int count, int classId) {
		M_DDMX line = HomeTest.cartLine(goodId, lsj, count, "1");
		line.setZkj(zkj);
		line.setClass_id(classId);
		return line;
	}

	/** Drinks 6 and snacks 15 in April 2015; daily goods 22 in March 2015. */
	private String twoOrders() {
		registered();
		// April: 2 × 3 = 6 in class 11 and 2 × 7.5 = 15 in class 21, 21 in all.
		order("2015/04/02 09:30", line("13", "3", "0", 2, 11), line("19", "7.5", "0", 2, 21));
		// March: one unit charged at its 22 discount, not its 25. Its order number is returned.
		return order("2015/03/08 10:00", line("21", "25", "22", 1, 3));
	}

	@Test
	public void spendingAnalysisHasABarPerCategorySizedByItsShare() {
		twoOrders();
		M_ANALYZE analyze = openRow(openMine(), 1, M_ANALYZE.class);
		// The date comes from the users entry that registered() seeds.
		assertEquals("您自2015-03-08注册以来的消费情况如下：", text(analyze, R.id.user_register_tv));
		// 43.0 = 22 + 15 + 6.
		assertEquals("43.0", text(analyze, R.id.analyze_all_price_tv));
		ListView list = (ListView) analyze.findViewById(R.id.analyze_list_lv);
		assertEquals(3, list.getAdapter().getCount());
		// Rows are expected largest first, each with its own color.
		String[] prices = { "22", "15", "6" };
		String[] colours = { "#FF6A6A", "#FFA54F", "#EEC900" };
		for (int i = 0; i < 3; i++) {
			View bar = row(list, i).findViewById(R.id.m_analyze_item_percent_rl);
			// Each bar's width is 200 dp in pixels times its share of 43, cut to an int; for
			// example, 22 / 43 of the full width for the first row.
			assertEquals((int) (MTool.dip2px(analyze, 200) * (Double.parseDouble(prices[i]) / 43)), bar.getLayoutParams().width);
			assertEquals(Color.parseColor(colours[i]), ((ColorDrawable) bar.getBackground()).getColor());
			assertEquals("￥" + prices[i], text(row(list, i), R.id.m_analyze_item_price_tv));
		}
	}

	@Test
	public void familyBookMonthsOrdersAndOrderDetail() {
		String march = twoOrders();
		M_FAMILYBOOK book = openRow(openMine(), 2, M_FAMILYBOOK.class);
		GridView months = (GridView) book.findViewById(R.id.familybook_month_gv);
		// Months are listed newest first. April's total is 6 + 15 = 21.
		assertEquals("2015-04", text(row(months, 0), R.id.familybookmonth_item_month_zh_tv));
		assertEquals("￥21", text(row(months, 0), R.id.familybookmonth_item_price_tv));
		assertEquals("2015-03", text(row(months, 1), R.id.familybookmonth_item_month_zh_tv));

		// Tapping March loads its one order into the list below.
		shadowOf(months).performItemClick(1);
		waitForTask();
		ListView orders = (ListView) book.findViewById(R.id.familybook_list_lv);
		assertEquals(1, orders.getAdapter().getCount());
		View order = row(orders, 0);
		assertEquals("好邻居便利店(王府井店)", text(order, R.id.familybookgood_item_bld_name_tv));
		assertEquals(march, text(order, R.id.familybookgood_item_order_num_tv));
		// The order line shows the 22 charged at the discount price.
		assertEquals("22元", text(order, R.id.familybookgood_item_order_price_tv));
		assertEquals("2015-03-08", text(order, R.id.familybookgood_item_pay_time_tv));

		shadowOf(orders).performItemClick(0);
		M_QD detail = open(book, M_QD.class);
		// The order detail gets the order number as paynum and loads its own total.
		assertEquals(march, detail.getIntent().getStringExtra("paynum"));
		waitUntil(() -> text(detail, R.id.qd_order_all_price_tv).equals("￥22"));
		assertEquals("好邻居便利店(王府井店)", text(detail, R.id.qd_shop_name_tv));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanDecodesTheCameraPictureAndShowsTextAndPicture() throws Exception {
		registered();
		M_ScanLife scan = openRow(openMine(), 3, M_ScanLife.class);
		// The scan row opens the camera for result.
		Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		// The camera's answer: a photo of a QR code.
		BitMatrix code = new QRCodeWriter().encode("买附近收货 20150308100", BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Set cells become black pixels and the rest white, the way a photo of the code
				// would look.
				photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		// The bitmap is returned in the data extra, which is how ACTION_IMAGE_CAPTURE returns a
		// small picture when no output file is given.
		shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		M_ScanShow show = open(scan, M_ScanShow.class);
		assertEquals("买附近收货 20150308100", text(show, R.id.result));
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.result_bitmap)).getDrawable()).getBitmap();
		// The shown picture has the same pixels as the photo that was decoded.
		assertTrue(shown.sameAs(photo));
	}

	@Test
	public void customerServiceRowOpensTheDialer() {
		M_MDXXActivity mine = openMine();
		// Row 4 dials the service number without calling it.
		shadowOf((ListView) mine.findViewById(R.id.list01)).performItemClick(4);
		Intent dial = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4001234567"), dial.getData());
	}

	@Test
	public void tabsCarryTheCartBetweenHomeMineAndCart() {
		MfujinApplication app = MfujinApplication.getInstance();
		app.getConstants().setBLD_id("1");
		// One line of 2 at 3.5 for store 1: 7.0 in the cart.
		app.getGwcDao().insert(JSON.toJSONString(HomeTest.cartLine("11", "3.5", 2, "1")), "1", app.getIMEI(), app.getICCID());
		M_MDXXActivity mine = openMine();
		// Carried in from home: 7.0 in the cart, 15 the store's minimum order.
		assertEquals("7.0", text(mine, R.id.gwc_all_price_tv));
		assertEquals("8.0", text(mine, R.id.gwc_low_price_tv));

		// The cart tab: one more of the line there comes back to 我的.
		mine.findViewById(R.id.gwc_rl).performClick();
		Intent toCart = shadowOf(mine).getNextStartedActivityForResult().intent;
		M_GWC cart = Robolectric.buildActivity(M_GWC.class, toCart).setup().get();
		waitForTask();
		// Adding one more on row 0 gives 3 × 3.5 = 10.5.
		row((ListView) cart.findViewById(R.id.list02), 0).findViewById(R.id.add).performClick();
		waitUntil(() -> text(cart, R.id.total).equals("10.5"));
		// Back finishes the cart with its result, which is handed to 我的 below.
		cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(mine).receiveResult(toCart, shadowOf(cart).getResultCode(), parcelled(shadowOf(cart).getResultIntent()));
		assertEquals("10.5", text(mine, R.id.gwc_all_price_tv));
		// 15 − 10.5 = 4.5 is still missing to the minimum.
		assertEquals("4.5", text(mine, R.id.gwc_low_price_tv));

		// 推荐, then its home tab: it closes 我的, which hands the cart on to home.
		M_TJSP.is_live = false; // earlier tests leave their 推荐 screens flagged open
		mine.findViewById(R.id.tj_rl).performClick();
		// 推荐 shows the same 10.5 that 我的 passed on.
		M_TJSP tj = Robolectric.buildActivity(M_TJSP.class, shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
		waitUntil(() -> text(tj, R.id.gwc_all_price_tv).equals("10.5"));
		// 推荐's home tab finishes 我的, and 我的's result carries the cart back to home.
		tj.findViewById(R.id.home_rl).performClick();
		assertTrue(mine.isFinishing());
		shadowOf(home).receiveResult(mine.getIntent(), shadowOf(mine).getResultCode(), parcelled(shadowOf(mine).getResultIntent()));
		assertEquals("10.5", text(home, R.id.gwc_all_price_tv));
		assertEquals("4.5", text(home, R.id.gwc_low_price_tv));
	}

	@Test
	public void mineOpenedWithoutACartTakesTheCartTabsCart() {
		MfujinApplication app = MfujinApplication.getInstance();
		app.getConstants().setBLD_id("1");
		app.getGwcDao().insert(JSON.toJSONString(HomeTest.cartLine("11", "3.5", 2, "1")), "1", app.getIMEI(), app.getICCID());
		HomeTest.openHome();
		// As the offline home and 推荐 open it: no extras.
		M_MDXXActivity mine = Robolectric.buildActivity(M_MDXXActivity.class).setup().get();
		waitForTask();
		mine.findViewById(R.id.gwc_rl).performClick();
		Intent toCart = shadowOf(mine).getNextStartedActivityForResult().intent;
		M_GWC cart = Robolectric.buildActivity(M_GWC.class, toCart).setup().get();
		// Without extras, the cart screen still reads the stored line: 2 × 3.5 = 7.0.
		waitUntil(() -> text(cart, R.id.total).equals("7.0"));
		cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(mine).receiveResult(toCart, shadowOf(cart).getResultCode(), parcelled(shadowOf(cart).getResultIntent()));
		assertEquals("7.0", text(mine, R.id.gwc_all_price_tv));
		// 我的 takes its totals from the cart tab's result: 7.0 in the cart and 15 − 7.0 = 8.0 to
		// go.
		assertEquals("8.0", text(mine, R.id.gwc_low_price_tv));
	}

	@Test
	public void mineAsksForTheLoginWhenTheServiceCannotBeReached() {
		registered();
		MfujinApplication.getInstance().getConstants().setFirst(true);
		home = HomeTest.openHome();
		// The service stops after home has loaded. 我的 can't confirm the login, so it shows the
		// login form.
		server.stop();
		home.findViewById(R.id.wd_rl).performClick();
		M_MDXXActivity mine = Robolectric.buildActivity(M_MDXXActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		waitForTask();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear02).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.linear05).getVisibility());
	}

	@Test
	public void smsCodeRequestsKeepOneSmsObserverAndShowAnUnreachableService() {
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<M_MDXXActivity> screen = Robolectric.buildActivity(M_MDXXActivity.class).setup();
		M_MDXXActivity mine = screen.get();
		waitForTask();
		Uri sms = Uri.parse("content://sms/");
		((TextView) mine.findViewById(R.id.yzmedit)).setText(PHONE);
		// Two code requests must leave a single SMS observer registered.
		for (int i = 0; i < 2; i++) {
			mine.findViewById(R.id.yzm).performClick();
			waitForTask();
		}
		assertEquals(1, shadowOf(mine.getContentResolver()).getContentObservers(sms).size());

		// With the service stopped, both the code request and the login toast the service error.
		server.stop();
		mine.findViewById(R.id.yzm).performClick();
		waitForTask();
		assertEquals("系统服务异常!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((TextView) mine.findViewById(R.id.yzedit)).setText("123456");
		mine.findViewById(R.id.yz).performClick();
		waitForTask();
		assertEquals("系统服务异常!", ShadowToast.getTextOfLatestToast());
		// A failed login leaves the login form showing.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear02).getVisibility());

		// Destroying the screen removes its SMS observer.
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(mine.getContentResolver()).getContentObservers(sms).size());
	}

	@Test
	public void spendingAnalysisWithoutAReplyShowsNoSpending() {
		registered();
		M_MDXXActivity mine = openMine();
		// The service stops after 我的 has loaded, so the analysis gets no answer and shows a 0.0
		// total and no rows.
		server.stop();
		M_ANALYZE analyze = openRow(mine, 1, M_ANALYZE.class);
		assertEquals("0.0", text(analyze, R.id.analyze_all_price_tv));
		assertEquals(0, ((ListView) analyze.findViewById(R.id.analyze_list_lv)).getAdapter().getCount());
	}

	@Test
	public void familyBookWithoutAReplyAndAMonthWhoseOrdersFailToLoad() {
		String march = twoOrders();
		M_MDXXActivity mine = openMine();
		// The data is kept so the next server can be given it.
		JSONObject data = server.data();
		server.stop();
		M_FAMILYBOOK none = openRow(mine, 2, M_FAMILYBOOK.class);
		// With no answer, the first month cell shows an empty month.
		assertEquals("", text(row((GridView) none.findViewById(R.id.familybook_month_gv), 0), R.id.familybookmonth_item_month_zh_tv));
		server = WcfServer.start(8731);
		// Copies the kept data into the new server, so the orders are back.
		server.data().putAll(data);

		M_FAMILYBOOK book = openRow(mine, 2, M_FAMILYBOOK.class);
		GridView months = (GridView) book.findViewById(R.id.familybook_month_gv);
		ListView orders = (ListView) book.findViewById(R.id.familybook_list_lv);
		shadowOf(months).performItemClick(0);
		waitForTask();
		// April's row is shown.
		assertEquals(1, orders.getChildCount());
		// March's orders find no service: April's row goes, and March is asked again on the next tap.
		server.stop();
		shadowOf(months).performItemClick(1);
		waitForTask();
		shadowOf(Looper.getMainLooper()).idle();
		// The failed March load clears April's row.
		assertEquals(0, orders.getChildCount());
		server = WcfServer.start(8731);
		server.data().putAll(data);
		// The retry for March answers with its order.
		shadowOf(months).performItemClick(1);
		waitForTask();
		assertEquals(march, text(row(orders, 0), R.id.familybookgood_item_order_num_tv));
	}

	@Test
	public void mineWhoseUserInfoGoesUnansweredAsksForTheLoginAndTellsItAfterOne() {
		registered();
		MfujinApplication.getInstance().getConstants().setFirst(true);
		home = HomeTest.openHome();
		// The service can't read PHONE's user info; the login check and the login still answer.
		server.data().getJSONObject("users").put(PHONE, 0);
		home.findViewById(R.id.wd_rl).performClick();
		M_MDXXActivity mine = Robolectric.buildActivity(M_MDXXActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		waitForTask();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear02).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.linear05).getVisibility());

		// The points text is kept to check that it doesn't change.
		String points = text(mine, R.id.jfTv);
		((TextView) mine.findViewById(R.id.yzmedit)).setText(PHONE);
		mine.findViewById(R.id.yzm).performClick();
		waitForTask();
		((TextView) mine.findViewById(R.id.yzedit)).setText(server.smsCode(PHONE));
		mine.findViewById(R.id.yz).performClick();
		waitUntil(() -> "系统服务异常!".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// The login still switches to the account panel, but the points line keeps its old text.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear05).getVisibility());
		assertEquals(points, text(mine, R.id.jfTv));
	}

	/** A part of the service's data that can't be read while down is set: the requests reading it fail. */
	public static class Outage {
		/**
		 * Set by the test partway through to make reads fail from then on.
		 */
		public boolean down;

		/**
		 * As a bean getter it is called when the object is written to JSON. So while down, any
		 * request that writes the addresses entry holding it fails.
		 */
		public String getRead() {
			if (down) {
				throw new IllegalStateException("service down");
			}
			return "";
		}
	}

	@Test
	public void addressesUnansweredAtTheLoadOrAfterAnAddOrAnEditKeepTheList() {
		registered();
		Outage outage = new Outage();
		// fluentPut places the Outage inside PHONE's addresses entry.
		server.data().getJSONObject("addresses").put(PHONE, JSON.parseObject("{\"is_mr\":1,\"shdz\":["
				+ "{\"id\":1,\"name\":\"张三\",\"phone\":\"13900000001\",\"address\":\"东城区草厂小区3号\",\"xqbh\":121}]}")
				.fluentPut("outage", outage));
		M_MDXXActivity mine = openMine();
		JSONObject data = server.data();
		// With the service stopped, the address screen loads no rows.
		server.stop();
		M_PROFILE none = openRow(mine, 0, M_PROFILE.class);
		assertEquals(0, ((ListView) none.findViewById(R.id.list02)).getAdapter().getCount());
		server = WcfServer.start(8731);
		server.data().putAll(data);

		M_PROFILE profile = openRow(mine, 0, M_PROFILE.class);
		ListView list = (ListView) profile.findViewById(R.id.list02);
		assertEquals(1, list.getAdapter().getCount());
		// From here on the addresses can be changed but not read back.
		outage.down = true;
		// Add: saved, but the list that follows goes unanswered.
		profile.findViewById(R.id.add_address).performClick();
		View form = profile.findViewById(R.id.dz_layout);
		// Picks 0, 0, 1 give the same region as the first address test.
		fill(form, "王五", "13900000003", "5号楼", 0, 0, 1);
		form.findViewById(R.id.save).performClick();
		waitForTask();
		// The service saved the new address; the list on screen keeps its one row, since its
		// reload failed.
		assertEquals(2, addresses().size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("【默认】东城区草厂小区3号", text(row(list, 0), R.id.m_shdz_dzTV));

		// Edit: replaced on the service, and again the list goes unanswered.
		editFirst(list);
		// [张三, 王五] becomes [王五, 张三丰]: the old 张三 is removed and the edit added last.
		assertEquals("张三丰", addresses().getJSONObject(1).getString("name"));
		assertEquals(1, list.getAdapter().getCount());
		// The screen still shows the old name 张三.
		assertEquals("收货人：张三", text(row(list, 0), R.id.m_shdz_nameTV));
	}

	/** Edits row 0 in its panel to 张三丰, 13900000009, 前门街道草厂小区 8号, and saves. */
	private static void editFirst(ListView list) {
		// recude_shdz opens the row's own edit panel.
		row(list, 0).findViewById(R.id.recude_shdz).performClick();
		View panel = row(list, 0).findViewById(R.id.xgdz_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Picks 0, 1, 0 select 东城区, 前门街道, 草厂小区.
		fill(panel, "张三丰", "13900000009", "8号", 0, 1, 0);
		// The panel is found again through the current row view, because the list is laid out
		// again by row().
		row(list, 0).findViewById(R.id.xgdz_layout).findViewById(R.id.save).performClick();
		waitForTask();
	}

	/** Types name, phone and detail into an address form and picks its region row by row. */
	private static void fill(View form, String name, String phone, String detail, int... rows) {
		((TextView) form.findViewById(R.id.nameET)).setText(name);
		((TextView) form.findViewById(R.id.sjhET)).setText(phone);
		((TextView) form.findViewById(R.id.xxEt)).setText(detail);
		// Opens the region picker; each value in rows then picks one level.
		form.findViewById(R.id.szdqET).performClick();
		for (int which : rows) {
			pick(which);
		}
	}
}
