/*
 * Shows a shopping cart with a horizontal strip of recommended goods, lets the user add, change or
 * delete lines, and checks the cart against a store's minimum order before checkout. Each load or
 * edit runs as a PortTask. Its background step first reads or writes the cart. That is a local
 * GwcDao keyed by IMEI and ICCID when is_check is true, and server calls keyed by the user's phone
 * number otherwise. The step then fetches store details into lb and recommendations into sp.
 * setView then copies lists_temp into the shown lists and recomputes the totals. lists_temp, lb,
 * sp, cj, gwc_id and the app-wide BLD_id are shared by these steps, so a task's background work
 * must finish before its callback or setView reads them.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.GwcAdapter;
import com.m.buyfujin.adapter.GwcTjAdapter;
import com.m.buyfujin.dao.GwcDao;
import com.m.buyfujin.entity.M_CONFIG;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GWCReturn;
import com.m.buyfujin.entity.M_GWCSPJ;
import com.m.buyfujin.entity.M_GWSP;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_SPReturn;
import com.m.buyfujin.entity.M_YHXXReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.HasUtils;
import com.m.buyfujin.utils.InsertUtils;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class M_GWC extends Activity implements View.OnClickListener {
	/** 返回时的resultCode */
	public static final int GWC_BACK = 2;
	/**
	 * Set to each new M_GWC in onCreate, so it refers to the one created last.
	 */
	public static Activity instance;

	/**
	 * Local cart store, used only when is_check is true; it is fetched again when the screen is
	 * rebuilt after the network returns.
	 */
	private GwcDao gwcDao;
	private String IMEI;// 用户手机IMEI号
	private String ICCID;// 用户手机ICCID卡号
	/** 上下文 */
	private Context context;

	// 返回购物车界面的数据集合
	private M_GWCReturn mm;
	/**
	 * Store details from GetBLDXX, whose qsje is the minimum order that cj is measured against. It
	 * stays null until a non-empty cart is loaded, and DelGWC sets it back to null when no lines
	 * remain.
	 */
	private M_LBReturn lb;
	/**
	 * Recommendation reply from GetTJSPJ; setView reads its tjsp list directly, so a task must
	 * have parsed it before any setView call.
	 */
	private M_SPReturn sp;

	/** 购物车显示数据源集合 */
	private List<M_DDMX> lists = new ArrayList<M_DDMX>();
	/** 购物车临时数据集合 */
	private List<M_DDMX> lists_temp = new ArrayList<M_DDMX>();
	/**
	 * Shows lists; it is given the total and shortfall views itself, and checkPrice passes it the
	 * rounded total and the minimum qsje.
	 */
	private GwcAdapter adapter;
	private TextView chaMoney;
	private TextView totalMoney;
	private TextView buy;
	private ListView lv;

	// 标题部分
	private Button no_net_btn;// 无网络标志
	private ImageButton backBtn;// 返回
	private TextView titleView;
	private RelativeLayout top_rl;

	private GridView gridView;
	/** 底部显示的数据源集合 */
	private List<M_GWSP> list_sp = new ArrayList<M_GWSP>();
	/**
	 * Shows list_sp in the grid; setView refills list_sp in place and notifies it.
	 */
	private GwcTjAdapter tjAdapter;

	/**
	 * Unrounded sum of count times unit price over lists_temp, rebuilt by checkPrice. GwcAdapter
	 * is built with its value at initView time, which is still 0.0 there because no checkPrice has
	 * run yet.
	 */
	private double price;// 订单总价
	/**
	 * Minimum order minus the cart total. countCj writes it on task background threads and
	 * checkPrice on the main thread; zero or below means the minimum is met.
	 */
	private double cj;// 差额

	private BigDecimal rightResult;// 保留一位小数并四舍五入
	/**
	 * JSON of the cart lines and their association id, built when Buy is pressed and passed to
	 * M_PHONE by the CheckIsLogin callback.
	 */
	private String list_json;
	private String del_id;// 删除时需要的ID号
	/**
	 * JSON of one cart line: either the new line built in the grid click handler and saved by
	 * addGoodTask, or the changed line that UpdateCountTask writes locally.
	 */
	private String gwjson;
	/**
	 * Line whose count changed, stored by UPdateGWC for UpdateCountTask to read in the background.
	 */
	private M_DDMX update_m_ddmx;

	/** 是否未登录 */
	private boolean is_check = false;
	/** 购物车关联所属门店ID */
	private String gwc_id = "m";

	// 更新UI
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 4 means there is still no network. 5 means the network is back: the screen is
			// rebuilt with R.layout.gwc and loaded again.
			if (msg.what == 4) {
				Toast.makeText(M_GWC.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 5) {
				// 设置布局
				setContentView(R.layout.gwc);
				// IMEI and ICCID are not read here, because the click handler that posts message 5
				// has already refreshed them.
				gwcDao = MfujinApplication.getInstance().getGwcDao();
				is_check = MfujinApplication.getInstance().getConstants().getIsLogin();
				// 调用initView方法拿到组件
				initView();
				// 监听
				initListen();

				new InitTask(M_GWC.this, true, false, null).execute();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		// Without a network only the frame of the no-network layout is wired up, with no task,
		// list adapter or grid; message 5 builds the full screen later.
		if (MTool.netWorkCheck(this)) {

			setContentView(R.layout.gwc);
			gwcDao = MfujinApplication.getInstance().getGwcDao();
			IMEI = MfujinApplication.getInstance().getIMEI();
			ICCID = MfujinApplication.getInstance().getICCID();
			// is_check is read only here and when message 5 rebuilds the screen; CheckIsLogin
			// later changes the app-wide flag but not this field.
			is_check = MfujinApplication.getInstance().getConstants()
					.getIsLogin();
			// 调用initView方法拿到组件
			initView();
			// 监听
			initListen();
			new InitTask(M_GWC.this, true, false, null).execute();

		} else {
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiLitener();

		}
	}

	/** 无网络初始化 */
	private void no_WifiInitView() {

		// 无网络时的布局
		no_net_btn = (Button) findViewById(R.id.no_net_btn);

		// Both layouts force the title bar to 50 dp, converted to pixels by MTool.dip2px.
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params);
		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.gwc_title));
		chaMoney = (TextView) findViewById(R.id.sprnoney);
		totalMoney = (TextView) findViewById(R.id.total);
		buy = (TextView) findViewById(R.id.buy);
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottom_mbld = findViewById(R.id.bottom_mbld);

		// Offline, the total and checkout bars are hidden, but chaMoney, totalMoney and buy are
		// still looked up so the listeners can be attached.
		bottom_rl.setVisibility(View.GONE);
		bottom_mbld.setVisibility(View.GONE);

	}

	// 初始化组件
	private void initView() {

		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params);
		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.gwc_title));
		chaMoney = (TextView) findViewById(R.id.sprnoney);
		totalMoney = (TextView) findViewById(R.id.total);
		buy = (TextView) findViewById(R.id.buy);
		lv = (ListView) findViewById(R.id.list02);
		// The adapter is given lists itself, so setView's clear and addAll change what it shows
		// without a new adapter.
		adapter = new GwcAdapter(M_GWC.this, lists, price, totalMoney,
				chaMoney);
		lv.setAdapter(adapter);

		// 推荐商品部分
		gridView = (GridView) findViewById(R.id.grid);
		tjAdapter = new GwcTjAdapter(M_GWC.this, list_sp);
		gridView.setAdapter(tjAdapter);

	}

	/** 无网络监听 */
	private void no_WifiLitener() {
		// Each tap checks the network again; IMEI and ICCID are refreshed first because the full
		// screen built for message 5 loads the cart with them.
		no_net_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IMEI = MfujinApplication.getInstance().getIMEI();// 用户手机IMEI号
				ICCID = MfujinApplication.getInstance().getICCID();// 用户手机ICCID卡号
				Message msg = Message.obtain();

				if (MTool.netWorkCheck(M_GWC.this)) {
					msg.what = 5;
				} else {
					msg.what = 4;

				}
				handler.sendMessage(msg);

			}
		});

		// A broadcast goes out only when the callers' is_live flags match one of four patterns:
		// none alive, or only M_TJSP, only M_D or only M_BLD. Any other mix, including
		// M_MDXXActivity or M_SPFIND alive, sends nothing. In every case the screen finishes
		// without setting a result.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 根据仍然存在的页面通知对应的接收者
				if (!M_MDXXActivity.is_live && !M_TJSP.is_live
						&& !M_SPFIND.is_live && !M_BLD.is_live && !M_D.is_live) {// 没有了就去首页
					sendBroadcast(new Intent("Home_AdReceiver"));
				} else if (!M_MDXXActivity.is_live && M_TJSP.is_live
						&& !M_SPFIND.is_live && !M_BLD.is_live && !M_D.is_live) {// 从推荐商品进来
					sendBroadcast(new Intent("TJSP_AdReceiver"));
				} else if (!M_MDXXActivity.is_live && !M_TJSP.is_live
						&& !M_SPFIND.is_live && !M_BLD.is_live && M_D.is_live) {// 购物车从门店列表进来
					sendBroadcast(new Intent("MD_Receiver"));
				} else if (!M_MDXXActivity.is_live && !M_TJSP.is_live
						&& !M_SPFIND.is_live && M_BLD.is_live && !M_D.is_live) {// 购物车从门店类别的进来
					sendBroadcast(new Intent("MBLD_Receiver"));
				}
				finish();

			}
		});
		// Offline, Buy only reports the network error.
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(M_GWC.this,
						getString(R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * 判断一个字符串是否包含在一个字符数组中
	 * 
	 * @param strs
	 * @param s
	 * @return
	 */
	public static boolean isHave(String[] strs, String s) {
		// Matches by substring, not equality: with strs {"m12,15"} and s "12" it returns true. An
		// empty array gives false.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].indexOf(s) != -1)
				return true;
		}
		return false;
	}

	// 定义监听器
	private void initListen() {

		backBtn.setOnClickListener(this);
		buy.setOnClickListener(this);
		// Tapping a cart line does nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});

		// Tapping a recommendation adds one unit of it to the cart. A new M_DDMX is filled from
		// the M_GWSP at that position and serialized into gwjson. The association id to save it
		// under is worked out into gwc_id. addGoodTask then stores the line, and its callback
		// reloads the cart.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Any exception while building the line is printed, and then no task starts, so
				// nothing is added.
				try {

					final M_DDMX gw = new M_DDMX();
					if (is_check) {

						/* ************************************未登录 */
						System.out.println("未登录");
						// 获取点击的实体类对应的位置
						M_GWSP tjsp = list_sp.get(position);
						/** 找购物车里面的数据 */
						List<M_DDMX> gwcList = new ArrayList<M_DDMX>();
						// The duplicate check reads the stored cart, not lists. A stored line with
						// the same gtin stops the add with a toast, and no task runs.
						gwcList.addAll(gwcDao.getJson(IMEI, ICCID));
						String sub = tjsp.getShop_id().substring(0, 1);

						for (int i = 0; i < gwcList.size(); i++) {
							if (gwcList.get(i).getGtin()
									.equals(tjsp.getGtin())) {
								Toast.makeText(M_GWC.this,
										getString(R.string.m_gwc_has_error_text),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

						gw.setCount(1);
						gw.setGood_name(tjsp.getName());
						gw.setGood_url(tjsp.getSptp());

						gw.setGood_id(tjsp.getId() + "");

						gw.setBld_address("");
						gw.setBld_name("");
						gw.setClass_name("");
						gw.setCjj(tjsp.getLsj());
						gw.setDdjj("");
						gw.setSpzj(tjsp.getLsj());
						String zkj = tjsp.getZkj();
						System.out
								.println("22222111111111111111111111111111111---"
										+ zkj + "---" + tjsp.getZkj());
						// 表示没有折扣价
						if (zkj == null || zkj.length() <= 0 || zkj.equals("0")
								|| Double.parseDouble(zkj) == 0) {
							// A null, empty or "0" zkj, or one that is zero (such as "0.00"), is
							// stored as "0", meaning no discount. This path also stores lsj as
							// cjj, while the logged-in path stores "".
							gw.setZkj("0");
							gw.setLsj(tjsp.getLsj());
						} else {
							gw.setLsj(tjsp.getLsj());
							gw.setZkj(tjsp.getZkj());
						}
						gw.setClass_id(tjsp.getClass_id());
						gw.setBld_id(tjsp.getShop_id());
						gw.setGtin(tjsp.getGtin());
						// 转换成字符串
						gwjson = JSON.toJSONString(gw);
						// In this branch the association id is just the recommended item's shop
						// id, replacing whatever gwc_id held.
						gwc_id = tjsp.getShop_id();
					} else {
						/* ********登录********************** */
						System.out.println("登录");
						// 获取点击的实体类对应的位置
						M_GWSP tjsp = list_sp.get(position);

						gw.setCount(1);
						gw.setGood_name(tjsp.getName());
						gw.setGood_url(tjsp.getSptp());
						gw.setGood_id(tjsp.getId() + "");
						gw.setLsj(tjsp.getLsj());
						gw.setZkj(tjsp.getZkj());
						gw.setClass_id(tjsp.getClass_id());
						gw.setBld_id(tjsp.getShop_id());
						gw.setGtin(tjsp.getGtin());
						gw.setBld_address("");
						gw.setBld_name("");
						gw.setClass_name("");
						gw.setCjj("");
						gw.setDdjj("");
						gw.setSpzj(tjsp.getLsj());

						gwjson = JSON.toJSONString(gw);
						String sub = tjsp.getShop_id().substring(0, 1);
						// For a shop id starting with m and a non-empty cart, gwc_id is extended
						// from the bld_ids of the current lines; otherwise it becomes the shop id.
						// gwc_id is a field, so this starts from the value left by the previous
						// add or delete.
						if (sub.equals("m")) {
							/** 已存在的 */
							List<String> list_falseid = new ArrayList<String>();
							/** 临时id的集合 */
							List<String> list_temp = new ArrayList<String>();
							/** 当前的id集合 */
							List<String> list_main = new ArrayList<String>();
							if (lists.size() > 0) {
								for (int i = 0; i < lists.size(); i++) {
									// A bld_id with commas is split after its first character.
									// Each id is appended to gwc_id, with a comma, only at its
									// third sighting across such bld_ids: the first goes into
									// list_falseid, the second into list_temp and the third into
									// list_main.
									if (lists.get(i).getBld_id().contains(",")) {
										for (int j = 0; j < lists.get(i)
												.getBld_id().substring(1)
												.split(",").length; j++) {
											// 如果不包含在主集合中
											if (!list_falseid
													.contains(lists.get(i)
															.getBld_id()
															.substring(1)
															.split(",")[j])) {
												// 添加到主集合
												list_falseid.add(lists.get(i)
														.getBld_id()
														.substring(1)
														.split(",")[j]);
											} else {// 包含在主集合中如果不包含在临时集合中
												if (!list_temp
														.contains(lists.get(i)
																.getBld_id()
																.substring(1)
																.split(",")[j])) {
													list_temp.add(lists.get(i)
															.getBld_id()
															.substring(1)
															.split(",")[j]);

												} else {// 临时集合中也有时，加入当前的id集合并拼接到关联ID
													if (!list_main
															.contains(lists
																	.get(i)
																	.getBld_id()
																	.substring(
																			1)
																	.split(",")[j])) {
														list_main
																.add(lists
																		.get(i)
																		.getBld_id()
																		.substring(
																				1)
																		.split(",")[j]);
														gwc_id = gwc_id
																+ lists.get(i)
																		.getBld_id()
																		.substring(
																				1)
																		.split(",")[j]
																+ ",";
													}

												}
											}
										}
									} else {

										// If gwc_id already holds ids, a listed id equal to this
										// bld_id without its first character resets gwc_id to m
										// plus that id and a comma. Listed ids already in
										// list_falseid are added to it again instead.
										if (gwc_id.contains(",")) {
											for (int j = 0; j < gwc_id
													.substring(1).split(",").length; j++) {
												if (list_falseid.contains(gwc_id
														.substring(1).split(
																",")[j])) {
													list_falseid
															.add(gwc_id
																	.substring(
																			1)
																	.split(
																			",")[j]);
												} else {
													if (gwc_id
															.substring(1)
															.split(",")[j]
															.equals(lists.get(i)
																	.getBld_id()
																	.substring(
																			1))) {
														System.out.println(gwc_id
																.substring(1)
																.split(",")[j]);
														String id = gwc_id
																.substring(1)
																.split(",")[j]
																+ ",";
														gwc_id = "m";
														gwc_id += id;
													}

												}

											}
										} else {
											// With no comma yet, the line's id is appended unless
											// gwc_id equals the whole bld_id. For example, gwc_id
											// "m" and bld_id "m15" give "m15,", and a later line
											// "m15" takes the branch above and leaves "m15,".
											if (!gwc_id.equals(lists.get(i)
													.getBld_id())) {
												gwc_id += lists.get(i)
														.getBld_id()
														.substring(1) + ",";
											}

										}

									}

								}
								System.out.println(gwc_id.substring(0,
										gwc_id.length() - 1)
										+ "ssssssssssssssss");
							} else {
								gwc_id = tjsp.getShop_id();
							}
						} else {
							gwc_id = tjsp.getShop_id();
						}

					}
					new addGoodTask(M_GWC.this, true, false,
							new PortTask.HttpCallback() {

								@Override
								public void onComplate(String jsonStr,
										String State, String ErrDes) {
									// jsonStr is what addGoodTask returns from doInBackground:
									// either "success" or the server's ErrDes, which is then shown
									// as a toast. A failed call (State "false") shows ErrDes.
									if ("false".equals(State)) {
										Toast.makeText(M_GWC.this, ErrDes,
												Toast.LENGTH_SHORT).show();
									} else if (jsonStr.equals("success")) {
										// lists_temp is still as the last load or edit left it, so
										// it is empty only when the cart was empty before this
										// add; gwc_id is then stored as it stands.
										if (lists_temp.size() == 0) {
											MfujinApplication.getInstance()
													.getConstants()
													.setBLD_id(gwc_id);
										}
										// The cart is loaded again, so the new line carries its
										// stored or server id.
										new InitTask(M_GWC.this, true, false, null)
												.execute();
									} else {
										Toast.makeText(M_GWC.this, jsonStr,
												Toast.LENGTH_SHORT).show();
									}

								}
							}).execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 处理数据 并逻辑判断. Returns "" when a request gets no reply, else "success".
	 */
	private String initData() {
		System.out.println("--------M_GWC 运行 initData 方法");
		// lists_temp is rebuilt from scratch on every load, and setView later copies it into
		// lists.
		lists_temp.clear();
		String[] value_gwc;
		String[] value_gwc_tjlb;
		String[] value_userinfo;
		String[] value_bld;
		String ZDJCE;
		String result_gwc;
		String result_bld;
		String result_gwc_tjlb;

		if (is_check) {

			lists_temp.addAll(MfujinApplication.getInstance().getGwcDao()
					.getJson(IMEI, ICCID));
			String json = JSON.toJSONString(MfujinApplication.getInstance()
					.getGwcDao().getJson(IMEI, ICCID));
			System.out.println("--------M_GWC 获取的 JSON" + json);
			// Store details are fetched only for a non-empty cart, using the app-wide BLD_id. With
			// an empty cart lb keeps what an earlier load left, or null at first, so countCj
			// measures against that lb or gives 0.
			if (lists_temp.size() > 0) {
				value_bld = new String[1];
				value_bld[0] = "id="
						+ MfujinApplication.getInstance().getConstants()
								.getBLD_id();
				// 拿到返回详情状态
				result_bld = M_HELPER.getInstance(context).wcfExec("M_S_BLD",
						"GetBLDXX", value_bld);
				// A missing reply ends the load with "", which InitTask reports as a service error
				// without redrawing.
				if (result_bld == null) {
					return "";
				}

				// 解析返回数据
				lb = JSON.parseObject(result_bld, M_LBReturn.class);
				// 差额向上取整
				countCj();
				if (cj > 0) {
					// Rounds the shortfall of the cart as loaded up to a whole number: 12.0 gives
					// "12" and 12.3 gives "13". The same rounding is repeated in every task below.
					ZDJCE = (int) Math.ceil(cj) + "";
				} else {
					ZDJCE = "0";
				}
				// 请求推荐商品
				value_gwc_tjlb = new String[3];
				value_gwc_tjlb[0] = "BLDID="
						+ MfujinApplication.getInstance().getConstants()
								.getBLD_id();
				value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
				// TJSPSL comes from the value of the app config entry at index 20.
				value_gwc_tjlb[2] = "TJSPSL="
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue();
				// 拿到返回详情状态
				result_gwc_tjlb = M_HELPER.getInstance(context).wcfExec(
						"M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
				if (result_gwc_tjlb == null) {
					return "";
				}
				// Every occurrence of GTIN in the raw reply text, keys and values alike, becomes
				// gtin before parsing.
				result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
				System.out.println(result_gwc_tjlb);
				// 解析返回数据
				sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);

			} else {
				// 差额向上取整
				countCj();
				if (cj > 0) {
					ZDJCE = (int) Math.ceil(cj) + "";
				} else {
					ZDJCE = "0";
				}
				// 请求推荐商品
				value_gwc_tjlb = new String[3];
				// With an empty cart the recommendations are requested for the store in MD_id
				// instead of BLD_id.
				value_gwc_tjlb[0] = "BLDID="
						+ MfujinApplication.getInstance().getConstants()
								.getMD_id();
				value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
				value_gwc_tjlb[2] = "TJSPSL="
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue();
				System.out.println("--------M_GWC 调用 GetTJSPJ 接口");
				// 拿到返回详情状态
				result_gwc_tjlb = M_HELPER.getInstance(context).wcfExec(
						"M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
				if (result_gwc_tjlb == null) {
					return "";
				}
				result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
				System.out.println(result_gwc_tjlb);
				// 解析返回数据
				sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);
			}
		} else {
			// Server path: the phone number found for this IMEI is stored app-wide and then keys
			// the cart request.
			value_userinfo = new String[1];
			value_userinfo[0] = "IMEI="
					+ MfujinApplication.getInstance().getIMEI();

			// 拿到返回详情状态
			String result_userinfo = M_HELPER.getInstance(context).wcfExec(
					"M_S_ZHGL", "GetUserInfo", value_userinfo);
			// 解析返回数据
			M_YHXXReturn userinfo = JSON.parseObject(result_userinfo,
					M_YHXXReturn.class);
			if (userinfo == null) {
				return "";
			}
			// 将手机号赋值给全局用户
			MfujinApplication.getInstance().getConstants()
					.setPhone_num(userinfo.getJsonObj().getPhone_num());
			MfujinApplication.getInstance().getConstants()
					.setJf(userinfo.getJsonObj().getJf());
			MfujinApplication.getInstance()
					.getConstants()
					.setRegister_date(userinfo.getJsonObj().getRegister_time());
			value_gwc = new String[1];
			value_gwc[0] = "sjh="
					+ MfujinApplication.getInstance().getConstants()
							.getPhone_num();

			// 判断本地缓存是否为最新,true表示使用本地缓存；false表示调用接口
			if (HasUtils.isUpdate(M_GWC.this, "M_S_GWC", "GetGWXHashCode",
					"GetGWX", value_gwc)) {
				// Cache hit: the last GetGWX reply for these same arguments is read from HHDao
				// under M_S_GWCGetGWX, the key that updateDB rewrites after edits.
				String type_num = JSON.toJSONString(value_gwc);
				result_gwc = MfujinApplication.getInstance().getHHDao()
						.getJson("M_S_GWCGetGWX", type_num).getJson_string();
			} else {
				System.out.println("--------M_GWC 调用 GetGWX 接口");
				// 取出购物车数据 拿到返回详情状态
				result_gwc = M_HELPER.getInstance(context).wcfExec("M_S_GWC",
						"GetGWX", value_gwc);
				if (result_gwc == null) {
					return "";
				}

				// 保存获得的数据到数据库并存储对应hash
				InsertUtils.arrayUtil(value_gwc, "M_S_GWC", "GetGWX",
						result_gwc, HasUtils.has);

			}

			System.out.println(result_gwc);
			// 解析返回数据
			mm = JSON.parseObject(result_gwc, M_GWCReturn.class);

			// Lines are taken only when the reply's State is true; otherwise lists_temp stays
			// empty and the cart is shown empty.
			if (mm.State) {
				this.lists_temp.addAll(mm.jsonObj.getGwcsp());
			}

			if (lists_temp.size() > 0) {
				value_bld = new String[1];
				// Here the store comes from the cart reply's shop_id, not from the app-wide
				// BLD_id.
				value_bld[0] = "id=" + mm.jsonObj.getShop_id();
				// 拿到返回详情状态
				result_bld = M_HELPER.getInstance(context).wcfExec("M_S_BLD",
						"GetBLDXX", value_bld);
				if (result_bld == null) {
					return "";
				}

				// 解析返回数据
				lb = JSON.parseObject(result_bld, M_LBReturn.class);
				// 差额向上取整
				countCj();
				if (cj > 0) {
					ZDJCE = (int) Math.ceil(cj) + "";
				} else {
					ZDJCE = "0";
				}

				// 请求推荐商品
				value_gwc_tjlb = new String[3];
				value_gwc_tjlb[0] = "BLDID=" + mm.jsonObj.getShop_id();
				value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
				value_gwc_tjlb[2] = "TJSPSL="
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue();
				// 拿到返回详情状态
				result_gwc_tjlb = M_HELPER.getInstance(context).wcfExec(
						"M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
				if (result_gwc_tjlb == null) {
					return "";
				}
				result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
				System.out
						.println("1111111111111111111111111111111111---1111");
				System.out.println(result_gwc_tjlb);
				// 解析返回数据
				sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);

			} else {
				// 差额向上取整
				countCj();
				if (cj > 0) {
					ZDJCE = (int) Math.ceil(cj) + "";
				} else {
					ZDJCE = "0";
				}
				System.out.println(MfujinApplication.getInstance()
						.getConstants().getMD_id()
						+ "asdasdadsd"
						+ ZDJCE
						+ "sadsda"
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue());
				// 请求推荐商品
				value_gwc_tjlb = new String[3];
				value_gwc_tjlb[0] = "BLDID="
						+ MfujinApplication.getInstance().getConstants()
								.getMD_id();
				value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
				value_gwc_tjlb[2] = "TJSPSL="
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue();
				// 拿到返回详情状态
				result_gwc_tjlb = M_HELPER.getInstance(context).wcfExec(
						"M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
				if (result_gwc_tjlb == null) {
					return "";
				}
				result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
				System.out.println(result_gwc_tjlb);
				// 解析返回数据
				sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);

			}
		}
		// Reached only when every request in the chosen branch got a reply.
		return "success";
	}

	// 刷新界面
	private void setView() {
		// Both lists are refilled in place because the two adapters hold these same list objects.
		if (lists.size() > 0)
			lists.clear();
		if (list_sp.size() > 0) {
			list_sp.clear();
		}
		if (lists_temp.size() != 0) {
			lists.addAll(lists_temp);
			adapter.notifyDataSetChanged();
		}
		// sp must already hold a parsed reply; its tjsp list lays out a single-row grid with one
		// column per recommendation.
		if (sp.getJsonObj().getTjsp().size() != 0) {
			list_sp.addAll(sp.getJsonObj().getTjsp());
			// 动态设置GridView的宽度并用linearlaout方法布置
			int size = list_sp.size();

			int length = 100;

			for (int i = 0; i < size; i++) {
				M_GWSP gwspTmp = list_sp.get(i);

				String lsj = gwspTmp.getLsj();
				if (lsj.equals(0) && lsj.equals("")) {
					list_sp.get(i).setZkj(gwspTmp.getLsj());
				}

			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

			// Widths are in pixels: each item gets 100 dp plus 24 dp of room. With 4 items at
			// density 2.0 the grid is 4 × 124 × 2 = 992 px wide and each column is 200 px; the
			// spacing of 50 is in raw pixels.
			int gridviewWidth = (int) (size * (length + 24) * density);
			int itemWidth = (int) (length * density);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT); // 设置GridView的大小（宽高）
			gridView.setLayoutParams(params);
			gridView.setColumnWidth(itemWidth); // 设置GridView列宽
			gridView.setHorizontalSpacing(50); // 设置列间隔
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(size); // 设置列数为商品个数
		}
		// The grid adapter is notified even when no recommendations came back, so a cleared strip
		// is redrawn; checkPrice then refreshes the totals.
		tjAdapter.notifyDataSetChanged();
		checkPrice();
	}

	/**
	 * The shortfall cj of the cart as it stands (lists_temp) against lb's qsje, priced as in
	 * checkPrice, for the ZDJCE of the tasks. It touches no view, so it runs in the background.
	 */
	private void countCj() {
		double sum = 0.0;
		for (int i = 0; i < lists_temp.size(); i++) {
			String zkj = lists_temp.get(i).getZkj();
			// An empty or zero zkj falls back to lsj. Example: a line of 2 at zkj "1.5" and a line
			// of 1 at lsj "3" with zkj "0" sum to 6, so a qsje of "20" gives cj 14.
			if (zkj.equals("") || Double.parseDouble(zkj) == 0) {
				zkj = lists_temp.get(i).getLsj();
			}
			sum += lists_temp.get(i).getCount() * Double.parseDouble(zkj);
		}
		// A missing lb, or one whose State is false, gives 0, and the tasks then send ZDJCE "0".
		cj = lb == null || !lb.State ? 0 : Double.parseDouble(lb.getJsonObj().getQsje()) - sum;
	}

	/** 计算合计价格和差额 */
	private void checkPrice() {
		// Recomputes the total from lists_temp and the shortfall against lb's qsje.
		price = 0.0;
		// With an empty cart the total reads 0 and adapter.setPrice is not called.
		if (lists_temp.size() > 0) {
			// 合计价格
			for (int i = 0; i < lists_temp.size(); i++) {

				System.out.println("折扣价" + lists_temp.get(i).getZkj());
				double zkj;

				// A zkj of "" or "0" prices the item at lsj. A zkj that is zero, for example
				// "0.00", also falls back to lsj. Any other zkj is the unit price.
				if (lists_temp.get(i).getZkj().equals("")
						|| lists_temp.get(i).getZkj().equals("0")) {
					zkj = Double.parseDouble(lists_temp.get(i).getLsj());
				} else {
					zkj = Double.parseDouble(lists_temp.get(i).getZkj());
					if (zkj == 0) {
						zkj = Double.parseDouble(lists_temp.get(i).getLsj());
					}

				}
				int count = lists_temp.get(i).getCount();
				price += count * zkj;
			}
			// Building the decimal from the printed string keeps 7.45 as 7.45, so HALF_UP gives
			// 7.5.
			BigDecimal decimal = new BigDecimal(String.valueOf(price));
			rightResult = decimal.setScale(1, RoundingMode.HALF_UP);

			adapter.setPrice(Double.parseDouble(rightResult + ""));
			totalMoney.setText(rightResult + "");
		} else {
			totalMoney.setText(0 + "");
		}

		// With no lb the shortfall reads 0. With an lb whose State is false, chaMoney keeps its
		// previous text and the adapter's spread is not set.
		if (lb == null) {
			chaMoney.setText("0");
		} else if (lb.State) {

			// cj is qsje minus the unrounded price. With qsje 20 and price 3.25 it is 16.75, which
			// is shown as 16.8 (countCj finds the same and rounds it up to 17 for ZDJCE). A zero or
			// negative difference shows "0".
			cj = (Double.parseDouble(lb.getJsonObj().getQsje()) - price);

			if (cj > 0) {
				chaMoney.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP) + "");
			} else {
				chaMoney.setText("0");
			}
			// The adapter gets the raw minimum qsje, not the difference.
			adapter.setSpread(Double.parseDouble(lb.getJsonObj().getQsje()));
		}
	}

	/**
	 * 删除购物车关联
	 */
	public void DelGWC(String id, final String bid_id) {
		// del_id is stored before DelGoodTask starts because its background step reads it. The
		// callback then sets the association id again from the remaining lines and redraws.
		del_id = id;
		new DelGoodTask(M_GWC.this, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				// 如果购物车什么都没有了
				if (lists.size() == 0) {
					// lists_temp is also empty after this delete, so the next add writes its
					// gwc_id into BLD_id.
					lb = null;
					MfujinApplication.getInstance().getConstants()
							.setBLD_id("");
				} else if (bid_id.substring(0, 1).equals("m")) {// 如果关联id为以m添加的
					/** 已存在的 */
					List<String> list_falseid = new ArrayList<String>();
					/** 临时id的集合 */
					List<String> list_temp = new ArrayList<String>();
					/** 当前的id集合 */
					List<String> list_main = new ArrayList<String>();
					// gwc_id is rebuilt by the same rules as in the add handler, starting from its
					// current value. It is stored with one trailing comma removed, so "m15,"
					// becomes "m15".
					for (int i = 0; i < lists.size(); i++) {
						if (lists.get(i).getBld_id().contains(",")) {
							for (int j = 0; j < lists.get(i).getBld_id()
									.substring(1).split(",").length; j++) {
								// 如果不包含在主集合中
								if (!list_falseid.contains(lists.get(i)
										.getBld_id().substring(1).split(",")[j])) {
									// 添加到主集合
									list_falseid.add(lists.get(i).getBld_id()
											.substring(1).split(",")[j]);
								} else {// 包含在主集合中如果不包含在临时集合中
									if (!list_temp.contains(lists.get(i)
											.getBld_id().substring(1)
											.split(",")[j])) {
										list_temp.add(lists.get(i).getBld_id()
												.substring(1).split(",")[j]);

									} else {// 临时集合中也有时，加入当前的id集合并拼接到关联ID
										if (!list_main
												.contains(lists.get(i)
														.getBld_id()
														.substring(1)
														.split(",")[j])) {
											list_main
													.add(lists.get(i)
															.getBld_id()
															.substring(1)
															.split(",")[j]);
											gwc_id = gwc_id
													+ lists.get(i)
															.getBld_id()
															.substring(1)
															.split(",")[j]
													+ ",";
										}

									}
								}
							}
						} else {

							if (gwc_id.contains(",")) {
								for (int j = 0; j < gwc_id.substring(1).split(
										",").length; j++) {
									if (list_falseid.contains(gwc_id
											.substring(1).split(",")[j])) {
										list_falseid.add(gwc_id.substring(1)
												.split(",")[j]);
									} else {
										if (gwc_id
												.substring(1)
												.split(",")[j]
												.equals(lists.get(i)
														.getBld_id()
														.substring(1))) {
											System.out.println(gwc_id
													.substring(1).split(",")[j]);
											String id = gwc_id.substring(1)
													.split(",")[j] + ",";
											gwc_id = "m";
											gwc_id += id;
										}

									}

								}
							} else {
								if (!gwc_id.equals(lists.get(i).getBld_id())) {
									gwc_id += lists.get(i).getBld_id()
											.substring(1) + ",";
								}

							}

						}

					}
					System.out.println(gwc_id.substring(0,
							gwc_id.length() - 1)
							+ "ssssssssssssssss");
					MfujinApplication
							.getInstance()
							.getConstants()
							.setBLD_id(
									gwc_id.endsWith(",") ? gwc_id.substring(0,
											gwc_id.length() - 1) : gwc_id);
				} else {// 如果关联id不是以m开头的
					// A bld_id that does not start with m becomes the association id unchanged.
					MfujinApplication.getInstance().getConstants()
							.setBLD_id(bid_id);

				}
				// The callback ignores jsonStr and State and redraws from lists_temp and sp as the
				// task left them.
				setView();
			}
		}).execute();
	}

	/**
	 * 更新数据
	 */
	public void UPdateGWC(final M_DDMX m_ddmx) {
		// The line is kept in a field for UpdateCountTask; the callback only redraws, so totals
		// come from lists_temp as it then stands.
		update_m_ddmx = m_ddmx;
		new UpdateCountTask(M_GWC.this, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				setView();
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The total and shortfall are read back from the shown text into locals that shadow the
		// fields. They are returned with lists and lb as the GWC_BACK result; unlike the back key,
		// no broadcast is sent.
		case R.id.back:// 点击返回

			double price = Double.parseDouble(totalMoney.getText().toString());
			double cj = Double.parseDouble(chaMoney.getText().toString());
			Intent intent_back = new Intent(M_GWC.this, M_SY.class);
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			// lists is put as a Serializable, so its M_DDMX lines must be serializable for the
			// intent to carry them.
			intent_back.putExtra("list_gwc", (Serializable) lists);
			intent_back.putExtra("lb", lb);
			setResult(GWC_BACK, intent_back);
			finish();

			break;

		case R.id.buy:
			double sprnoney = Double.parseDouble(chaMoney.getText().toString());
			// The check uses the shown text rounded to one place, so a shortfall of 0.04 reads
			// "0.0" and passes.
			if (sprnoney > 0) {
				Toast.makeText(M_GWC.this,
						getString(R.string.m_gwc_buy_error_text),
						Toast.LENGTH_SHORT).show();
			} else {
				if (lists.size() == 0) {
					Toast.makeText(M_GWC.this,
							getString(R.string.m_gwc_buy_null_text),
							Toast.LENGTH_SHORT).show();
				} else {
					String bidid = "";
					// Every M-shop item whose bld_id holds a single id rewrites all items to "m"
					// plus that id, and the last such item wins. For example, bld_ids "m12,15"
					// and "m15" both become "m15". When no item has a single id (or the cart is a
					// convenience store's), the global BLD_id is used.
					for (int i = 0; i < lists.size(); i++) {
						String[] split = lists.get(i).getBld_id().substring(1)
								.split(",");
						if (split.length == 1 && lists.get(i).getBld_id().startsWith("m")) {
							bidid = "m" + split[0];

							updateBid_id(bidid);
						}
					}
					if (!(bidid.length() > 0)) {
						bidid = MfujinApplication.getInstance().getConstants()
								.getBLD_id();// 关联id
					}
					M_GWCSPJ m_gwcspj = new M_GWCSPJ();
					m_gwcspj.setGwcsp(lists);
					m_gwcspj.setShop_id(bidid);
					System.out.println("文件"
							+ MfujinApplication.getInstance().getConstants()
									.getBLD_id());
					// list_json must be set before CheckIsLogin starts, because its M_PHONE branch
					// reads it.
					list_json = JSON.toJSONString(m_gwcspj);

					// 判断是否登录
					CheckIsLogin();

				}

			}

			break;
		}
	}

	/**
	 * Overwrites bld_id on every line in lists, so the serialized cart carries a single
	 * association id.
	 */
	private void updateBid_id(String id) {
		for (int i = 0; i < lists.size(); i++) {
			lists.get(i).setBld_id(id);
		}

	}

	private void CheckIsLogin() {
		new CheckIsLogin(context, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				// "false" means the device is not yet registered, and the order goes through
				// M_PHONE with list_json. Otherwise the order goes through M_PROFILE. Both
				// branches read lb, so store details must have been loaded first. A check
				// without a reply (State "false") is told and opens nothing.
				if ("false".equals(State)) {
					Toast.makeText(M_GWC.this, ErrDes, Toast.LENGTH_SHORT).show();
				} else if (jsonStr.equals("false")) {
					Intent intent = new Intent();
					intent.setClass(M_GWC.this, M_PHONE.class);
					Boolean flag = true;
					intent.putExtra("flag", flag);
					intent.putExtra("list_json", list_json);
					intent.putExtra("shop_name", lb.getJsonObj().getName());
					intent.putExtra("shop_id", lb.getJsonObj().getId());
					startActivity(intent);
				} else {
					// The cart lines were read again from the server: show those.
					setView();
					Intent intent = new Intent();
					intent.setClass(M_GWC.this, M_PROFILE.class);
					Boolean flag = true;
					intent.putExtra("flag", flag);
					intent.putExtra("shop_name", lb.getJsonObj().getName());
					intent.putExtra("shop_id", lb.getJsonObj().getId());
					startActivity(intent);
				}
			}
		}).execute();
	}

	/**
	 * Rewrites the cached GetGWX reply to match the edited cart. It keeps mm's State and ErrDes,
	 * with lists and mm's shop id, under the same key and argument JSON that initData and
	 * CheckIsLogin read. mm must have been set by an earlier server load.
	 */
	private void updateDB() {
		M_GWCSPJ gwcspj = new M_GWCSPJ();
		gwcspj.setGwcsp(lists);
		gwcspj.setShop_id(mm.jsonObj.getShop_id());
		M_GWCReturn Tmp = new M_GWCReturn();
		Tmp.ErrDes = mm.ErrDes;
		Tmp.State = mm.State;
		Tmp.jsonObj = gwcspj;
		String json = JSON.toJSONString(Tmp);
		String[] value_gwc = new String[1];
		value_gwc[0] = "sjh="
				+ MfujinApplication.getInstance().getConstants().getPhone_num();
		String type_num = JSON.toJSONString(value_gwc);
		MfujinApplication.getInstance().getHHDao()
				.updateSub(json, "M_S_GWCGetGWX", type_num);
	}

	/** 此方法用于点击返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same GWC_BACK result as the back button and then sends at most
		// one caller broadcast, by the same pattern as the offline back listener.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			double price = Double.parseDouble(totalMoney.getText().toString());
			double cj = Double.parseDouble(chaMoney.getText().toString());

			Intent intent_back = new Intent();
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			intent_back.putExtra("list_gwc", (Serializable) lists);
			intent_back.putExtra("lb", lb);
			setResult(GWC_BACK, intent_back);
			// 根据仍然存在的页面通知对应的接收者
			if (!M_MDXXActivity.is_live && !M_TJSP.is_live && !M_SPFIND.is_live
					&& !M_BLD.is_live && !M_D.is_live) {// 没有了就去首页
				sendBroadcast(new Intent("Home_AdReceiver"));
			} else if (!M_MDXXActivity.is_live && M_TJSP.is_live
					&& !M_SPFIND.is_live && !M_BLD.is_live && !M_D.is_live) {// 从推荐商品进来
				sendBroadcast(new Intent("TJSP_AdReceiver"));
			} else if (!M_MDXXActivity.is_live && !M_TJSP.is_live
					&& !M_SPFIND.is_live && !M_BLD.is_live && M_D.is_live) {// 购物车从门店列表进来
				sendBroadcast(new Intent("MD_Receiver"));
			} else if (!M_MDXXActivity.is_live && !M_TJSP.is_live
					&& !M_SPFIND.is_live && M_BLD.is_live && !M_D.is_live) {// 购物车从门店类别的进来
				sendBroadcast(new Intent("MBLD_Receiver"));
			}

			finish();
			return true;
		} else {

			// Other keys, and back events other than key-down, get the default handling.
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Runs initData in the background; on success setView redraws on the main thread.
	 */
	private class InitTask extends PortTask {

		public InitTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			return initData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A load without a reply is told, and the screen and its cart stay as they were.
			if ("".equals(result)) {
				Toast.makeText(M_GWC.this, "系统服务异常!", Toast.LENGTH_SHORT).show();
				// lists_temp is reset from lists so that later totals and shortfalls match the
				// lines still shown.
				lists_temp.clear();
				lists_temp.addAll(lists);
				return;
			}
			setView();
		}

	}

	/**
	 * Deletes the line del_id names, or locally all lines when lists is empty, then fetches
	 * recommendations again for the cart that remains. It always returns "".
	 */
	private class DelGoodTask extends PortTask {

		public DelGoodTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// lists_temp is copied from lists first, so countCj prices only the lines that remain.
			lists_temp.clear();
			lists_temp.addAll(lists);
			if (is_check) {
				if (lists.size() == 0) {
					gwcDao.deleteSub();
				} else {
					// Locally a line is removed by its numeric id, so del_id must parse as an int.
					gwcDao.deleteSub(Integer.parseInt(del_id));
				}
				// 差额向上取整
				String ZDJCE;
				countCj();
				if (cj > 0) {
					ZDJCE = (int) Math.ceil(cj) + "";
				} else {
					ZDJCE = "0";
				}
				// 请求推荐商品, as the server branch below does: MD_id's for an empty cart
				String[] value_gwc_tjlb = new String[3];
				value_gwc_tjlb[0] = "BLDID="
						+ (lists.size() == 0 ? MfujinApplication.getInstance()
								.getConstants().getMD_id() : MfujinApplication
								.getInstance().getConstants().getBLD_id());
				value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
				value_gwc_tjlb[2] = "TJSPSL="
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue();
				// 拿到返回详情状态
				String result_gwc_tjlb = M_HELPER.getInstance(context)
						.wcfExec("M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
				if (result_gwc_tjlb == null) {
					return "";
				}
				result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
				// 解析返回数据
				sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);

			} else {

				// On the server path any exception, such as one from a missing reply, is printed;
				// sp then keeps its earlier reply and the callback still redraws.
				try {
					String[] ss = new String[2];
					ss[0] = "id=" + del_id;
					ss[1] = "sjh="
							+ MfujinApplication.getInstance().getConstants()
									.getPhone_num();
					M_HELPER.getInstance(context)
							.wcfExec("M_S_GWC", "DelGWC", ss);

					// 差额向上取整
					String ZDJCE;
					countCj();
					if (cj > 0) {
						ZDJCE = (int) Math.ceil(cj) + "";
					} else {
						ZDJCE = "0";
					}
					String[] value_gwc_tjlb;
					String result_gwc_tjlb;

					// 如果是空返回对应的门店推荐商品
					if (lists.size() == 0) {
						value_gwc_tjlb = new String[3];
						value_gwc_tjlb[0] = "BLDID="
								+ MfujinApplication.getInstance()
										.getConstants().getMD_id();
						value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
						value_gwc_tjlb[2] = "TJSPSL="
								+ MfujinApplication.getInstance().getConfig()
										.getJsonObj().get(20).getValue();
						// 拿到返回详情状态
						result_gwc_tjlb = M_HELPER.getInstance(context)
								.wcfExec("M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
						result_gwc_tjlb = result_gwc_tjlb.replace("GTIN",
								"gtin");
						System.out.println(result_gwc_tjlb);
						// 解析返回数据
						sp = JSON
								.parseObject(result_gwc_tjlb, M_SPReturn.class);
					} else {// 购物车已经有了
						value_gwc_tjlb = new String[3];
						value_gwc_tjlb[0] = "BLDID="
								+ MfujinApplication.getInstance()
										.getConstants().getBLD_id();
						value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
						value_gwc_tjlb[2] = "TJSPSL="
								+ MfujinApplication.getInstance().getConfig()
										.getJsonObj().get(20).getValue();
						// 拿到返回详情状态
						result_gwc_tjlb = M_HELPER.getInstance(context)
								.wcfExec("M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
						result_gwc_tjlb = result_gwc_tjlb.replace("GTIN",
								"gtin");

						System.out.println(result_gwc_tjlb);
						// 解析返回数据
						sp = JSON
								.parseObject(result_gwc_tjlb, M_SPReturn.class);
					}

					// The cache is rewritten only after both calls have returned, so an exception
					// before this skips it.
					updateDB();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return "";
		}

	}

	/**
	 * Saves a changed line count, then fetches recommendations against the new shortfall. It
	 * always returns "".
	 */
	private class UpdateCountTask extends PortTask {

		public UpdateCountTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			if (is_check) {
				gwjson = JSON.toJSONString(update_m_ddmx);
				// Locally the whole line is rewritten by its id under this device's IMEI and
				// ICCID.
				gwcDao.updateSub(gwjson, update_m_ddmx.getId(), IMEI, ICCID);
				// 差额向上取整
				String ZDJCE;
				countCj();
				if (cj > 0) {
					ZDJCE = (int) Math.ceil(cj) + "";
				} else {
					ZDJCE = "0";
				}
				// 请求推荐商品
				String[] value_gwc_tjlb = new String[3];
				value_gwc_tjlb[0] = "BLDID="
						+ MfujinApplication.getInstance().getConstants()
								.getBLD_id();
				value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
				value_gwc_tjlb[2] = "TJSPSL="
						+ MfujinApplication.getInstance().getConfig()
								.getJsonObj().get(20).getValue();
				// 拿到返回详情状态
				String result_gwc_tjlb = M_HELPER.getInstance(context)
						.wcfExec("M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
				if (result_gwc_tjlb == null) {
					return "";
				}
				result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
				System.out.println(result_gwc_tjlb);
				// 解析返回数据
				sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);

			} else {
				try {
					String spid;
					// On the server, lines of an m-prefixed association are addressed by gtin and
					// other lines by line id.
					if (update_m_ddmx.getBld_id().substring(0, 1).equals("m")) {
						spid = update_m_ddmx.getGtin() + "";

					} else {
						spid = update_m_ddmx.getId() + "";
					}
					// 将手机号、商品id和购买数量拼成参数
					String[] upid = new String[3];
					upid[0] = "sjh="
							+ MfujinApplication.getInstance().getConstants()
									.getPhone_num();
					upid[1] = "spid=" + spid;
					upid[2] = "gmsl=" + update_m_ddmx.getCount() + "";

					M_HELPER.getInstance(context)
							.wcfExec("M_S_GWC", "SETGWCSPSJ", upid);

					// 差额向上取整
					String ZDJCE;
					countCj();
					if (cj > 0) {
						ZDJCE = (int) Math.ceil(cj) + "";
					} else {
						ZDJCE = "0";
					}
					// 请求推荐商品
					String[] value_gwc_tjlb = new String[3];
					value_gwc_tjlb[0] = "BLDID="
							+ MfujinApplication.getInstance().getConstants()
									.getBLD_id();
					value_gwc_tjlb[1] = "ZDJCE=" + ZDJCE;
					value_gwc_tjlb[2] = "TJSPSL="
							+ MfujinApplication.getInstance().getConfig()
									.getJsonObj().get(20).getValue();
					// 拿到返回详情状态
					String result_gwc_tjlb = M_HELPER.getInstance(context)
							.wcfExec("M_S_GWC", "GetTJSPJ", value_gwc_tjlb);
					result_gwc_tjlb = result_gwc_tjlb.replace("GTIN", "gtin");
					System.out.println(result_gwc_tjlb);
					// 解析返回数据
					sp = JSON.parseObject(result_gwc_tjlb, M_SPReturn.class);

					updateDB();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return "";
		}

	}

	/**
	 * Asks the server whether this device is registered and records the answer in the app-wide
	 * login flag. For a registered device it reloads user info and the cart into mm and
	 * lists_temp, using the same cache rule as initData. The returned string selects the
	 * callback's branch.
	 */
	private class CheckIsLogin extends PortTask {

		public CheckIsLogin(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// 将IMEI和ICCID拼成字符串
			String[] value_check = new String[2];
			value_check[0] = "ICCID=" + ICCID;
			value_check[1] = "IMEI=" + IMEI;
			String result_check = M_HELPER.getInstance(M_GWC.this).wcfExec(
					"M_S_ZHGL", "CheckUser", value_check);

			System.out.println(result_check);
			M_INFORMATION informationReturn = JSON.parseObject(result_check,
					M_INFORMATION.class);
			if (informationReturn == null) {
				return "";
			}
			if (informationReturn.State) {// 请求成功
				if (informationReturn.jsonObj == false) {// 未使用
					// 标记为未登录
					MfujinApplication.getInstance().getConstants()
							.setIsLogin(true);
					return "false";
				} else {// 已被使用
					// 标记为已登录
					MfujinApplication.getInstance().getConstants()
							.setIsLogin(false);
					// 获取用户余额积分信息
					String[] value_userinfo = new String[1];
					value_userinfo[0] = "IMEI="
							+ MfujinApplication.getInstance().getIMEI();

					// 拿到返回详情状态
					String result_userinfo = M_HELPER.getInstance(M_GWC.this)
							.wcfExec("M_S_ZHGL", "GetUserInfo", value_userinfo);
					System.out.println(result_userinfo);
					// 解析返回数据
					M_YHXXReturn userinfo = JSON.parseObject(result_userinfo,
							M_YHXXReturn.class);
					if (userinfo == null) {
						return "";
					}
					// 将手机号赋值给全局用户
					MfujinApplication
							.getInstance()
							.getConstants()
							.setPhone_num(userinfo.getJsonObj().getPhone_num());
					MfujinApplication.getInstance().getConstants()
							.setJf(userinfo.getJsonObj().getJf());
					MfujinApplication
							.getInstance()
							.getConstants()
							.setRegister_date(
									userinfo.getJsonObj().getRegister_time());

					String[] value_gwc = new String[1];
					value_gwc[0] = "sjh="
							+ MfujinApplication.getInstance().getConstants()
									.getPhone_num();
					String result_gwc;
					// 判断本地缓存是否为最新,true表示使用本地缓存；false表示调用接口
					if (HasUtils.isUpdate(M_GWC.this, "M_S_GWC",
							"GetGWXHashCode", "GetGWX", value_gwc)) {
						String type_num = JSON.toJSONString(value_gwc);
						result_gwc = MfujinApplication.getInstance()
								.getHHDao()
								.getJson("M_S_GWCGetGWX", type_num)
								.getJson_string();
					} else {
						// 拿到返回详情状态
						result_gwc = M_HELPER.getInstance(M_GWC.this)
								.wcfExec("M_S_GWC", "GetGWX", value_gwc);
						if (result_gwc == null) {
							return "";
						}

						// 保存获得的数据到数据库并存储对应hash
						InsertUtils.arrayUtil(value_gwc, "M_S_GWC", "GetGWX",
								result_gwc, HasUtils.has);

					}

					System.out.println(result_gwc);

					mm = JSON.parseObject(result_gwc, M_GWCReturn.class);

					// lists_temp is replaced only for a successful reply; otherwise it keeps the
					// cart as last shown.
					if (mm.State) {
						lists_temp.clear();
						lists_temp.addAll(mm.jsonObj.getGwcsp());
					}

				}

			}
			// A check whose State is false also ends here with "success".
			return "success";
		}

	}

	/**
	 * Saves gwjson under gwc_id. The callback then loads the cart again (InitTask), with its store
	 * details and recommendations.
	 */
	private class addGoodTask extends PortTask {

		public addGoodTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Locally the line is inserted under gwc_id and this device's IMEI and ICCID, with no
			// reply to check.
			if (is_check) {
				gwcDao.insert(gwjson, gwc_id, IMEI, ICCID);
			} else {
				String[] value_add_gwc = new String[2];
				// The server call takes the line JSON and the phone number stored by an earlier
				// user-info load.
				value_add_gwc[0] = "ddmxjson=" + gwjson;
				value_add_gwc[1] = "sjh="
						+ MfujinApplication.getInstance().getConstants()
								.getPhone_num();

				try {
					String result_add_gwc = M_HELPER.getInstance(context)
							.wcfExecObject("M_S_GWC", "AddGWC", value_add_gwc);
					System.out.println(result_add_gwc);
					YZM_RETURN slb = JSON.parseObject(result_add_gwc,
							YZM_RETURN.class);
					// A jsonObj of "false" means the server refused the add, and its ErrDes
					// becomes the task result. A failed call returns null, which PortTask reports
					// as a failure.
					if (slb.jsonObj.equals("false")) {
						return slb.ErrDes;
					}

				} catch (Exception e) {

					e.printStackTrace();
					return null;
				}

			}

			return "success";

		}

	}
}
