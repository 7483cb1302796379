/*
 * With a network connection, shows the analysis layout and runs InitTask: its doInBackground
 * fetches the rows for the stored phone number plus a colour list, and its onPostExecute fills the
 * header, total and list from them. Without a connection, shows the shared no-network layout with
 * only a back button and its bottom bars hidden. list and colorsSort are written by initData and
 * only read afterwards by setView, so setView must run after initData.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.M_ANALYZEListAdapter;
import com.m.buyfujin.entity.M_XFFXLB;
import com.m.buyfujin.entity.M_XFFXLBJReturn;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.ColorsSortPullParse;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// 消费分析
public class M_ANALYZE extends Activity {

	private List<M_XFFXLB> list = new ArrayList<M_XFFXLB>();
	private M_XFFXLBJReturn m_xffxlbjReturn;

	private M_ANALYZEListAdapter m_analyzeListAdapter;

	private ImageButton backBtn;
	private TextView titleView;
	private RelativeLayout top_rl;
	
	private TextView user_register_tv, analyze_all_price_tv;
	private ListView analyze_list_lv;
	
	private String fileName = "colorslistsort.xml";
	private List<String> colorsSort = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (MTool.netWorkCheck(M_ANALYZE.this)) {
			setContentView(R.layout.analyze);
			InitView();
			InitListener();
			new InitTask(M_ANALYZE.this, true, false, null).execute();
		}else{
			setContentView(R.layout.no_wifi_normal);
	    	no_WifiInitView();
	    	no_WifiInitListener();
		}
	}
	
	/**
	 * 初始化设置界面
	 */
	private void no_WifiInitView(){
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);

		int top_height = MTool.dip2px(this, 50);

		// RelativeLayout params here but LinearLayout params in InitView, because the params class
		// has to match the type of top_rl's parent in each layout.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				top_height);
		top_rl.setLayoutParams(params1);

		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.xffx_title));
		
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
		titleView.setText(getString(R.string.xffx_title));

		user_register_tv = (TextView) findViewById(R.id.user_register_tv);
		analyze_all_price_tv = (TextView) findViewById(R.id.analyze_all_price_tv);
		
		analyze_list_lv = (ListView) findViewById(R.id.analyze_list_lv);

	}

	/**
	 * 初始化监听器
	 */
	private void no_WifiInitListener(){
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
				finish();
			}
		});

	}

	private void initData() {
		String[] v = { MfujinApplication.getInstance().getConstants()
				.getPhone_num() };
		// Request code 6 with the stored phone number; the reply is parsed as JSON into
		// M_XFFXLBJReturn.
		String data = M_HELPER.getInstance(M_ANALYZE.this).GetData(6, v);
		System.out.println(data);
		m_xffxlbjReturn = JSON.parseObject(data, M_XFFXLBJReturn.class);
		
		// The colorslistsort.xml asset is parsed on each call, replacing the initial empty list.
		colorsSort = ColorsSortPullParse.Parse(MTool.getInputStreamFromAssets(M_ANALYZE.this, fileName));
		// No reply (a failed request) or a reply without data leaves the list empty.
		if (m_xffxlbjReturn != null && m_xffxlbjReturn.getJsonObj() != null) {
			list.addAll(m_xffxlbjReturn.getJsonObj().getXffxlb());
		}
		
		// 颜色不够时重复已有颜色
		if (list.size() > colorsSort.size()) {
			// Worked example: 7 rows and 3 colours give s = (7-3)/3 = 1, raised to 2 since 3*1 !=
			// 7. The outer loop then runs 7-3 = 4 times, each appending colours 0 and 1, so
			// colorsSort grows to 11 entries, which covers the 7 rows.
			int s = (list.size()-colorsSort.size())/colorsSort.size();
			if(colorsSort.size()*s!=list.size()){
				s++;
			}
			for (int i = 0; i < list.size()-colorsSort.size(); i++) {
				for (int j = 0; j < s; j++) {
					colorsSort.add(colorsSort.get(j));
				}
			}
		}
	}
	
	private void setView(){
		user_register_tv.setText(getString(R.string.analyze_register_time_top_title)+
				MfujinApplication.getInstance().getConstants().getRegister_date()+
				getString(R.string.analyze_register_time_bottom_title));
		
		double all = 0;
		for (int i = 0; i < list.size(); i++) {
			// Adding in BigDecimal, starting from the decimal string of the running total, keeps
			// sums such as 0.1 plus 0.2 at 0.3 instead of the plain double result
			// 0.30000000000000004.
			all = new BigDecimal(String.valueOf(all)).add(new BigDecimal(list.get(i).getAll_price())).doubleValue();
		}
		
		// With no rows this reads 0.0; the same total is also handed to the adapter below.
		analyze_all_price_tv.setText(String.valueOf(all));
		
		m_analyzeListAdapter = new M_ANALYZEListAdapter(M_ANALYZE.this, R.layout.m_analyze_item, list, colorsSort, all);
		analyze_list_lv.setAdapter(m_analyzeListAdapter);
	}

	private class InitTask extends PortTask {

		public InitTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback loadCallback) {
			super(context, isShowDialog, cancelable, loadCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Loads the data here and returns an empty string as the task result.
			initData();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Called after super.onPostExecute, once initData has filled list and colorsSort.
			setView();
		}

	}

}
