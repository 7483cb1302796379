/*
 * Shows the user's saved delivery addresses, lets them add one through a form with a three-level
 * region picker, and sends a tapped address to the server before moving on to M_QD. onCreate
 * checks the network; only when it is up are the views built, the listeners wired and getDZ run.
 * Background PortTask subclasses write shared fields (shdzs_temp, shdzReturn, m_dzxzReturn,
 * list_dq). The UI reads those fields in each task's callback, and setView copies shdzs_temp into
 * the adapter's list shdzs. Tapping a row fills the dz, shr and shr_sjh fields, which
 * setAdd_NoteTask then reads on its background thread.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.ShdzAdapter;
import com.m.buyfujin.entity.M_DDXZReturn;
import com.m.buyfujin.entity.M_DXXX;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_SHDZ;
import com.m.buyfujin.entity.M_SQXX;
import com.m.buyfujin.entity.M_XQXX;
import com.m.buyfujin.entity.M_YHXXReturn;
import com.m.buyfujin.entity.SHDZReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.utils.MfConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址界面
 */
public class M_PROFILE extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and passed to every task and to M_HELPER.getInstance.
	 */
	private Context context;

	/**
	 * bz is the note field. It is visible only when the "flag" extra is true, and setAdd_NoteTask
	 * reads its text from the background thread.
	 */
	private EditText nameEd, phoneEd, addressEd,bz;
	private LinearLayout addDZ;
	private LinearLayout dz_layout;
	private TextView szdqET;

	/**
	 * Recipient phone of the tapped row, read by setAdd_NoteTask together with dz and shr.
	 */
	private String shr_sjh;

	private ListView lv;

	/**
	 * shdzs backs the adapter. Background tasks fill shdzs_temp, and setView copies it into shdzs
	 * only when it is non-empty.
	 */
	private List<M_SHDZ> shdzs = new ArrayList<M_SHDZ>();
	private List<M_SHDZ> shdzs_temp = new ArrayList<M_SHDZ>();
	private ShdzAdapter adapter;

	private RelativeLayout top_rl;
	private ImageButton backBtn;
	private TextView titleView;
	private Button saveImage, quxiaoBtn;
	/**
	 * Server id of the tapped address, given to adapter.setPositon once the address has been sent
	 * successfully.
	 */
	private int id;
	private String shr;
	/**
	 * Last parsed address-list reply. It stays null until a fetch succeeds, so setView checks it
	 * before reading is_mr.
	 */
	private SHDZReturn shdzReturn;
	/**
	 * When true, tapping a row does nothing.
	 */
	private boolean is_wd = false;
	private String dz; // 地址

	private String shop_name;

	private String sjh;
	private String shop_id;
	private String ICCID;
	private String IMEI;
	/**
	 * list_dq holds the top region level from getAddTask. list_sq and list_xq are rebuilt from it
	 * at each dialog step.
	 */
	private List<M_DXXX> list_dq = new ArrayList<M_DXXX>();
	private List<M_SQXX> list_sq = new ArrayList<M_SQXX>();
	private List<M_XQXX> list_xq = new ArrayList<M_XQXX>();
	private M_DDXZReturn m_dzxzReturn;
	/**
	 * Built by concatenating the names picked in the three dialogs. Picking "A", then "B", then
	 * "C" gives "ABC", which is shown as " ABC".
	 */
	private String dq_sq_xq;
	/**
	 * Zero means no region has been picked yet. Opening the form resets it, and save refuses to
	 * continue while it is zero.
	 */
	private int xqid = 0;// 编号

	/**
	 * The initializer is overwritten in onCreate by the "flag" extra, which defaults to false.
	 */
	private Boolean flag_bz = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shdz);
		context = this;

		// An absent "is_wd" extra leaves row taps active. shop_name and shop_id are only passed on
		// to M_QD.
		is_wd = getIntent().getBooleanExtra("is_wd", false);
		shop_name = getIntent().getStringExtra("shop_name");
		shop_id = getIntent().getStringExtra("shop_id");

		flag_bz = getIntent().getBooleanExtra("flag", false);

		/* 得到MFUJINapplication内的常量 */
		ICCID = MfujinApplication.getInstance().getICCID();
		// Read once here and sent with CheckUser in setAdd_NoteTask.
		IMEI = MfujinApplication.getInstance().getIMEI();

		// Offline, the no_wifi layout is used and lv, adapter and the form fields are never
		// assigned; only the back button gets a listener.
		if (MTool.netWorkCheck(M_PROFILE.this)) {
			initView();
			initListen();
			getDZ();
		} else {
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiInitListener();
		}

	}

	/** 无网络界面—初始化控件 */
	private void no_WifiInitView() {
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		// The top bar height is 50dp converted to pixels for this device.
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params);

		backBtn = (ImageButton) findViewById(R.id.back);

		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.shdz_title));
		/* 底部栏隐藏 */
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottombuy = findViewById(R.id.bottombuy);
		View bottom_mbld = findViewById(R.id.bottom_mbld);
		bottom_rl.setVisibility(View.GONE);
		bottombuy.setVisibility(View.GONE);
		bottom_mbld.setVisibility(View.GONE);
		// The retry button on the offline layout is hidden as well, so the back button is the only
		// action.
		findViewById(R.id.no_net_btn).setVisibility(View.GONE);
	}

	private void initView() {
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params);

		backBtn = (ImageButton) findViewById(R.id.back);

		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.shdz_title));
		
		bz = (EditText) findViewById(R.id.bz);
		if (flag_bz) {
			bz.setVisibility(View.VISIBLE);
		} else {
			bz.setVisibility(View.GONE);
		}
		
		lv = (ListView) findViewById(R.id.list02);
		addDZ = (LinearLayout) findViewById(R.id.add_address);
		dz_layout = (LinearLayout) findViewById(R.id.dz_layout);
		// The add form starts hidden and is shown by tapping add_address.
		dz_layout.setVisibility(View.GONE);
		nameEd = (EditText) findViewById(R.id.nameET);
		phoneEd = (EditText) findViewById(R.id.sjhET);
		addressEd = (EditText) findViewById(R.id.xxEt);
		szdqET = (TextView) findViewById(R.id.szdqET);

		saveImage = (Button) findViewById(R.id.save);
		quxiaoBtn = (Button) findViewById(R.id.quxiao);
	}

	/** 无网络界面—监听器 */
	private void no_WifiInitListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				M_PROFILE.this.finish();
			}
		});
	}

	private void initListen() {
		// Back, add, save and the region field are all handled by this activity's onClick switch.
		backBtn.setOnClickListener(this);
		addDZ.setOnClickListener(this);
		saveImage.setOnClickListener(this);
		quxiaoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes shdzs, the same list the adapter shows.
				if (!is_wd) {
					M_PROFILE.this.id = shdzs.get(position).getId();
					dz = shdzs.get(position).getAddress();
					shr = shdzs.get(position).getName();
					shr_sjh = shdzs.get(position).getPhone();
					sjh = MfujinApplication.getInstance().getConstants()
							.getPhone_num();
					// The fields are assigned before this call because the task's doInBackground
					// reads dz, shr and shr_sjh from them.
					setAdd_NoteTask(dz, shr, shr_sjh, sjh);
				}
			}
		});
		szdqET.setOnClickListener(this);

	}

	/** 获取地址列表 */
	private void getDZ() {
		// Emptied first because getAddTask appends to this list.
		if (shdzs_temp.size() > 0) {
			shdzs_temp.clear();
		}
		new getAddTask(M_PROFILE.this, true, false, new PortTask.HttpCallback() {
			public void onComplate(String jsonStr, String State, String ErrDes) {
				// Runs whatever the result; setView keeps the old rows if nothing was fetched.
				setView();
			}
		}).execute();
	}

	/** 增加地址 */
	private void addDZ(String[] str) {
		// str carries the "SHDZ=<json>" and "sjh=<phone>" pairs that AddressTask hands to wcfExec.
		new AddressTask(context, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				// A failed add leaves shdzs_temp empty: the row shown before the reply goes.
				if (shdzs_temp.size() == 0) {
					shdzs.remove(shdzs.size() - 1);
				}
				setView();
			}
		}).execute(str);
	}

	/** 修改地址 */
	public void updateDZ(int id, M_SHDZ shdz) {
		// updateDZTask receives the id and the JSON; it deletes that id, then adds the JSON as a
		// new address.
		String json = JSON.toJSONString(shdz);
		String[] value = new String[] { id + "", json };
		// Uses the same four-character name limit as the save button; a longer name only shows a
		// toast.
		if (shdz.getName().length() > 4) {
			Toast.makeText(M_PROFILE.this, "姓名不能大于4位", Toast.LENGTH_SHORT)
					.show();
		} else {
			new updateDZTask(context, true, false, new PortTask.HttpCallback() {

				@Override
				public void onComplate(String jsonStr, String State,
						String ErrDes) {
					setView();
				}
			}).execute(value);
		}

	}

	/** 删除地址 */
	public void deleDZ(int id) {
		// The callback is empty, so the list shown is not refreshed after a delete.
		new delDZTask(context, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
			}
		}).execute(id);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_address:
			// Opening the form clears every field and sets xqid back to 0, so a region has to be
			// picked again for each new address.
			dz_layout.setVisibility(View.VISIBLE);
			addDZ.setVisibility(View.GONE);
			nameEd.setText("");
			phoneEd.setText("");
			addressEd.setText("");
			szdqET.setText(" 所在地区");
			xqid = 0;
			break;
		case R.id.szdqET:
			// 所在地区选择弹出框
			dialogSQ();
			break;
		case R.id.save:
			String name = nameEd.getText().toString();
			// The stored address is the region text plus the detail, e.g. " ABC" + "12 Road" gives
			// " ABC12 Road".
			String address = szdqET.getText().toString()
					+ addressEd.getText().toString();
			String phone = phoneEd.getText().toString();
			// Checks run in this order; the first one that fails shows a toast and breaks, which
			// leaves the form open.
			if (name.length() > 4) {
				Toast.makeText(M_PROFILE.this, "姓名不能大于4位",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (name.length() <= 0) {
				Toast.makeText(M_PROFILE.this, "姓名不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (addressEd.getText().toString().length() <= 0) {
				Toast.makeText(M_PROFILE.this, "地址不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (phone.trim().length() <= 0) {
				Toast.makeText(M_PROFILE.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Rejected when the value is not 11 characters long or fails isMobile.
			if (phone.length() != 11 || !MTool.isMobile(phone)) {
				Toast.makeText(M_PROFILE.this,
						getString(R.string.phone_error_toast),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (xqid == 0) {
				Toast.makeText(M_PROFILE.this, "所在地区不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (name.trim().length() != 0
					&& address.trim().length() != 0
					&& phone.trim().length() != 0
					&& szdqET.getText().toString().trim().length() != 0) {
				M_SHDZ shdz = new M_SHDZ();
				shdz.setXqbh(xqid);
				shdz.setPhone(phone);
				shdz.setName(name);
				shdz.setAddress(address);
				String json = JSON.toJSONString(shdz);
				String[] str = new String[] { "SHDZ=" + json,
						"sjh="
								+ MfujinApplication.getInstance()
										.getConstants().getPhone_num() };
				// The row is shown before the server confirms it. setView replaces it with the
				// server list once the add succeeds, and a failed add removes it.
				shdzs.add(shdz);
				// The adapter comes from an earlier setView, so the new row appears before the
				// server replies.
				adapter.notifyDataSetChanged();
				System.out.println();
				addDZ(str);

			}
			// The form closes and the add button returns only after every check above has passed.
			dz_layout.setVisibility(View.GONE);
			addDZ.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/** 设置UI */
	private void setView() {
		// The list is replaced only when the last fetch returned rows. On an empty or failed fetch
		// the previous rows stay (a row added locally by save is removed by addDZ's callback).
		if (shdzs_temp.size() > 0) {
			shdzs.clear();
			shdzs.addAll(shdzs_temp);
		}

		// A new adapter is built on each call and is also handed the region data.
		adapter = new ShdzAdapter(this, shdzs, m_dzxzReturn);

		// is_mr from the last fetched list marks the default row. A failed first load (no list
		// fetched yet) marks none.
		if (shdzReturn != null) {
			adapter.setPositon(shdzReturn.getJsonObj().getIs_mr());
		}
		lv.setAdapter(adapter);
	}

	// 设置提货地址
	private void setAdd_NoteTask(String dz, String shr, String shr_sjh,
			String sjh) {
		new setAdd_NoteTask(context, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				// A null reply, from a failed check or missing replies, leaves the user on this
				// screen with no message.
				if (jsonStr != null) {
					YZM_RETURN yzm_return = JSON.parseObject(jsonStr,
							YZM_RETURN.class);
					// On success M_QD is opened with paynum. Then M_GWC.instance is finished, M_D
					// or M_BLD is finished if its is_live flag is set, and this activity is
					// finished.
					if (yzm_return.getState()) {
						Intent intent = new Intent(M_PROFILE.this, M_QD.class);
						intent.putExtra("paynum", yzm_return.getJsonObj());
						intent.putExtra("shop_name", shop_name);
						intent.putExtra("shop_id", shop_id);
						intent.putExtra("type", 1);
						startActivity(intent);
						adapter.setPositon(id);
						adapter.notifyDataSetChanged();

						M_GWC.instance.finish();
						if (M_D.is_live) {
							M_D.instance.finish();
						} else if (M_BLD.is_live) {
							M_BLD.instance.finish();
						}
						M_PROFILE.this.finish();
					} else {
						Toast.makeText(M_PROFILE.this, "当前便利店无法接单，请重新购买",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		}).execute();
	}

	/** 所在地区弹框 */
	private void dialogSQ() {
		// The three dialogs chain: this one lists list_dq, a pick opens dialogDQ with that item's
		// children, and a pick there opens dialogXQ.
		String[] sq = new String[list_dq.size()];
		int[] sqid = new int[list_dq.size()];
		for (int i = 0; i < list_dq.size(); i++) {
			sq[i] = list_dq.get(i).getName();
			sqid[i] = list_dq.get(i).getiD();
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.m_profile_dialog_sq))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(sq, 0,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// dialogDQ only shows the next dialog, and its click comes later,
								// so dq_sq_xq is set before it is appended to. Cancelling any step
								// leaves xqid and szdqET as they were.
								dialogDQ(list_dq.get(which).getiD(),
										list_dq.get(which).getName());
								dq_sq_xq = list_dq.get(which).getName();
								dialog.cancel();
							}
						})
				.setNegativeButton(
						getString(R.string.m_profile_dialog_cancel), null)
				.show();
	}

	private void dialogDQ(int which, String name) {
		list_sq.clear();
		// Children are found by matching id; every entry with that id adds its children to
		// list_sq.
		for (int i = 0; i < list_dq.size(); i++) {
			if (which == list_dq.get(i).getiD()) {
				list_sq.addAll(list_dq.get(i).getsQJH());
			}
		}
		String[] dq = new String[list_sq.size()];
		for (int i = 0; i < list_sq.size(); i++) {
			dq[i] = list_sq.get(i).getName();
		}
		new AlertDialog.Builder(this)
				.setTitle(name)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(dq, 0,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialogXQ(list_sq.get(which).getId(), list_sq
										.get(which).getName());

								dq_sq_xq += list_sq.get(which).getName();
								dialog.cancel();
							}
						})
				.setNegativeButton(
						getString(R.string.m_profile_dialog_cancel), null)
				.show();
	}

	private void dialogXQ(int which, String name) {
		list_xq.clear();
		for (int i = 0; i < list_sq.size(); i++) {
			if (which == list_sq.get(i).getId()) {
				list_xq.addAll(list_sq.get(i).getxQJH());
			}
		}
		String[] xq = new String[list_xq.size()];
		for (int i = 0; i < list_xq.size(); i++) {
			xq[i] = list_xq.get(i).getName();
		}
		new AlertDialog.Builder(this)
				.setTitle(name)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(xq, 0,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dq_sq_xq += list_xq.get(which).getName();
								// xqid is set only at this last level, so the save check passes
								// only after all three picks.
								xqid = list_xq.get(which).getId();
								szdqET.setText(" " + dq_sq_xq);
								// The colour is changed from the hint look set for the " 所在地区"
								// placeholder.
								szdqET.setTextColor(0xff333333);
								dialog.cancel();
							}
						})
				.setNegativeButton(
						getString(R.string.m_profile_dialog_cancel), null)
				.show();
	}

	/** 获取地址列表 */
	private class getAddTask extends PortTask {

		public getAddTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... arg0) {
			// The address list is requested with GetData code 11 and the account phone.
			String[] value = new String[] { MfujinApplication.getInstance()
					.getConstants().getPhone_num() };
			String result = M_HELPER.getInstance(M_PROFILE.this.context).GetData(11, value);
			System.out.println(result);
			// With no reply, the method returns before the region data is loaded, so shdzs_temp
			// and list_dq stay as they were and the region dialog can be empty.
			if (result == null) {
				return "";
			}
			// Written on the background thread and read by setView in the callback.
			shdzReturn = JSON.parseObject(result, SHDZReturn.class);
			shdzs_temp.addAll(shdzReturn.getJsonObj().getShdz());

			String string_dz = M_HELPER.getInstance(M_PROFILE.this).GetData(8,
					null);
			if (string_dz == null) {
				return "";
			}
			m_dzxzReturn = JSON.parseObject(string_dz, M_DDXZReturn.class);
			System.out.println(string_dz);
			// Appended to, not replaced.
			list_dq.addAll(m_dzxzReturn.getJsonObj().getdQJH());
			return "";
		}

	}

	/** 增加地址 */
	private class AddressTask extends PortTask {

		public AddressTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {

			// Cleared first so that a failed add leaves the list empty, which the callback in
			// addDZ uses to drop the row it showed early.
			shdzs_temp.clear();
			String result_add = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec(
					"M_S_SHDZ", "add", (String[]) params);
			M_INFORMATION add_return = JSON.parseObject(result_add,
					M_INFORMATION.class);
			// A true getJsonObj in the reply means the server took the add, and only then is the
			// list fetched again.
			if (add_return != null && add_return.getJsonObj()) {
				String[] value = new String[] { MfujinApplication.getInstance()
						.getConstants().getPhone_num() };

				String result = M_HELPER.getInstance(M_PROFILE.this.context).GetData(11, value);
				if (result == null) {
					return "";
				}
				shdzReturn = JSON.parseObject(result, SHDZReturn.class);
				shdzs_temp.addAll(shdzReturn.getJsonObj().getShdz());
			}
			return "";
		}
	}

	/** 删除地址 */
	private class delDZTask extends PortTask {

		public delDZTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] str = new String[] {
					"id=" + params[0],
					"sjh="
							+ MfujinApplication.getInstance().getConstants()
									.getPhone_num() };
			// The raw reply is returned but the callback in deleDZ ignores it.
			String result = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec("M_S_SHDZ",
					"del", str);
			return result;
		}
	}

	/** 更新地址 */
	private class updateDZTask extends PortTask {

		public updateDZTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// An update is a delete followed by an add and then a refetch. If the delete fails
			// nothing is added; if the add fails shdzs_temp stays empty and setView keeps the old
			// rows.
			shdzs_temp.clear();
			String[] str = new String[] {
					"id=" + params[0],
					"sjh="
							+ MfujinApplication.getInstance().getConstants()
									.getPhone_num() };
			String result_del = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec(
					"M_S_SHDZ", "del", str);
			M_INFORMATION del_return = JSON.parseObject(result_del,
					M_INFORMATION.class);
			if (del_return != null && del_return.getJsonObj()) {
				String[] str_1 = new String[] {
						"SHDZ=" + params[1],
						"sjh="
								+ MfujinApplication.getInstance().getConstants()
										.getPhone_num() };
				String result_add = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec(
						"M_S_SHDZ", "add", str_1);
				M_INFORMATION add_return = JSON.parseObject(result_add,
						M_INFORMATION.class);
				if (add_return != null && add_return.getJsonObj()) {
					String[] value = new String[] { MfujinApplication
							.getInstance().getConstants().getPhone_num() };

					String result = M_HELPER.getInstance(M_PROFILE.this.context).GetData(11,
							value);
					if (result == null) {
						return "";
					}

					shdzReturn = JSON.parseObject(result, SHDZReturn.class);
					shdzs_temp.addAll(shdzReturn.getJsonObj().getShdz());
				}
			}
			return "";
		}
	}

	// 设置提货地址
	private class setAdd_NoteTask extends PortTask {

		public setAdd_NoteTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Ends up holding the Mpay reply, which the callback parses as YZM_RETURN.
			String result_add_pl;
			String[] value_dz = new String[] { "ICCID=" + ICCID,
					"IMEI=" + IMEI };
			// The device is checked with CheckUser using ICCID and IMEI, then GetUserInfo is
			// called with IMEI.
			String result_dz = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec(
					"M_S_ZHGL", "CheckUser", value_dz);
			M_INFORMATION m_information = JSON.parseObject(result_dz,
					M_INFORMATION.class);
			String[] value_userinfo = new String[] { "IMEI="
					+ MfujinApplication.getInstance().getIMEI() };
			String result_userinfo = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec(
					"M_S_ZHGL", "GetUserInfo", value_userinfo);
			M_YHXXReturn userinfo = JSON.parseObject(result_userinfo,
					M_YHXXReturn.class);
			// No reply to either request ends the task as a failed check does.
			if (m_information == null || userinfo == null) {
				return null;
			}
			/* 得到MFUJINapplication内的常量 */
			MfConstants constants = MfujinApplication.getInstance()
					.getConstants();
			// The phone from GetUserInfo is stored in the shared constants before any later
			// request uses it.
			constants.setPhone_num(userinfo.getJsonObj().getPhone_num());
			if (m_information.getJsonObj()) {
				// The note is sent only when it is not blank, and its reply is not read.
				if (bz.getText().toString().trim().length() != 0) {
					String[] value_note = new String[] { "bz="+bz.getText().toString(),
							"PhoneNum="
							+ userinfo.getJsonObj().getPhone_num() };
					M_HELPER.getInstance(M_PROFILE.this.context).wcfExec("M_S_GWC", "SetBZ",
							value_note);
				}
				
				// dz, shr and shr_sjh are the fields set by the row tap.
				String[] value_1 = new String[] { "DZ=" + dz, "SHR=" + shr,
						"SHRSJH=" + shr_sjh,
						"PhoneNum="
								+ userinfo.getJsonObj().getPhone_num() };
				result_add_pl = M_HELPER.getInstance(M_PROFILE.this.context).wcfExec(
						"M_S_GWC", "SetDDXX", value_1);
				System.out.println("result_ddxx----------00000000000000000"
						+ result_add_pl);
				// 调用mpay接口

				String[] value_mpay = new String[] { "sjh="
						+ userinfo.getJsonObj().getPhone_num(), "sourceType=1" };

				// The Mpay reply overwrites the SetDDXX one; its getJsonObj is passed to M_QD as
				// paynum.
				result_add_pl = M_HELPER.getInstance(M_PROFILE.this).wcfExec(
						"M_S_GWC", "Mpay", value_mpay);
				System.out.println(result_add_pl + "mpay");
			} else {
				// A false CheckUser result returns null, so the callback does nothing.
				result_add_pl = null;
				System.out.println(result_dz);
			}
			return result_add_pl;
		}
	}
}
