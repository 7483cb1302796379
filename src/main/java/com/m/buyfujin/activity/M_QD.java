/*
 * Shows one order's details, looked up by the order number passed in the intent. It renders a
 * four-step progress strip and the ordered items, and offers cancel, order-again and
 * return-to-shop actions. InitTask calls initData off the UI thread to fill m_qdReturn, then calls
 * setView to render it. The three actions all read m_qdReturn, so they rely on that load having
 * finished. Meanwhile a location client fills lon and lat for the location-based shop lookup. Both
 * the back button and the hardware back key finish the screen with a result or broadcast chosen by
 * the "type" extra.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.M_QDListAdapter;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GWCReturn;
import com.m.buyfujin.entity.M_GWCSPJ;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_QDReturn;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.HasUtils;
import com.m.buyfujin.utils.InsertUtils;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.utils.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class M_QD extends Activity{
	
	/**
	 * Adapter over list_dd; see the note where it is created.
	 */
	private M_QDListAdapter m_qdListAdapter;
	private NoScrollListView dq_good_list_nslv;
	
	/**
	 * Bound to nothing in this file.
	 */
	private RelativeLayout qd_good_backgroound_out;
	
	/**
	 * Started in getLocation and stopped at the first fix or in onDestroy; a null check there
	 * covers the no-network path, where it is never created.
	 */
	private LocationClient mLocationClient;
	/**
	 * Longitude and latitude as strings. Both stay null until InitDataListener receives a non-null
	 * fix, and GetMTask checks lon for that.
	 */
	private String lon;
	private String lat;
	
	/**
	 * Read from the application in onCreate; initData passes them to the local cart lookup.
	 */
	private String IMEI;
	private String ICCID;

	private RelativeLayout top_rl;
	private ImageButton backBtn;
	private TextView titleView;
	
	
	private TextView qd_cencel_order_tv;
	private TextView qd_two_order_tv;
	private TextView qd_shop_name_tv;
	private TextView qd_shop_tel_tv;
	private TextView qd_order_all_price_tv;
	private TextView dq_shop_address_tv;
	private TextView dq_user_note_tv;
	
	private TextView qd_back_bld_tv;
	
	/**
	 * The strip has four steps (qr, bh, ps, wc), each with an icon, a label and a connecting line.
	 * InitView sets all of them to the not-done look, and setView lights them from the first step
	 * onward.
	 */
	private ImageView qr_state_iv;
	private ImageView bh_state_iv;
	private ImageView ps_state_iv;
	private ImageView wc_state_iv;
	
	private TextView qr_status_tv;
	private TextView bh_status_tv;
	private TextView ps_status_tv;
	private TextView wc_status_tv;
	
	private View qr_status_v;
	private View bh_status_v;
	private View ps_status_v;
	private View wc_status_v;
	
	/**
	 * Order number from the intent; sent as paynum when loading and as ddid when cancelling.
	 */
	private String paynum;
	private String shop_id;
	private String shop_name;
	
	/**
	 * Filled by GetBLDTask or GetMTask in the background and handed to the next screen by the
	 * return-to-shop callback.
	 */
	private M_LB m_lb;
	private List<M_DDMX> list_dd=new ArrayList<M_DDMX>();
	/**
	 * Cart items fetched by GetBLDTask or GetMTask. They are appended only on the path that
	 * returns "success", so a failed lookup leaves the list unchanged for a retry.
	 */
	private List<M_DDMX> list_gwc=new ArrayList<M_DDMX>();
	
	/**
	 * Parsed reply of the order load. It is null when the reply did not parse, and setView checks
	 * for that before anything reads getJsonObj().
	 */
	private M_QDReturn m_qdReturn;
	private M_LBReturn lb;
	private M_GWCReturn mm;
	
	/**
	 * Value of the "type" extra, 0 when absent. Only 1 changes behaviour: back returns GWC_BACK
	 * and broadcasts Home_AdReceiver, and setView checks that the order's login phone matches the
	 * current user.
	 */
	private int type;
    /**
     * Result code set on the way back when type is 1.
     */
    public static final int  GWC_BACK=2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is read before the network check because the back handlers of both layouts use it.
		type=this.getIntent().getIntExtra("type", 0);
		shop_id=this.getIntent().getStringExtra("shop_id");
		// Without a network the no_wifi layout is shown and nothing is loaded; only its back
		// button is wired.
		if (MTool.netWorkCheck(this)) {
		setContentView(R.layout.m_dq);
		
		paynum=this.getIntent().getStringExtra("paynum");
		shop_name=this.getIntent().getStringExtra("shop_name");
		ICCID = MfujinApplication.getInstance().getICCID();
		IMEI = MfujinApplication.getInstance().getIMEI();
		InitView();
		InitListener();
		// Location is started before the load so a fix may already exist when the return-to-shop
		// action needs it.
		getLocation();
		// Shows PortTask's dialog, is not cancelable and has no callback; setView is called from
		// onPostExecute instead.
		new InitTask(this, true, false, null).execute();
		}else{
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiInitListener();
		}
	}

	/**
	 * Sets up the offline layout: a 50 dp title bar with the order title, and the bottom bars and
	 * the retry button hidden, so back is the only control.
	 */
	private void no_WifiInitView() {

		top_rl = (RelativeLayout) this.findViewById(R.id.top_rl);
		// 50 dp is converted to pixels for this device before being used as the bar height.
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		backBtn = (ImageButton) findViewById(R.id.back);
		
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.qd_title));
		
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottombuy = findViewById(R.id.bottombuy);
		View bottom_mbld = findViewById(R.id.bottom_mbld);
		
		bottom_rl.setVisibility(View.GONE);
		bottombuy.setVisibility(View.GONE);
		bottom_mbld.setVisibility(View.GONE);
		findViewById(R.id.no_net_btn).setVisibility(View.GONE);
		
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		// The title bar is given a fixed 50 dp height, as in the offline layout.
		top_rl = (RelativeLayout) this.findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		backBtn = (ImageButton) findViewById(R.id.back);
		
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.qd_title));
		
		qd_cencel_order_tv = (TextView) findViewById(R.id.qd_cencel_order_tv);
		qd_two_order_tv = (TextView) findViewById(R.id.qd_two_order_tv);
		qd_shop_name_tv = (TextView) findViewById(R.id.qd_shop_name_tv);
		qd_shop_tel_tv = (TextView) findViewById(R.id.qd_shop_tel_tv);
		qd_order_all_price_tv = (TextView) findViewById(R.id.qd_order_all_price_tv);
		dq_shop_address_tv = (TextView) findViewById(R.id.dq_shop_address_tv);
		dq_user_note_tv = (TextView) findViewById(R.id.dq_user_note_tv);
		
		qd_back_bld_tv = (TextView) findViewById(R.id.qd_back_bld_tv);
		
		qr_state_iv = (ImageView) findViewById(R.id.qr_state_iv);
		bh_state_iv = (ImageView) findViewById(R.id.bh_state_iv);
		ps_state_iv = (ImageView) findViewById(R.id.ps_state_iv);
		wc_state_iv = (ImageView) findViewById(R.id.wc_state_iv);
		
		qr_status_tv = (TextView) findViewById(R.id.qr_status_tv);
		bh_status_tv = (TextView) findViewById(R.id.bh_status_tv);
		ps_status_tv = (TextView) findViewById(R.id.ps_status_tv);
		wc_status_tv = (TextView) findViewById(R.id.wc_status_tv);
		
		qr_status_v = this.findViewById(R.id.qr_status_v);
		bh_status_v = this.findViewById(R.id.bh_status_v);
		ps_status_v = this.findViewById(R.id.ps_status_v);
		wc_status_v = this.findViewById(R.id.wc_status_v);
		
		
		dq_good_list_nslv = (NoScrollListView) findViewById(R.id.dq_good_list_nslv);
		// The adapter holds list_dd itself, not a copy. setView appends to the same instance on the
		// UI thread and calls notifyDataSetChanged, so list_dd must never be reassigned.
		m_qdListAdapter = new M_QDListAdapter(this, R.layout.m_qd_item, list_dd);
		dq_good_list_nslv.setAdapter(m_qdListAdapter);
		
		// Every step starts in the not-done look, so a failed load or a null paystate shows an
		// all-grey strip, and setView only has to change the steps it lights.
		qr_state_iv.setImageResource(R.drawable.order_false);
		bh_state_iv.setImageResource(R.drawable.order_false);
		ps_state_iv.setImageResource(R.drawable.order_false);
		wc_state_iv.setImageResource(R.drawable.order_false);
		
		qr_status_tv.setVisibility(View.GONE);
		bh_status_tv.setVisibility(View.GONE);
		ps_status_tv.setVisibility(View.GONE);
		wc_status_tv.setVisibility(View.GONE);
		
		qr_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
		bh_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
		ps_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
		wc_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
	}

	/**
	 * Same back behaviour as InitListener, for the offline layout where no other control exists.
	 */
	private void no_WifiInitListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// For type 1 the caller gets result code GWC_BACK with price and cj both 0, and
				// home is broadcast; any other type broadcasts FAMILYBOOK_Receiver instead.
				if(type==1){
					Intent intent_back=new Intent();
					intent_back.putExtra("price", 0);
					intent_back.putExtra("cj", 0);
					setResult(GWC_BACK, intent_back);
		    		M_QD.this.sendBroadcast(new Intent("Home_AdReceiver"));
		    	}else{
		    		M_QD.this.sendBroadcast(new Intent("FAMILYBOOK_Receiver"));
		    	}
				M_QD.this.finish();
			}
		});
	}
	
	/**
	 * 初始化监听器
	 */
	private void InitListener() {

		// Same back handling as the offline layout; onKeyDown mirrors it for the hardware key.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(type==1){
					Intent intent_back=new Intent();
					intent_back.putExtra("price", 0);
					intent_back.putExtra("cj", 0);
					setResult(GWC_BACK, intent_back);
		    		M_QD.this.sendBroadcast(new Intent("Home_AdReceiver"));
		    	}else{
		    		M_QD.this.sendBroadcast(new Intent("FAMILYBOOK_Receiver"));
		    	}
				M_QD.this.finish();
			}
		});
		
		// Cancel is hidden by setView for every paystate except "下单" and a null paystate.
		qd_cencel_order_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Qd_Cancel_Task();
			}
		});
		
		qd_two_order_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Qd_Two_Task();
			}
		});
		
		// setView hides this button when the load fails, so here m_qdReturn holds a successful
		// reply.
		qd_back_bld_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A shop id containing the letter "m" goes through GetMTask, which looks up a shop
				// from the current location and then opens M_D. Any other id goes through
				// GetBLDTask, which looks the shop up by that id and then opens M_BLD.
				if(m_qdReturn.getJsonObj().getShop_id().contains("m")){
					new GetMTask(M_QD.this, true, false, new PortTask.HttpCallback() {
                        
                        // Runs after doInBackground has set m_lb and lb and appended to list_gwc,
                        // so all three are passed on ready. This screen then finishes. A failed
                        // lookup (State "false") is told and opens nothing.
                        @Override
                        public void onComplate(String jsonStr,
                                String State, String ErrDes) {
                            if ("false".equals(State)) {
                                Toast.makeText(M_QD.this, ErrDes, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(
                                    M_QD.this,
                                    M_D.class);
                            intent.putExtra("M_LB", m_lb);
                            intent.putExtra("list_gwc",(Serializable)list_gwc);
                            intent.putExtra("lb", lb);
                            startActivity(intent);
                            M_QD.this.finish();
                        }
                    }).execute();
				}else{
					// Same hand-off as the branch above, but the shop comes from the order's own
					// shop id.
					new GetBLDTask(M_QD.this, true, false, new PortTask.HttpCallback() {
                        
                        @Override
                        public void onComplate(String jsonStr,
                                String State, String ErrDes) {
                            if ("false".equals(State)) {
                                Toast.makeText(M_QD.this, ErrDes, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(
                                    M_QD.this,
                                    M_BLD.class);
                            intent.putExtra("M_LB", m_lb);
                            intent.putExtra("list_gwc",(Serializable)list_gwc);
                            intent.putExtra("lb", lb);
                            startActivity(intent);
                            M_QD.this.finish();
                        }
                    }).execute();
				}
			}
		});
	}
	
	/**
	 * 获取定位
	 */
	private void getLocation() {
		// The listener is registered before start so the first fix is not missed.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new InitDataListener());
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS on, bd09ll coordinates, no address lookup, and a scan every
		// 5000 ms until InitDataListener stops the client at the first fix.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setOpenGps(true);
		option.setIsNeedAddress(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// The server is asked for this order by the user's phone number and paynum; the raw reply
		// is printed and then parsed.
		String[] value_payinfo=new String[]{"phonenum="+MfujinApplication.getInstance().getConstants().getPhone_num(),"paynum="+paynum};
		String result_payinfo=M_HELPER.getInstance(M_QD.this).wcfExec("M_S_JTZB", "getpayinfo", value_payinfo);
		System.out.println(result_payinfo);
		// Runs inside InitTask.doInBackground, so no view is touched here; setView renders the
		// result afterwards.
		m_qdReturn=JSON.parseObject(result_payinfo, M_QDReturn.class);
		// With no reply or State false, the local cart is left alone. setView moves the items into
		// list_dd.
		if(m_qdReturn!=null&&m_qdReturn.isState()){
			// Local cart rows are looked up by IMEI and ICCID, and deleteSub is called only when
			// at least one row exists.
			if(MfujinApplication.getInstance().getGwcDao().getJson(IMEI, ICCID).size()>0){
				MfujinApplication.getInstance().getGwcDao().deleteSub();
			}
		}
	}
	
	/**
	 * 取消订单
	 */
	private void Qd_Cancel_Task() {
		// PortTask shows a dialog, is not cancelable, and calls back with the raw reply and its
		// State.
		new Qd_Cancel_Task(this, true, false, new PortTask.HttpCallback() {
			
			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				// The reply is parsed before State is checked; it is used only when State is not
				// "false".
				M_INFORMATION m_information=JSON.parseObject(jsonStr, M_INFORMATION.class);
				if("false".equals(State)){
					Toast.makeText(M_QD.this, ErrDes, Toast.LENGTH_SHORT).show();
				}else if(m_information.getJsonObj()){
					qd_shop_name_tv.setBackgroundResource(R.drawable.out);
					qd_cencel_order_tv.setVisibility(View.GONE);
				}else{
					// The server answered but refused, so its own error text is shown.
					Toast.makeText(M_QD.this, m_information.getErrDes(), Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}
	
	/**
	 * 再来一单，成功后跳转购物车
	 */
	private void Qd_Two_Task() {
		// On success the cart screen opens and this screen finishes; a "false" State only shows
		// ErrDes.
		new Qd_Two_Task(this, true, false, new PortTask.HttpCallback() {
			
			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				M_INFORMATION m_information=JSON.parseObject(jsonStr, M_INFORMATION.class);
				if("false".equals(State)){
					Toast.makeText(M_QD.this, ErrDes, Toast.LENGTH_SHORT).show();
				}else if(m_information.getJsonObj()){
					Intent intent_gwc = new Intent(
							M_QD.this,
							M_GWC.class);
					startActivity(intent_gwc);
					M_QD.this.finish();
				}
			}
		}).execute();
	}
	
	/**
	 * 设置页面显示数据
	 */
	private void setView(){
		// A failed load keeps InitView's defaults and says why. 再来一单 and 返回便利店 work from the
		// order, so they go.
		if(m_qdReturn==null||!m_qdReturn.isState()){
			Toast.makeText(M_QD.this, m_qdReturn==null?"系统服务异常!":m_qdReturn.getErrDes(), Toast.LENGTH_SHORT).show();
			qd_two_order_tv.setVisibility(View.GONE);
			qd_back_bld_tv.setVisibility(View.GONE);
			return;
		}
		// A null paystate skips this whole block, so the strip keeps InitView's all-grey look and
		// cancel stays visible.
		if(m_qdReturn.getJsonObj().getPaystate()!=null){
			// Cancelled by the customer: the strip is left grey and only the shop name and the
			// cancel button change.
			if(m_qdReturn.getJsonObj().getPaystate().equals("客户取消")){
				qd_shop_name_tv.setBackgroundResource(R.drawable.out);
				qd_cencel_order_tv.setVisibility(View.GONE);
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("大本营取消")){
				qr_status_tv.setVisibility(View.VISIBLE);
				qr_state_iv.setImageResource(R.drawable.order_true);
				qr_status_tv.setText("大本营取消");
				qd_cencel_order_tv.setVisibility(View.GONE);
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("便利店取消")){
				qr_status_tv.setVisibility(View.VISIBLE);
				qr_state_iv.setImageResource(R.drawable.order_true);
				qr_status_tv.setText("便利店取消");
				qd_cencel_order_tv.setVisibility(View.GONE);
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("客户取消")){
				qd_shop_name_tv.setBackgroundResource(R.drawable.out);
				qd_cencel_order_tv.setVisibility(View.GONE);
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("下单")){
				qr_state_iv.setImageResource(R.drawable.order_false);
				bh_state_iv.setImageResource(R.drawable.order_false);
				ps_state_iv.setImageResource(R.drawable.order_false);
				wc_state_iv.setImageResource(R.drawable.order_false);
				
				qr_status_tv.setVisibility(View.GONE);
				bh_status_tv.setVisibility(View.GONE);
				ps_status_tv.setVisibility(View.GONE);
				wc_status_tv.setVisibility(View.GONE);
				
				qr_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
				bh_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
				ps_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
				wc_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("接单")){
				qr_state_iv.setImageResource(R.drawable.order_true);
				bh_state_iv.setImageResource(R.drawable.order_false);
				ps_state_iv.setImageResource(R.drawable.order_false);
				wc_state_iv.setImageResource(R.drawable.order_false);
				
				qr_status_tv.setVisibility(View.VISIBLE);
				bh_status_tv.setVisibility(View.GONE);
				ps_status_tv.setVisibility(View.GONE);
				wc_status_tv.setVisibility(View.GONE);
				qd_cencel_order_tv.setVisibility(View.GONE);
				
				qr_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				bh_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
				ps_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
				wc_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("备货")){
				qr_state_iv.setImageResource(R.drawable.order_true);
				bh_state_iv.setImageResource(R.drawable.order_true);
				ps_state_iv.setImageResource(R.drawable.order_false);
				wc_state_iv.setImageResource(R.drawable.order_false);
				qr_status_tv.setVisibility(View.VISIBLE);
				bh_status_tv.setVisibility(View.VISIBLE);
				ps_status_tv.setVisibility(View.GONE);
				wc_status_tv.setVisibility(View.GONE);
				qd_cencel_order_tv.setVisibility(View.GONE);
				
				qr_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				bh_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				ps_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
				wc_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
			}else if(m_qdReturn.getJsonObj().getPaystate().equals("派送")){
				qr_state_iv.setImageResource(R.drawable.order_true);
				bh_state_iv.setImageResource(R.drawable.order_true);
				ps_state_iv.setImageResource(R.drawable.order_true);
				wc_state_iv.setImageResource(R.drawable.order_false);
				qr_status_tv.setVisibility(View.VISIBLE);
				bh_status_tv.setVisibility(View.VISIBLE);
				ps_status_tv.setVisibility(View.VISIBLE);
				wc_status_tv.setVisibility(View.GONE);
				qd_cencel_order_tv.setVisibility(View.GONE);
				
				qr_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				bh_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				ps_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				wc_status_v.setBackgroundColor(getResources().getColor(R.color.m_qd_status_false_color));
			}else{
				qr_state_iv.setImageResource(R.drawable.order_true);
				bh_state_iv.setImageResource(R.drawable.order_true);
				ps_state_iv.setImageResource(R.drawable.order_true);
				wc_state_iv.setImageResource(R.drawable.order_true);
				qr_status_tv.setVisibility(View.VISIBLE);
				bh_status_tv.setVisibility(View.VISIBLE);
				ps_status_tv.setVisibility(View.VISIBLE);
				wc_status_tv.setVisibility(View.VISIBLE);
				qd_cencel_order_tv.setVisibility(View.GONE);
				
				qr_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				bh_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				ps_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
				wc_status_v.setBackgroundColor(getResources().getColor(R.color.top_color));
			}
		}
		
		
		
		// The items are appended, not replaced. setView runs once per InitTask, which only
		// onCreate starts, so they are added once.
		list_dd.addAll(m_qdReturn.getJsonObj().getGwcsp());
		m_qdListAdapter.notifyDataSetChanged();
		
		// The shop name is taken from the first order item; an order without items shows none.
		if(!list_dd.isEmpty()){
			qd_shop_name_tv.setText(list_dd.get(0).getBld_name());
		}
		
		// The phone line appears only when a phone is given; otherwise the layout's default text
		// stays.
		if(m_qdReturn.getJsonObj().getBphone()!=null){
			qd_shop_tel_tv.setText(getString(R.string.qd_shop_tel_title)+m_qdReturn.getJsonObj().getBphone());
		}
		
		// The price label is the string resource prefix followed by the order's pay value as
		// returned.
		qd_order_all_price_tv.setText(getString(R.string.price_top_title)+m_qdReturn.getJsonObj().getPay());
		dq_shop_address_tv.setText(m_qdReturn.getJsonObj().getsHDZ());
		dq_user_note_tv.setText(m_qdReturn.getJsonObj().getbZ());
		
		// For type 1, an order placed under another phone number than the current user's opens the
		// dialog below.
		if(type==1){
			if(!m_qdReturn.getJsonObj().getLoginphone().equals(MfujinApplication.getInstance().getConstants().getPhone_num())){
				showChooseDialog();
			}
	   	}
	}
	
	/**
	 * Has only a confirm button, which opens M_FAMILYBOOK with qd_type 1 and finishes this screen.
	 * The builder does not make the dialog non-cancelable, so dismissing it leaves the user here.
	 */
	private void showChooseDialog() {
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.m_qd_error));
		ab.setMessage(getString(R.string.m_qd_phone_error));
		ab.setPositiveButton(getString(R.string.m_qd_sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent=new Intent(M_QD.this,M_FAMILYBOOK.class);
				intent.putExtra("qd_type", 1);
				startActivity(intent);
				M_QD.this.finish();
			}

		});
		
		ab.create().show();
	}

	/**
	 * 定位结果监听器
	 */
	private class InitDataListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is ignored and the client keeps scanning every 5000 ms; the first real
			// fix stops it, so lon and lat are written once.
			if (location == null)
				return;
			mLocationClient.stop();
			lon = String.valueOf(location.getLongitude());
			lat = String.valueOf(location.getLatitude());
		}
	}
	
	/**
	 * 初始化页面数据task
	 */
	private class InitTask extends PortTask {
		public InitTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}
		
		@Override
		protected String doInBackground(Object... params) {
			
			// The returned string is not used; setView reads m_qdReturn directly.
			initData();
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs after PortTask's own post-execute handling, on the thread that renders views.
			setView();
		}
	}
	
	/**
	 * 获取便利店信息task
	 */
	private class GetBLDTask extends PortTask {

        public GetBLDTask(Context context,boolean isShowDialog,boolean cancelable,PortTask.HttpCallback httpCallback) {
            super(context,isShowDialog,cancelable,httpCallback);
        }
        
        @Override
        protected String doInBackground(Object... args) {
			// Uses the shop id from the loaded order; only reachable after a successful load.
			String bld_id=m_qdReturn.jsonObj.getShop_id();
			String[] value_bld=new String[]{"id="+bld_id};
			String result_bld=M_HELPER.getInstance(M_QD.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);
			lb=JSON.parseObject(result_bld, M_LBReturn.class);
			// No reply or no shop: "" makes PortTask report the failure.
			if(lb==null||!lb.getState()){
				return "";
			}
			m_lb=lb.getJsonObj();
            // The cart is requested by the user's phone number as sjh.
            String[] value_gwc=new String[]{"sjh="+MfujinApplication.getInstance().getConstants().getPhone_num()};
			String result_gwc="";
			// When HasUtils.isUpdate returns true, the cart JSON is read from the HHDao store. The
			// key is the service and method name joined, plus the parameter array as JSON; for
			// example, {"sjh=123"} becomes ["sjh=123"]. Otherwise the cart is fetched from the
			// server and stored.
			if(HasUtils.isUpdate(M_QD.this, "M_S_GWC", "GetGWXHashCode", "GetGWX", value_gwc)){
				String type_num=JSON.toJSONString(value_gwc);
				result_gwc=MfujinApplication.getInstance().getHHDao().getJson("M_S_GWCGetGWX", type_num).getJson_string();
			}else{
				result_gwc=M_HELPER.getInstance(M_QD.this).wcfExec("M_S_GWC", "GetGWX", value_gwc);
				System.out.println(result_gwc);
				// A failed call (null) is not cached, so the next read asks the server again.
				if(result_gwc!=null)
					InsertUtils.arrayUtil(value_gwc, "M_S_GWC", "GetGWX", result_gwc, HasUtils.has);
			}
			mm=JSON.parseObject(result_gwc, M_GWCReturn.class);
			if(mm==null){
				return "";
			}
			// A reply with State false still returns "success": the next screen opens with
			// list_gwc empty.
			if(mm.State){
				list_gwc.addAll(mm.jsonObj.getGwcsp());
			}
            return "success";
        }
    }
	
	/**
     * 按定位获取店铺信息task
     */
    private class GetMTask extends PortTask {

        public GetMTask(Context context,boolean isShowDialog,boolean cancelable,PortTask.HttpCallback httpCallback) {
            super(context,isShowDialog,cancelable,httpCallback);
        }
        
        @Override
        protected String doInBackground(Object... args) {
            // lon and lat are filled by InitDataListener. They stay null until the first location
            // fix arrives, and until then there is no place to look the M shop up at: "" makes
            // PortTask report the failure, as for no reply or no shop.
            if (lon == null) {
                return "";
            }
            // getADD is given the same coordinates before the shop lookup; its result is not read
            // here.
            M_HELPER.getInstance(M_QD.this).getADD(lon,lat);
        	// The coordinates are passed as longitude then latitude.
        	String[] value_gps=new String[]{lon,lat};
            String result_bld = M_HELPER.getInstance(M_QD.this).GetData(3, value_gps);
            
            lb = JSON.parseObject(result_bld, M_LBReturn.class);
            if (lb == null || !lb.getState()) {
                return "";
            }
            
            m_lb = lb.getJsonObj();
            
          //在此进行购物车的获取请求
			String[] value_gwc=new String[]{"sjh="+MfujinApplication.getInstance().getConstants().getPhone_num()};
			String result_gwc="";
			if(HasUtils.isUpdate(M_QD.this, "M_S_GWC", "GetGWXHashCode", "GetGWX", value_gwc)){
				String type_num=JSON.toJSONString(value_gwc);
				result_gwc=MfujinApplication.getInstance().getHHDao().getJson("M_S_GWCGetGWX", type_num).getJson_string();
			}else{
				result_gwc=M_HELPER.getInstance(M_QD.this).wcfExec("M_S_GWC", "GetGWX", value_gwc);
				System.out.println(result_gwc);
				// A failed call (null) is not cached, so the next read asks the server again.
				if(result_gwc!=null)
					InsertUtils.arrayUtil(value_gwc, "M_S_GWC", "GetGWX", result_gwc, HasUtils.has);
			}
			mm=JSON.parseObject(result_gwc, M_GWCReturn.class);
			if(mm==null){
				return "";
			}
			if(mm.State){
				list_gwc.addAll(mm.jsonObj.getGwcsp());
			}
            return "success";
        }
    }
	
	/**
	 * 取消订单task
	 */
	private class Qd_Cancel_Task extends PortTask {

		public Qd_Cancel_Task(Context context,boolean isShowDialog,boolean cancelable,PortTask.HttpCallback httpCallback) {
			super(context,isShowDialog,cancelable,httpCallback);
		}
		
		@Override
		protected String doInBackground(Object... args) {
			// The order is named by paynum together with the user's phone and IMEI; the raw reply
			// goes to the callback, which parses it.
			String[] value_cancel=new String[]{"ddid="+paynum,"phone="+MfujinApplication.getInstance().getConstants().getPhone_num(),"imei="+MfujinApplication.getInstance().getIMEI()};
			String result_cancel=M_HELPER.getInstance(M_QD.this).wcfExec("M_S_JTZB", "delpay", value_cancel);
			System.out.println(result_cancel);
			return result_cancel;
		}
	}
	
	/**
	 * 再来一单task
	 */
	private class Qd_Two_Task extends PortTask {

		public Qd_Two_Task(Context context,boolean isShowDialog,boolean cancelable,PortTask.HttpCallback httpCallback) {
			super(context,isShowDialog,cancelable,httpCallback);
		}
		
		@Override
		protected String doInBackground(Object... args) {
			
			// The order is rebuilt as a cart from the items shown on screen plus the order's shop
			// id, delivery address and note. The button that starts this is hidden when the load
			// failed, so m_qdReturn is set.
			M_GWCSPJ m_gwcspj=new M_GWCSPJ();
			m_gwcspj.setGwcsp(list_dd);
			m_gwcspj.setShop_id(m_qdReturn.jsonObj.getShop_id());
			m_gwcspj.setShdz(m_qdReturn.jsonObj.getsHDZ());
			m_gwcspj.setBz(m_qdReturn.jsonObj.getbZ());
			
			// Each pair of backslashes in the JSON text becomes a backslash and a slash. For
			// example, a value a\b serialises as "a\\b" and is sent as "a\/b", which JSON reads as
			// a/b.
			String list_json=JSON.toJSONString(m_gwcspj).replace("\\\\", "\\/");
			String[] value_update=new String[]{"spjjson="+list_json,"sjh="+MfujinApplication.getInstance().getConstants().getPhone_num()};
			String result_update=M_HELPER.getInstance(M_QD.this).wcfExec("M_S_GWC", "UpdateGWC", value_update);
			return result_update;
		}
	}
	
	/**
	 * 物理键监听函数模拟返回键功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is handled, and it returns true so the system's
		// default back does not also run; every other key goes to the superclass.
		boolean onkey;
    	if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
    		// As the back button: the cart result and home's broadcast only for type 1.
    		if(type==1){
    			// Both come to 0.0 and are sent as double extras.
    			double price=Double.parseDouble("0");
				double cj=Double.parseDouble("0");
				Intent intent_back=new Intent();
				intent_back.putExtra("price", price);
				intent_back.putExtra("cj", cj);
				setResult(GWC_BACK, intent_back);
				sendBroadcast(new Intent("Home_AdReceiver"));
    		}else{
    			sendBroadcast(new Intent("FAMILYBOOK_Receiver"));
    		}
    		onkey=true;
    		M_QD.this.finish();
    	}else{
    		onkey=super.onKeyDown(keyCode, event);
    	}
		return onkey;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client scans until its first fix; a screen closed before one stops it here.
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
	}
}
