/*
 * Shows a grid of months for the user's phone number; tapping a month loads that month's orders
 * into the list below, and tapping an order opens M_QD for it. InitTask fetches the months
 * (request code 9) and setView fills the grid. Each month tap stores the month in ID and runs
 * OrderListTask (request code 10), and the callback built in getOrderList reads the reply that
 * task left in m_jtzbddjReturn. A broadcast receiver switches to the no-network layout if its
 * broadcast arrives while offline. When started with qd_type 1, leaving the screen also sets
 * result GWC_BACK and broadcasts Home_AdReceiver.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.M_FAMILYBOOKGridAdapter;
import com.m.buyfujin.adapter.M_FAMILYBOOKListAdapter;
import com.m.buyfujin.entity.M_JTZBDD;
import com.m.buyfujin.entity.M_JTZBDDJReturn;
import com.m.buyfujin.entity.M_JTZBYF;
import com.m.buyfujin.entity.M_JTZBYFReturn;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;

import java.util.ArrayList;
import java.util.List;

// 家庭帐本
public class M_FAMILYBOOK extends Activity {

	private ImageButton backBtn;
	private TextView titleView;
	private RelativeLayout top_rl;

	private GridView familybook_month_gv;
	private M_FAMILYBOOKGridAdapter m_familybookgridAdapter;
	private M_JTZBYFReturn m_jtzbyfReturn;
	private List<M_JTZBYF> list_month = new ArrayList<M_JTZBYF>();
	private ListView familybook_list_lv;
	private M_FAMILYBOOKListAdapter m_familybooklistAdapter;
	private M_JTZBDDJReturn m_jtzbddjReturn;
	private List<M_JTZBDD> list_order = new ArrayList<M_JTZBDD>();

	private FAMILYBOOK_Receiver familybook_Receiver = new FAMILYBOOK_Receiver();

	/**
	 * Month whose orders are shown or being fetched; null means none. It is set by a grid tap and
	 * read by OrderListTask in doInBackground.
	 */
	private String ID;
	/**
	 * Comes from the qd_type intent extra, default 0; only the value 1 changes what leaving the
	 * screen does.
	 */
	private int qd_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qd_type = getIntent().getIntExtra("qd_type", 0);
		if (MTool.netWorkCheck(M_FAMILYBOOK.this)) {
			setContentView(R.layout.familybook);
			InitView();
			InitListener();
			new InitTask(M_FAMILYBOOK.this, true, false, null).execute();
		} else {
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiInitListener();
		}
	}

	/**
	 * 初始化设置界面
	 */
	private void no_WifiInitView() {
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);

		int top_height = MTool.dip2px(this, 50);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params1);

		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.jtzb_title));
		// Both paths through onCreate register the receiver, matching the unregister in onDestroy.
		registerReceiver(familybook_Receiver, new IntentFilter(
				FAMILYBOOK_Receiver.ACTION));
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottombuy = findViewById(R.id.bottombuy);
		View bottom_mbld = findViewById(R.id.bottom_mbld);

		bottom_rl.setVisibility(View.GONE);
		bottombuy.setVisibility(View.GONE);
		bottom_mbld.setVisibility(View.GONE);
	}

	private void InitView() {

		top_rl = (RelativeLayout) findViewById(R.id.top_rl);

		int top_height = MTool.dip2px(this, 50);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				top_height);
		top_rl.setLayoutParams(params1);

		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.jtzb_title));

		familybook_month_gv = (GridView) findViewById(R.id.familybook_month_gv);
		// The grid and list start empty; setView and the order callback add to these same list
		// fields and then call notifyDataSetChanged.
		m_familybookgridAdapter = new M_FAMILYBOOKGridAdapter(
				M_FAMILYBOOK.this, list_month);
		familybook_month_gv.setAdapter(m_familybookgridAdapter);

		familybook_list_lv = (ListView) findViewById(R.id.familybook_list_lv);
		m_familybooklistAdapter = new M_FAMILYBOOKListAdapter(
				M_FAMILYBOOK.this, R.layout.familybookgood_item, list_order);
		familybook_list_lv.setAdapter(m_familybooklistAdapter);

		registerReceiver(familybook_Receiver, new IntentFilter(
				FAMILYBOOK_Receiver.ACTION));

	}

	public class FAMILYBOOK_Receiver extends BroadcastReceiver {

		public static final String ACTION = "FAMILYBOOK_Receiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the network is down: it swaps in the no-network layout, which has no
			// grid or list, and rewires back. A broadcast received while online does nothing.
			if (!MTool.netWorkCheck(M_FAMILYBOOK.this)) {
				setContentView(R.layout.no_wifi_normal);
				no_WifiInitView();
				no_WifiInitListener();
			}
		}
	}

	/**
	 * 初始化监听器
	 */
	private void no_WifiInitListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With qd_type 1, the caller gets result GWC_BACK (2) with price and cj both 0,
				// and a Home_AdReceiver broadcast goes out before the screen closes. The same
				// steps run in InitListener and onKeyDown.
				if (qd_type == 1) {
					Intent intent_back = new Intent();
					intent_back.putExtra("price", 0);
					intent_back.putExtra("cj", 0);
					setResult(GWC_BACK, intent_back);
					sendBroadcast(new Intent("Home_AdReceiver"));
				}
				finish();
			}
		});
	}

	/**
	 * 初始化监听器
	 * */
	private void InitListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (qd_type == 1) {
					Intent intent_back = new Intent();
					intent_back.putExtra("price", 0);
					intent_back.putExtra("cj", 0);
					setResult(GWC_BACK, intent_back);
					sendBroadcast(new Intent("Home_AdReceiver"));
				}
				finish();
			}
		});

		familybook_month_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Tapping the month already shown does nothing. A different month clears the
					// old orders first, so new ones are not appended to them. A fetch that fails
					// forgets the month again (see getOrderList).
					if (ID != null) {
						if (!ID
								.equals(String.valueOf(list_month.get(position)
										.getId()))) {
							list_order.clear();
							m_familybooklistAdapter.notifyDataSetChanged();
							// ID is set before getOrderList, so the task reads the newly tapped
							// month.
							ID = String.valueOf(list_month.get(position).getId());
							getOrderList();
						}
					} else {
						list_order.clear();
						m_familybooklistAdapter.notifyDataSetChanged();
						ID = String.valueOf(list_month.get(position).getId());
						getOrderList();
					}
				} catch (Exception e) {
					// Any exception in the tap handling, such as from list_month.get, leaves no
					// month selected and redraws the list.
					ID = null;
					m_familybooklistAdapter.notifyDataSetChanged();
					System.out.println("false");
				}
			}
		});

		familybook_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(M_FAMILYBOOK.this, M_QD.class);
				// M_QD receives the order's id as paynum, its shop name and type 0.
				intent.putExtra("paynum", list_order.get(position).getId());
				intent.putExtra("shop_name", list_order.get(position).getShop_name());
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});

	}

	private void initData() {
		String[] v_month = { MfujinApplication.getInstance().getConstants()
				.getPhone_num() };
		// Request code 9 with the stored phone number; setView reads the parsed M_JTZBYFReturn.
		String data_month = M_HELPER.getInstance(M_FAMILYBOOK.this).GetData(9,
				v_month);
		System.out.println(data_month);
		m_jtzbyfReturn = JSON.parseObject(data_month, M_JTZBYFReturn.class);
	}

	private void setView() {
		// If the request fails or the server reports failure, the month grid stays empty.
		if (m_jtzbyfReturn != null && m_jtzbyfReturn.isState()) {
			// Appends to list_month rather than replacing it; the grid is redrawn only on success.
			list_month.addAll(m_jtzbyfReturn.getJsonObj().getJtzbyf());

			m_familybookgridAdapter.notifyDataSetChanged();
		}
	}

	private void getOrderList() {
		new OrderListTask(M_FAMILYBOOK.this, true, false,
				new PortTask.HttpCallback() {

					@Override
					public void onComplate(String responseMsg, String state,
							String ErrDes) {
						// Invoked through the callback handed to PortTask; reads the
						// m_jtzbddjReturn that OrderListTask stored. A null there throws inside
						// this try, and the catch forgets the month.
						try {
							System.out.println("收货地址---------"
									+ m_jtzbddjReturn.isState());
							if (m_jtzbddjReturn.isState()) {
								// Orders are appended; the grid tap cleared list_order before this
								// fetch began.
								list_order.addAll(m_jtzbddjReturn.getJsonObj()
										.getJtzbdd());
								List<M_JTZBDD> jtzbdds = m_jtzbddjReturn
										.getJsonObj().getJtzbdd();
								for (M_JTZBDD m_jtzbdd : jtzbdds) {
									System.out.println("收货地址---------"
											+ m_jtzbdd.getSendaddress());
								}
								m_familybooklistAdapter.notifyDataSetChanged();
							} else {
								// A reply with state false also forgets the month, so tapping the
								// same month again takes the null-ID branch and retries.
								ID = null;
							}
						} catch (Exception e) {
							ID = null;
							e.printStackTrace();
						}
					}
				}).execute();
	}

	private class OrderListTask extends PortTask {

		public OrderListTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback loadCallback) {
			super(context, isShowDialog, cancelable, loadCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// ID is read when doInBackground runs, together with the phone number from the
				// shared constants.
				String[] v_order = { ID,
						MfujinApplication.getInstance().getConstants()
								.getPhone_num() };
				String data_order = M_HELPER.getInstance(M_FAMILYBOOK.this)
						.GetData(10, v_order);
				System.out.println(data_order);
				m_jtzbddjReturn = JSON.parseObject(data_order,
						M_JTZBDDJReturn.class);
			} catch (Exception e) {
				// Not the previous month's result: the callback then sees a failure.
				m_jtzbddjReturn = null;
				e.printStackTrace();
			}
			return "";
		}
	}

	private class InitTask extends PortTask {

		public InitTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback loadCallback) {
			super(context, isShowDialog, cancelable, loadCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			initData();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setView();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back is handled on key-down only and consumed by returning true; every other key event
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (qd_type == 1) {
				Intent intent_back = new Intent();
				intent_back.putExtra("price", 0);
				intent_back.putExtra("cj", 0);
				setResult(GWC_BACK, intent_back);
				sendBroadcast(new Intent("Home_AdReceiver"));
			}
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver done during onCreate's layout setup.
		unregisterReceiver(familybook_Receiver);
	}
	/**
	 * Result code given to the caller when qd_type is 1.
	 */
	public static final int GWC_BACK = 2;
}
