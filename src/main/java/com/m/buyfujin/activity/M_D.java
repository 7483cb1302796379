package com.m.buyfujin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.M_DExpandableListAdapter;
import com.m.buyfujin.adapter.M_DGoodListAdapter;
import com.m.buyfujin.dao.GwcDao;
import com.m.buyfujin.entity.M_BLDReturn;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GWCSPJ;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_SP;
import com.m.buyfujin.entity.M_SPFL;
import com.m.buyfujin.entity.M_SPFLReturn;
import com.m.buyfujin.entity.M_YHXXReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.utils.UtilPage;
import com.pullrefresh.ui.PullToRefreshBase;
import com.pullrefresh.ui.PullToRefreshListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnRefreshListener so pulls on the product list arrive in onPullDownToRefresh and
 * onPullUpToRefresh; InitListener registers this activity as that listener.
 */
public class M_D extends Activity implements PullToRefreshBase.OnRefreshListener {
	/**
	 * The last dialog built by showDialog; each call replaces it.
	 */
	private Dialog noticeDialog;
	private ImageButton backBtn;// 返回键
	private ImageButton search_ib;
	private TextView titleView;
	private ExpandableListView m_d_elv;
	private RelativeLayout m_d_elv_rl;
	/**
	 * Backs the category list with list_group, which initData fills in place on a background
	 * thread.
	 */
	private M_DExpandableListAdapter m_dExpandableListAdapter;
	private ListView m_d_lv;
	private RelativeLayout m_d_lv_rl;
	/**
	 * Draws list_sp. That list is only cleared and refilled, never reassigned, so this adapter
	 * keeps seeing the same object; assigning a new list to the field would leave the adapter on
	 * the old one.
	 */
	private M_DGoodListAdapter m_dGoodListAdapter;
	/**
	 * The last parsed product reply; every product request in this class overwrites it.
	 */
	private M_BLDReturn m_bldReturn;
	private M_SPFLReturn m_spflReturn;
	/**
	 * Starts from the "lb" intent extra, is replaced by GetBLDXX replies in showDialog and
	 * addGoodTask and by onActivityResult, and is passed on to the search and cart screens.
	 * setView derives cj from its Qsje only when it is non-null and its state is true.
	 */
	private M_LBReturn lb;
	private PullToRefreshListView pullToRefreshListView;	  
	
	private TextView m_d_yysj_tv;
	private TextView m_d_qsje_tv;
	private TextView m_d_pjsdsj_tv;
	
	//底部购物车Textview
	private TextView m_bld_allprice_tv;
	private TextView m_bld_low_price_tv;
	private TextView m_bld_bottom_tv;
	
	/**
	 * onCreate sets this and is_live to true together; onDestroy sets is_live back to false.
	 */
	public static Activity instance;
	private M_LB m_lb;
	private GwcDao gwcDao;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * The list the product adapter draws; it is changed by the callbacks, setView and the pull
	 * handlers, never inside doInBackground.
	 */
	private List<M_SP> list_sp = new ArrayList<M_SP>();
	/**
	 * Staging list that initData and the doInBackground methods fill from product replies; its
	 * rows reach the screen only when something copies them into list_sp.
	 */
	private List<M_SP> list_sp_temp = new ArrayList<M_SP>();
	/**
	 * Category groups from the category reply; initData appends to it and only no_WifiInitView
	 * empties it, so the next online load after an offline spell starts from an empty list.
	 */
	private List<M_SPFL> list_group = new ArrayList<M_SPFL>();
	/**
	 * Read from getIsLogin on each online setup. True picks the cart in gwcDao keyed by IMEI and
	 * ICCID; false picks the server cart tied to the phone number. It stays true on the offline
	 * layout until a rebuild reads it.
	 */
	private boolean is_check = true;
	private String IMEI;
	private String ICCID;
	/**
	 * Id of the category whose products are shown; initData sets it to the first group, the group
	 * and child click handlers change it, and every product request sends it as the second value.
	 */
	private int lb_id;
	/**
	 * Cart lines, first taken from the "list_gwc" intent extra; onActivityResult replaces the
	 * whole object with the returned list.
	 */
	private List<M_DDMX> list_gwc = new ArrayList<M_DDMX>();
	private String gwjson;
	private M_DDMX m_ddmx;
	/**
	 * Page counter for the product list: requests ask for getFirstPage or getNextPage, and
	 * skipSuccess is called after a load that brought data.
	 */
	private UtilPage utilPage = new UtilPage();
	public static boolean is_live;
	/**
	 * Guard for pulls: each pull handler clears it before starting GetRLSP and only the GetRLSP
	 * callback sets it again, so a pull made while one is running starts no request.
	 */
	private boolean is_click = true;
	/**
	 * Id string built by addGwc: "m" followed by ids that each end with a comma, such as "m5,9,".
	 * It keeps its value across calls, and the path with is_check false stores it without the last
	 * comma, "m5,9".
	 */
	private String m_id = "m";
	/**
	 * One receiver instance, registered by InitView and by no_WifiInitView and unregistered in
	 * onDestroy.
	 */
	private MD_Receiver md_Receiver = new MD_Receiver();
	/**
	 * True while the offline layout is showing; onPause then skips setView, and MD_Receiver
	 * rebuilds the online layout only when it is set.
	 */
	private boolean is_nonetwork = false;
	//购物车商品总价
	double price;
	//距起送金额的差额
    double cj;
	//无网络状态下
	private RelativeLayout top_rl;
	private Button no_net_btn;
	/**
	 * Result code for the cart hand-back: both back paths set it, and onActivityResult acts only
	 * on it.
	 */
	public static final int GWC_BACK = 2;
	
	/**
	 * Created on the main thread, so background work posts here to touch views: 1 redraws lists
	 * and totals after showDialog swapped the cart, 4 shows the network toast, 5 rebuilds the
	 * online screen after the offline retry found a network. Any other value, such as 0, is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		    if (msg.what == 1) {
		    	// false keeps the open category group; only the product copy and the totals are
		    	// redone.
		    	setView(false);
		    }else if(msg.what == 4){
				Toast.makeText(M_D.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5){
				// IMEI and ICCID need no reload here; the retry button read them just before
				// posting this message.
				is_nonetwork = false;
				setContentView(R.layout.m_d);
				is_check = MfujinApplication.getInstance().getConstants().getIsLogin();
				gwcDao = MfujinApplication.getInstance().getGwcDao();
				new InitTask(M_D.this, true, false, null).execute();
				InitView();
				InitListener();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		is_live = true;
		// m_lb must be present: InitView and no_WifiInitView both read its name for the title.
		m_lb = (M_LB) getIntent().getSerializableExtra("M_LB");
		// setView calls list_gwc.size, so the caller is expected to pass "list_gwc".
		list_gwc = (List<M_DDMX>)getIntent().getSerializableExtra("list_gwc");
		lb = (M_LBReturn)getIntent().getSerializableExtra("lb");
		
		// The layout is chosen once here; afterwards MD_Receiver and the retry button switch
		// between the two at runtime.
		if (MTool.netWorkCheck(this)) {
			setContentView(R.layout.m_d);
			IMEI = MfujinApplication.getInstance().getIMEI();
			ICCID = MfujinApplication.getInstance().getICCID();
			is_check = MfujinApplication.getInstance().getConstants()
						.getIsLogin();
			gwcDao = MfujinApplication.getInstance().getGwcDao();
			InitView();
			InitListener();
			new InitTask(M_D.this, true, false, null).execute();
		}else {
			is_nonetwork = true;	
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiInitListener();
		}
	}
	
	/**
	 * 无网络初始化控件
	 */
	private void no_WifiInitView() {
		no_net_btn = (Button)findViewById(R.id.no_net_btn);
		top_rl = (RelativeLayout)findViewById(R.id.top_rl);
		// The top bar gets the full width and a fixed height of dip2px(50).
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		
		backBtn = (ImageButton) findViewById(R.id.back);
		search_ib = (ImageButton) findViewById(R.id.search_ib);
		search_ib.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(m_lb.getName());
		
		m_bld_allprice_tv = (TextView) findViewById(R.id.m_bld_allprice_tv);
		m_bld_low_price_tv = (TextView) findViewById(R.id.m_bld_low_price_tv);
		m_bld_bottom_tv = (TextView) findViewById(R.id.m_bld_bottom_tv);
		
		// Registered on the offline screen too, so an MD_Receiver broadcast can switch back to the
		// online layout once the network returns.
		registerReceiver(md_Receiver, new IntentFilter(MD_Receiver.ACTION));
		
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottombuy = findViewById(R.id.bottombuy);
		
		// The offline layout has no cart bar to drive, so both bottom views are hidden.
		bottom_rl.setVisibility(View.GONE);
		bottombuy.setVisibility(View.GONE);
		// What an earlier load left is dropped, so the retry loads categories and products afresh.
		list_group.clear();
		list_sp_temp.clear();
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		top_rl = (RelativeLayout)findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		
		backBtn = (ImageButton) findViewById(R.id.back);
		search_ib = (ImageButton) findViewById(R.id.search_ib);
		search_ib.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(m_lb.getName());
		
		

		m_d_yysj_tv = (TextView) findViewById(R.id.m_d_yysj_tv);
		m_d_qsje_tv = (TextView) findViewById(R.id.m_d_qsje_tv);
		m_d_pjsdsj_tv = (TextView) findViewById(R.id.m_d_pjsdsj_tv);

		m_d_yysj_tv.setText(m_lb.getYjsj());
		m_d_qsje_tv.setText(m_lb.getQsje());

		// 只显示送货时间的前两位
		String shsj = m_lb.getShsj().substring(0, 2);
		// Shsj of m_lb needs at least two characters, or substring throws.
		m_d_pjsdsj_tv.setText(shsj);

		m_d_elv_rl = (RelativeLayout) findViewById(R.id.m_d_elv_rl);
		// Both list containers stay invisible until setView shows them, so the empty lists are not
		// seen during the first load.
		m_d_elv_rl.setVisibility(View.INVISIBLE);
		m_d_elv = (ExpandableListView) findViewById(R.id.m_d_elv);
		// null removes the default expand arrow from each group row.
		m_d_elv.setGroupIndicator(null);
		m_dExpandableListAdapter = new M_DExpandableListAdapter(M_D.this,
				list_group);
		m_d_elv.setAdapter(m_dExpandableListAdapter);

		m_d_lv_rl = (RelativeLayout) findViewById(R.id.m_d_lv_rl);
		m_d_lv_rl.setVisibility(View.INVISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.m_d_lv);
		// 设置支持上拉和下拉操作
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(false);
		// The adapter, selector and selection calls go to the inner ListView that the pull wrapper
		// holds.
		m_d_lv = pullToRefreshListView.getRefreshableView();
		m_d_lv.setSelector(getResources().getDrawable(
				R.drawable.timer_list_selector));
		m_d_lv.setVerticalScrollBarEnabled(false);
		
		m_dGoodListAdapter = new M_DGoodListAdapter(M_D.this,
				R.layout.m_d_good_item, list_sp);
		m_d_lv.setAdapter(m_dGoodListAdapter);
		
		
		m_bld_allprice_tv = (TextView) findViewById(R.id.m_bld_allprice_tv);
		m_bld_low_price_tv = (TextView) findViewById(R.id.m_bld_low_price_tv);
		m_bld_bottom_tv = (TextView) findViewById(R.id.m_bld_bottom_tv);
		
		registerReceiver(md_Receiver, new IntentFilter(MD_Receiver.ACTION));
	}
	
	/**
	 * 无网络设置控件监听
	 */
	private void no_WifiInitListener() {
		no_net_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IMEI and ICCID are re-read here so that message 5 can rebuild without reading
				// them again.
				IMEI = MfujinApplication
						.getInstance().getIMEI();
				ICCID = MfujinApplication
						.getInstance().getICCID();
				Message msg = Message.obtain();
				// The network test only picks the message; the handler does the rebuild or the
				// toast.
				if (MTool.netWorkCheck(M_D.this)) {
					msg.what = 5;
				}else{
					msg.what = 4;
				}
				handler.sendMessage(msg);
			}
		});
		// The offline back button finishes without setResult, so no GWC_BACK bundle is sent from
		// this path.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 返回
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});
		
		// Offline search uses startActivity, so the search screen's result does not reach
		// onActivityResult; the online listener uses startActivityForResult.
		search_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {// 搜索
				Intent intent = new Intent(M_D.this, M_SPFIND.class);
				intent.putExtra("M_LB", m_lb);
				intent.putExtra("list_gwc", (Serializable)list_gwc);
				intent.putExtra("lb", lb);
				
				startActivity(intent);
			}
		});
		
		m_bld_bottom_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {// 购物车
				Intent intent = new Intent(M_D.this, M_GWC.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置控件监听
	 */
	private void InitListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 返回
				
				// Reads back the numbers that setView or onActivityResult last wrote into the two
				// bottom labels, not the price and cj fields.
				double price = Double.parseDouble(m_bld_allprice_tv.getText().toString());
				double cj = Double.parseDouble(m_bld_low_price_tv.getText().toString());
				
				Intent intent_back = new Intent();
				intent_back.putExtra("price", price);
				intent_back.putExtra("cj", cj);
				intent_back.putExtra("list_gwc", (Serializable)list_gwc);
				intent_back.putExtra("lb", lb);
				// The caller gets the cart and lb under GWC_BACK, the same bundle onKeyDown builds
				// for the hardware back key.
				setResult(GWC_BACK, intent_back);
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});

		search_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {// 搜索
				Intent intent = new Intent(M_D.this, M_SPFIND.class);
				intent.putExtra("M_LB", m_lb);
				intent.putExtra("list_gwc", (Serializable)list_gwc);
				intent.putExtra("lb", lb);
				
				startActivityForResult(intent, 0);
			}
		});
		// 点击某一个分组的时候，其他分组关闭
		m_d_elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group but the one just expanded, so at most one group is open.
				for (int i = 0; i < m_dExpandableListAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						m_d_elv.collapseGroup(i);
					}
				}
			}
		});
		
		m_d_elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A click on the category already shown does not reload. Example: a group with id
				// 7 and children 21 and 22 sets lb_id to 21 and marks child 21 in the adapter; a
				// group 7 with no children sets lb_id to 7.
				if(lb_id != list_group.get(groupPosition).getId()){//判断分组id，当分组id不相等时初始化商品列表
					if(list_group.get(groupPosition).getEjlb().size() == 0){//分组无所属子分组 时
						lb_id = list_group.get(groupPosition).getId();
						GetSP();
						
					}else{//有子分组时
						//设置默认值
						m_dExpandableListAdapter.setPositon(list_group.get(groupPosition).getEjlb().get(0).getId());
						lb_id = list_group.get(groupPosition).getEjlb().get(0).getId();
						GetSP();
					}
				}
				// Returning true consumes the click, so an expanded group stays open when tapped;
				// a collapsed group returns false and the list expands it, which fires the
				// collapse of the others.
				return m_d_elv.isGroupExpanded(groupPosition);
			}
		});
		
		m_d_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Reloads only when the tapped child is another category, then consumes the click.
				if(lb_id != list_group.get(groupPosition).getEjlb().get(childPosition).getId()){
					//设置子选项的默认值
					m_dExpandableListAdapter.setPositon(list_group.get(groupPosition).getEjlb().get(childPosition).getId());
					lb_id = list_group.get(groupPosition).getEjlb().get(childPosition).getId();
					//初始化商品列表
					GetSP();
				}
				return true;
			}
		});
		
		m_bld_bottom_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {// 购物车
				Intent intent = new Intent(M_D.this, M_GWC.class);
				// The cart screen's GWC_BACK result comes back through onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		
		pullToRefreshListView.setOnRefreshListener(this);
		setLastUpdateTime();
	}
	
	private void setLastUpdateTime() {  
        String text = formatDateTime(System.currentTimeMillis());   
        pullToRefreshListView.setLastUpdatedLabel(text);  
    }  
    
    private String formatDateTime(long time) {  
        // 0 gives an empty label; any other time shows as month-day hour:minute.
        if (0 == time) {  
            return "";  
        }  
  
        return mDateFormat.format(new Date(time));  
    }
    
    /**
     * Reloads the first page for lb_id. On success the callback resets the page, replaces list_sp
     * with the staging list, turns pull-up back on after GetRLSP may have turned it off, and
     * scrolls to the top; a reply with no rows leaves the list empty. On State "false" it shows
     * ErrDes and leaves the list alone.
     */
    private void GetSP(){
		new GetSPTask(M_D.this, true, false,new PortTask.HttpCallback(){
			@Override
			public void onComplate(String jsonStr,String State,String ErrDes) {
				if ("false".equals(State)) {
					Toast.makeText(M_D.this, ErrDes, Toast.LENGTH_SHORT).show();
					return;
				}
				utilPage.skipSuccess();//将页码初始化
				setLastUpdateTime();
				list_sp.clear();
				if(list_sp_temp.size() > 0){
					list_sp.addAll(list_sp_temp);
				}
				m_dGoodListAdapter.notifyDataSetChanged();//通知适配器
				pullToRefreshListView.setHasMoreData(true);
				m_d_lv.setSelection(0);//设置商品列表显示位置为第一项
			}
		}).execute();
	}
    
    /**
     * Runs on InitTask's background thread. It loads the categories for m_lb's id with request 99;
     * without a reply it posts message 4 and stops. With at least one category, lb_id becomes the
     * first id and that category's first page is loaded: with no phone number, request 0 with an
     * empty fifth value and, if that gets no reply, request 98 with four values; with a phone
     * number, request 1 ending with that number. Rows are appended to list_sp_temp for setView to
     * move later.
     */
    private void initData(){
    	System.out.println("-----------------------------------------------------------------------------------------------------------");
		 //获取商品分类
	    String[] valuea = new String[1];
	    valuea[0] = m_lb.getId();
	    String string_class = M_HELPER.getInstance(this).GetData(99, valuea);//获取分类接口
	    if (string_class == null) {
	    	handler.sendEmptyMessage(4);
	    	return;
	    }
	    m_spflReturn = JSON.parseObject(string_class, M_SPFLReturn.class);
	    // Appended in place on this thread; the adapter is notified later by setView(true).
	    list_group.addAll(m_spflReturn.getJsonObj());
	    if (list_group.size()>0) {
	    	lb_id = list_group.get(0).getId();
			if (MfujinApplication.getInstance().getConstants().getPhone_num().equals("")) {
				String[] value_gwc_json = new String[5];
	    		value_gwc_json[0] = m_lb.getId();
	    		value_gwc_json[1] = String.valueOf(m_spflReturn.getJsonObj().get(0).getId());
	    		int firstPage = utilPage.getFirstPage();
	    		// Third value is the page number times config entry 13's value: if getFirstPage
	    		// returns 0 and entry 13 holds "10", this is "0" and the fourth value is "10".
	    		value_gwc_json[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
	    		value_gwc_json[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
	    		value_gwc_json[4] = "";
	    		
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(0, value_gwc_json);//获取商品列表接口
				// With no reply to request 0, request 98 is tried with the same first four values.
				if (string_m_good_phone == null ) {
					String[] value_gwc_jsonx = new String[4];
		    		value_gwc_jsonx[0] = m_lb.getId();
		    		value_gwc_jsonx[1] = String.valueOf(m_spflReturn.getJsonObj().get(0).getId());
		    		int firstPage1 = utilPage.getFirstPage();
		    		value_gwc_jsonx[2] = String.valueOf(firstPage1 * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
		    		value_gwc_jsonx[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
		    		string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(98, value_gwc_jsonx);//获取商品列表接口
				}
				
				// If neither request answered, message 4 reports it and nothing is added to the
				// staging list.
				if (string_m_good_phone == null) {
					handler.sendEmptyMessage(4);
					return;
				}

				// Every "GTIN" in the reply text becomes "gtin" before parsing, in values as well
				// as keys.
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
				System.out.println("gwc");
			}else{
				// With a phone number, request 1 ends with it and has no fallback request.
				String[] value_phone = new String[5];
				value_phone[0] = m_lb.getId();
				value_phone[1] = String.valueOf(m_spflReturn.getJsonObj().get(0).getId());
	    		int firstPage2 = utilPage.getFirstPage();
				value_phone[2] = String.valueOf(firstPage2 * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
				value_phone[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value_phone[4] = MfujinApplication.getInstance().getConstants().getPhone_num();
				
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(1,  value_phone);//获取商品列表接口
				if (string_m_good_phone == null) {
					handler.sendEmptyMessage(4);
					return;
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				System.out.println(string_m_good_phone);
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}
		}
    }
    
    private void setView(boolean refresh){
    	// UNSPECIFIED lets the category list measure without a width limit, and the container then
    	// takes that measured width.
    	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	m_d_elv.measure(w, h);
    	RelativeLayout.LayoutParams relativeParams_ad = (RelativeLayout.LayoutParams) m_d_elv_rl.getLayoutParams(); 
    	relativeParams_ad.width = m_d_elv.getMeasuredWidth();
    	m_d_elv_rl.setLayoutParams(relativeParams_ad);
		
		// InitTask and onPause pass true: the adapter is notified and group 0 expanded. Message 1
		// and addGwc pass false, so the open group stays as the user left it.
		if(list_group.size() > 0&&refresh){
			m_dExpandableListAdapter.notifyDataSetChanged();
			m_d_elv.expandGroup(0);
		}
		
		// An empty staging list leaves the products on screen as they are.
		if (list_sp_temp.size() > 0) {
			list_sp.clear();
			list_sp.addAll(list_sp_temp);
			m_dGoodListAdapter.notifyDataSetChanged();
		}
		
		// Cart total: each line counts at its Zkj unless that is "" or "0", otherwise at its Lsj,
		// times its count. E.g. Zkj "3.5" × 2 plus Zkj "0" with Lsj "4.25" × 1 gives 11.25, shown
		// as "11.3". An empty cart gives 0 but leaves the total label's text unchanged.
		price = 0; 
		
		if (list_gwc.size()>0 ) {
			for (int i = 0; i < list_gwc.size();i++){
				
				double zkj;
				if (!list_gwc.get(i).getZkj().equals("") && !list_gwc.get(i).getZkj().equals("0")) {
					zkj = Double.parseDouble(list_gwc.get(i).getZkj());
				} else {
					zkj = Double.parseDouble(list_gwc.get(i).getLsj());
				}
				
				int count = list_gwc.get(i).getCount();
				price = price + count * zkj;
				
			}
			// Rounding goes through the double's decimal string, so 0.15 rounds HALF_UP to 0.2;
			// new BigDecimal(0.15) would hold a binary value just below 0.15 and give 0.1.
			BigDecimal decimal = new BigDecimal(String.valueOf(price));
			BigDecimal rightResult = decimal.setScale(1, RoundingMode.HALF_UP);
			m_bld_allprice_tv.setText(rightResult + "");
		}
		
		if (lb!= null && lb.getState()) {
            // With the 11.25 total and a Qsje of "20", cj is 8.75 and the label shows "8.8"; a
            // total at or above Qsje shows "0". When lb is null or its state false, cj and the
            // label keep their old values.
            cj = Double.parseDouble(lb.getJsonObj().getQsje()) - price;
            if (cj > 0) {
            	m_bld_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP) + "");
            } else {
            	m_bld_low_price_tv.setText("0");
            }
          
        }
		
    	m_d_elv_rl.setVisibility(View.VISIBLE);
    	m_d_lv_rl.setVisibility(View.VISIBLE);
    }
    
	@Override
	protected void onPause() {
		// Each time the screen leaves the foreground, the totals are recomputed and group 0 is
		// expanded again. The offline layout has no lists, so there is nothing to recompute.
		if (!is_nonetwork) {
			setView(true);
		}
		super.onPause();
	}
	
	/**
	 * Adds one line to the cart through addGoodTask. The line is stored in the m_ddmx field first
	 * because the task's doInBackground and showDialog's thread read it from there. The callback
	 * maps the task result: "success" rebuilds m_id, stores the BLD id and redraws; the two
	 * duplicate replies show a toast; the other listed replies and any unknown text open
	 * showDialog.
	 */
	public void addGwc(M_DDMX m_ddmx) {
		this.m_ddmx = m_ddmx;
		new addGoodTask(M_D.this, true, false, new PortTask.HttpCallback(){
			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				if ("false".equals(State)) {
					Toast.makeText(M_D.this, ErrDes, Toast.LENGTH_SHORT).show();
				} else if (jsonStr.equals("success")) {
					List<String> list_falseid = new ArrayList<String>();
					List<String> list_temp = new ArrayList<String>();
					List<String> list_main = new ArrayList<String>();
					
					// Counts how often each id appears across bld ids that hold a comma, first
					// character dropped: the first sighting goes to list_falseid, the second to
					// list_temp, the third to list_main and m_id. E.g. "m5,6", "m5,7" and "m5,8"
					// append "5," on the third line.
					for(int i = 0; i < list_gwc.size(); i++) {
						if (list_gwc.get(i).getBld_id().contains(",")) {
							for (int j = 0; j < list_gwc.get(i).getBld_id().substring(1).split(",").length; j++) {
								if (!list_falseid.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
									list_falseid.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
								}else{
									if (!list_temp.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
										list_temp.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
									}else{
										if (!list_main.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
											list_main.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
											m_id += list_gwc.get(i).getBld_id().substring(1).split(",")[j] + ",";
										}
									}
								}
							}
						} else {
							// A bld id without a comma: if m_id already holds ids, one equal to
							// this line's id without its first character resets m_id to "m" plus
							// that id; if m_id is still bare, the id is appended, so "m" and line
							// "m9" give "m9,".
							if (m_id.contains(",")) {
								
								for (int j = 0; j < m_id.substring(1).split(",").length; j++) {
									if (list_falseid.contains(m_id.substring(1).split(",")[j])) {
										list_falseid.add(m_id.substring(1).split(",")[j]);
									}else if (m_id.substring(1).split(",")[j].equals(list_gwc.get(i).getBld_id().substring(1))) {
										String id = m_id.substring(1).split(",")[j] + ",";
										m_id = "m";
										m_id += id;
									}
								}
							} else {
								if (!m_id.equals(list_gwc.get(i).getBld_id())) {
									m_id += list_gwc.get(i).getBld_id().substring(1) + ",";
								}
							}
						}
					}
					
					// Every "success" from addGoodTask comes after the new line was added to
					// list_gwc, so get(0) exists. The other branch stores m_id without its last
					// comma, "m9," becoming "m9".
					if (is_check) {
						MfujinApplication.getInstance().getConstants().setBLD_id(list_gwc.get(0).getBld_id());
					} else {
						MfujinApplication.getInstance().getConstants().setBLD_id(m_id.substring(0, m_id.length()-1));
					}
					
					// The product list is refilled from the staging list that the task just
					// reloaded.
					setView(false);
					m_d_lv.setSelection(0);//设置商品列表显示位置为第一项
				} else if (jsonStr.equals("当前购买为便利店，请选择m店商品！")) {
					
					showDialog(m_ddmx);
					
				}else if (jsonStr.equals("购物车中已存在此商品！")) {
					// Both duplicate replies show the same toast, and list_gwc is left unchanged.
					Toast.makeText(M_D.this, "购物车内已存在此商品,请更新购物车商品数量！", Toast.LENGTH_SHORT).show();
				}else if (jsonStr.equals("重复购买")) {
					Toast.makeText(M_D.this, "购物车内已存在此商品,请更新购物车商品数量！", Toast.LENGTH_SHORT).show();
				} else if (jsonStr.equals("不是一家便利店")) {
					showDialog(m_ddmx);
				}else {
					showDialog(m_ddmx);
				}
			}
		}).execute();
	}
	
	/**
	 * Asks before replacing the cart with the single line in the m_ddmx field, which addGwc set
	 * and which the thread reads. Confirming starts a plain thread so the gwcDao and server calls
	 * run off the main thread, and that thread reports back through handler messages. Cancelling
	 * only closes the dialog.
	 */
	public void showDialog(final M_DDMX m_ddmxx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("当前购物车商品为便利店商品，是否清空购物车商品，重新添加？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = Message.obtain();
						// is_check path: calls gwcDao.deleteSub, keeps only the new line in memory
						// and in gwcDao, and reloads lb for the line's bld id before posting
						// message 1.
						if (is_check) {
							System.out.println("未登录");
							gwcDao.deleteSub();
							list_gwc.clear();
							list_gwc.add(m_ddmx);
							
							gwjson = JSON.toJSONString(m_ddmx);
							gwcDao.insert(gwjson,m_ddmx.getBld_id(),IMEI,ICCID);
							lb = JSON.parseObject(M_HELPER.getInstance(M_D.this).wcfExec("M_S_BLD", "GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);
							
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							System.out.println("登录");
							// Server path: wraps the line in an M_GWCSPJ with its bld id as shop
							// id and empty Shdz and Bz, then sends it with UpdateGWC and the phone
							// number.
							M_GWCSPJ m_gwcspj = new M_GWCSPJ();
							
							List<M_DDMX> mddmxs = new ArrayList<M_DDMX>();
							mddmxs.add(m_ddmx);
							
							m_gwcspj.setGwcsp(mddmxs);
							m_gwcspj.setShop_id(m_ddmx.getBld_id());
							m_gwcspj.setShdz("");
							m_gwcspj.setBz("");
							
							// The literal "\\\\" is two backslash characters; each such pair in
							// the JSON text becomes a backslash followed by a slash.
							String list_json = JSON.toJSONString(m_gwcspj).replace("\\\\", "\\/");
							
							String[] value_update = new String[2];
							value_update[0] = "spjjson=" + list_json;
							value_update[1] = "sjh=" + MfujinApplication.getInstance().getConstants().getPhone_num();
							
							String result_update = M_HELPER.getInstance(M_D.this).wcfExec("M_S_GWC", "UpdateGWC", value_update);
							
							M_INFORMATION m_information = JSON.parseObject(result_update, M_INFORMATION.class);
							// No parsable reply: message 4 and return, so the BLD id below is not
							// stored.
							if (m_information == null) {
								msg.what = 4;
								handler.sendMessage(msg);
								return;
							}
							// Only an accepted update replaces list_gwc and lb and asks for a
							// redraw.
							if (m_information.getJsonObj()) {
								list_gwc.clear();
								list_gwc.add(m_ddmx);
								lb = JSON.parseObject(M_HELPER.getInstance(M_D.this).wcfExec("M_S_BLD", "GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);
								msg.what = 1;
							}
							
							// If the server refuses the update, what stays 0 and the handler
							// does nothing with the message.
							handler.sendMessage(msg);
						}
						
						// Runs after either path unless the server path returned early, so the
						// stored BLD id follows the new line even when the server refused the
						// update.
						MfujinApplication.getInstance().getConstants().setBLD_id(m_ddmx.getBld_id());
					}
				}).start();
				// The dialog closes at once while the thread keeps running.
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		noticeDialog = builder.create();
		noticeDialog.show();
	}
    
	/**
	 * Startup load: initData in the background, then, with a null callback, the page reset, the
	 * update label and setView(true), which expands group 0.
	 */
	private class InitTask extends PortTask{
		public InitTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			utilPage.skipSuccess();
			setLastUpdateTime();
			setView(true);
		}

		@Override
		protected String doInBackground(Object... params) {
			
			initData();
			return "";
		}
	}
	
	/**
     * 初始化商品列表数据
     */
    private class GetSPTask extends PortTask{

		public GetSPTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params){
			// Cleared before the request, so a fetch with no reply leaves the staging list empty.
			list_sp_temp.clear();
			
			// No phone number: request 0 with the cart lines as JSON in the fifth value; otherwise
			// request 1 with the phone number there.
			if (MfujinApplication.getInstance().getConstants().getPhone_num().equals("")) {
				String gwcjson = JSON.toJSONString(list_gwc);
				String[] value_gwc_json = new String[5];
	    		value_gwc_json[0] = m_lb.getId();
	    		value_gwc_json[1] = String.valueOf(lb_id);
	    		int firstPage = utilPage.getFirstPage();
	    		value_gwc_json[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
	    		value_gwc_json[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
	    		value_gwc_json[4] = gwcjson;
	    		
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(0, value_gwc_json);//获取商品列表接口
				if (string_m_good_phone == null) {
					return "";
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				System.out.println(string_m_good_phone);
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}else{
				String[] value_phone = new String[5];
				value_phone[0] = m_lb.getId();
				value_phone[1] = String.valueOf(lb_id);
				value_phone[2] = String.valueOf(utilPage.getFirstPage());
				value_phone[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value_phone[4] = MfujinApplication.getInstance().getConstants().getPhone_num();
				
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(1,  value_phone);//获取商品列表接口
				if (string_m_good_phone == null) {
					return "";
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}
			
			// Returns "" when no reply came and "success" after rows were parsed.
			return "success";
		}
    	
    }
    
    /**
     * True when any element contains s anywhere, not only when equal: {"12", "30"} with "2" is
     * true because "12" contains it. An empty array gives false.
     */
    public static boolean isHave(String[] strs, String s) {  
        boolean isHave = false;  
        for (int i = 0; i < strs.length; i++) {  
            if (strs[i].indexOf(s) != -1) {  
                isHave = true;  
                break;  
            }  
        }  
        return isHave;  
    }
    
    /**
     * Acts only on GWC_BACK, from the search or cart screen; requestCode is not checked. The total
     * label takes the returned price as plain double text, so 11.25 stays "11.25", while cj is
     * rounded to one decimal as in setView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	switch (resultCode) {
    	//购物车返回
        case GWC_BACK:
        	double price = data.getDoubleExtra("price", 0);
        	double cj = data.getDoubleExtra("cj", 0);
        	// The old list is cleared before the field points at the returned one.
        	list_gwc.clear();
        	list_gwc = (List<M_DDMX>)data.getSerializableExtra("list_gwc");
        	lb = (M_LBReturn)data.getSerializableExtra("lb");
        	m_bld_allprice_tv.setText(price + "");
        	//减免额判断
        	if (cj > 0) {
        		m_bld_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP) + "");
        	} else {
        		m_bld_low_price_tv.setText("0");
        	}
        	break;
        }
    	
	    super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 刷新商品列表并结束刷新状态
     */
    private void GetRLSP(String[] value) {
    	// Runs GetRLSP without a progress dialog. The callback always re-arms is_click and ends
    	// both refresh indicators. Returned rows are appended to list_sp and advance the page
    	// through skipSuccess; pull-down emptied list_sp beforehand, so for it the append is a
    	// full reload. No rows turns pull-up off until GetSP turns it back on.
    	new GetRLSP(M_D.this, false, false, new PortTask.HttpCallback() {
			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				is_click = true;
				if (list_sp_temp.size() > 0) {
					utilPage.skipSuccess();
					setLastUpdateTime();
					list_sp.addAll(list_sp_temp);
					m_dGoodListAdapter.notifyDataSetChanged();
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
					setLastUpdateTime();
				} else {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
					pullToRefreshListView.setHasMoreData(false);
					setLastUpdateTime();
				}
			}
		}).execute(value);
    }
    
    /**
     * 初始化商品列表数据
     */
    private class GetRLSP extends PortTask{

		public GetRLSP(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		/**
		 * params is the String array a pull handler built and passed through GetRLSP; the phone
		 * number again picks request 0 or request 1. The staging list is cleared first, so no
		 * reply leaves it empty and the callback treats that as the end of the data.
		 */
		@Override
		protected String doInBackground(Object... params){
			list_sp_temp.clear();
			if (MfujinApplication.getInstance().getConstants().getPhone_num().equals("")) {
				
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(0, (String [])params);//获取商品列表接口
				if (string_m_good_phone == null) {
					return "";
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}else{
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(1,  (String [])params);//获取商品列表接口
				if (string_m_good_phone == null) {
					return "";
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}
			return "";
		}
    }
    
    /**
	 * 刷新监听
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Drops the pull while a request is running. Otherwise the list is emptied at once and the
		// first page is asked for again; the fifth value is the cart JSON without a phone number,
		// or the phone number.
		if (is_click) {
			is_click = false;
			list_sp.clear();
			m_dGoodListAdapter.notifyDataSetChanged();
			if (MfujinApplication.getInstance().getConstants().getPhone_num().equals("")) {
				String gwcjson = JSON.toJSONString(list_gwc);
				String[] value = new String[5];
				value[0] = m_lb.getId();
				value[1] = String.valueOf(lb_id);
				int firstPage = utilPage.getFirstPage();
				value[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
				value[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value[4] = gwcjson;
				GetRLSP(value);
			}else{
				String[] value = new String[5];
				value[0] = m_lb.getId();
				value[1] = String.valueOf(lb_id);
				int firstPage = utilPage.getFirstPage();
				value[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
				value[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value[4] = MfujinApplication.getInstance().getConstants().getPhone_num();
				GetRLSP(value);
			}
		}
	}

	/**
	 * 刷新监听
	 * 上拉获取更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Same guard and values as pull-down, except the page comes from getNextPage and list_sp
		// is not cleared first.
		if (is_click) {
			is_click = false;
			// Logged out or in, pull-up appends the next page.
			if (MfujinApplication.getInstance().getConstants().getPhone_num().equals("")) {
				String gwcjson = JSON.toJSONString(list_gwc);
				String[] value = new String[5];
				value[0] = m_lb.getId();
				value[1] = String.valueOf(lb_id);
				// E.g. getNextPage returning 2 with entry 13 holding "10" sends "20" as the third
				// value.
				int nextPage = utilPage.getNextPage();
				value[2] = String.valueOf(nextPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
				value[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value[4] = gwcjson;
				GetRLSP(value);
			} else {
				String[] value = new String[5];
				value[0] = m_lb.getId();
				value[1] = String.valueOf(lb_id);
				int nextPage = utilPage.getNextPage();
				value[2] = String.valueOf(nextPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
				value[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value[4] = MfujinApplication.getInstance().getConstants().getPhone_num();
				GetRLSP(value);
			}
		}
	}
    
	private class addGoodTask extends PortTask{
		public addGoodTask(Context context, boolean isShowDialog,
				boolean cancelable, PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		/**
		 * With is_check true, the new line is checked against the lines gwcDao holds for this IMEI
		 * and ICCID: a stored line with another bld id returns m_gwc_has_notshop_text and one with
		 * the same gtin returns m_gwc_has_two_text, and that text reaches addGwc as jsonStr.
		 * Otherwise the line is posted with AddGWC for the user's phone number. Both paths then
		 * reload the first product page into the staging list.
		 */
		@Override
		protected String doInBackground(Object... params) {
			if (is_check) {
				List<M_DDMX> gwcList = new ArrayList<M_DDMX>();
				gwcList.addAll(gwcDao.getJson(IMEI,ICCID));
				//判断json里的bldid是否一致
				String key = m_ddmx.getBld_id().substring(0, 1);
				
				for (int i = 0 ; i < gwcList.size();i++){
					
					if (!gwcList.get(i).getBld_id().equals(m_ddmx.getBld_id())) {
						return getString(R.string.m_gwc_has_notshop_text);
					}
					//判断数据库中是否已有该商品
					if (gwcList.get(i).getGtin().equals(m_ddmx.getGtin())) {
						return getString(R.string.m_gwc_has_two_text);
					}
					
					// By here this line's bld id equals the new item's, since the check above
					// returns on any difference.
					if (key.equals("m")) {//已有购物车分店的id判断
						for (int j = 0; j < gwcList.get(i).getBld_id().substring(1).split(",").length; j++) {
							String key_bid = gwcList.get(i).getBld_id().substring(0, 1);
							if (!key_bid.equals("m")) {
								return getString(R.string.m_gwc_add_error_text);
							} else {
								for (int o = 0; o < gwcList.get(i).getBld_id().substring(1).split(",").length; o++) {
									for (int p = 0; p < m_ddmx.getBld_id().substring(1).split(",").length; p++) {
										String[] sid = gwcList.get(i).getBld_id().substring(1).split(",");
										String ssid = m_ddmx.getBld_id().substring(1).split(",")[p];
										
										boolean is_have = isHave(sid, ssid) ;
										
										if (!is_have) {
											return getString(R.string.m_gwc_add_error_text);
										}
									}
								}
							}
						}
					} else {
						if (!gwcList.get(i).getBld_id().equals(m_ddmx.getBld_id())) {
							return getString(R.string.m_gwc_add_error_text);
						}
					}
					
				}
				
				// The line is added in memory before the reload below because that reload sends
				// list_gwc as JSON.
				list_gwc.add(m_ddmx);
				gwjson = JSON.toJSONString(m_ddmx);
				//存到数据库
				gwcDao.insert(gwjson,m_ddmx.getBld_id(),IMEI,ICCID);
				//重新分配购物车商品值
				String gwcjson = JSON.toJSONString(list_gwc);
				String[] value_gwc_json = new String[5];
	    		value_gwc_json[0] = m_lb.getId();
	    		value_gwc_json[1] = String.valueOf(lb_id);
	    		int firstPage = utilPage.getFirstPage();
	    		value_gwc_json[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
	    		value_gwc_json[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
	    		value_gwc_json[4] = gwcjson;
	    		
				String string_m_good_gwc = M_HELPER.getInstance(M_D.this).GetData(0, value_gwc_json);//获取商品列表接口
				// The item is in the cart already, so a failed reload keeps the shown products.
				if (string_m_good_gwc == null) {
					return "success";
				}
				string_m_good_gwc = string_m_good_gwc.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_gwc, M_BLDReturn.class);
				// Appends without clearing; the shared reload below empties the staging list and
				// fetches again.
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			} else {
				gwjson = JSON.toJSONString(m_ddmx);
				
				String[] value = new String[1];
				value[0] = "IMEI=" + MfujinApplication.getInstance().getIMEI();
				
				// The phone number comes from GetUserInfo for this device's IMEI, not from the
				// stored constants; a null parse result ends the task with null.
				String resultx = M_HELPER.getInstance(M_D.this).wcfExec("M_S_ZHGL", "GetUserInfo", value);
				M_YHXXReturn userinfo = JSON.parseObject(resultx, M_YHXXReturn.class);
				if (userinfo == null) {
					return null;
				}
				
				String[] ss = new String[2];
				ss[0] = "ddmxjson=" + gwjson;
				ss[1] = "sjh=" + userinfo.getJsonObj().getPhone_num();
				
				try {
					//将商品加入购物车
					String result = M_HELPER.getInstance(M_D.this).wcfExecObject("M_S_GWC", "AddGWC", ss);
					YZM_RETURN slb = JSON.parseObject(result, YZM_RETURN.class);
					
					// Only a "true" jsonObj adds the line; otherwise the server's ErrDes becomes
					// the result, and addGwc compares it with its known replies.
					if(slb.jsonObj.equals("true")){
						list_gwc.add(m_ddmx);
					}else{
						return slb.ErrDes;
					}
				} catch (Exception e) {
					// Any exception thrown in the add step ends the task with null.
					e.printStackTrace();
					return null;
				}
			}
			
			// This reload chooses its request by phone number, not by is_check.
			if (MfujinApplication.getInstance().getConstants().getPhone_num().equals("")) {
				String gwcjson = JSON.toJSONString(list_gwc);
				String[] value_gwc_json = new String[5];
	    		value_gwc_json[0] = m_lb.getId();
	    		value_gwc_json[1] = String.valueOf(lb_id);
	    		int firstPage = utilPage.getFirstPage();
	    		value_gwc_json[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
	    		value_gwc_json[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
	    		value_gwc_json[4] = gwcjson;
	    		
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(0, value_gwc_json);//获取商品列表接口
				if (string_m_good_phone == null) {
					return "success";
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				// removeAll with the list itself as argument empties it before the fresh rows go
				// in.
				list_sp_temp.removeAll(list_sp_temp);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}else{
				String[] value_phone = new String[5];
				value_phone[0] = m_lb.getId();
				value_phone[1] = String.valueOf(lb_id);
	    		int firstPage = utilPage.getFirstPage();
				value_phone[2] = String.valueOf(firstPage * Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue()));
				value_phone[3] = MfujinApplication.getInstance().getConfig().getJsonObj().get(13).getValue();
				value_phone[4] = MfujinApplication.getInstance().getConstants().getPhone_num();
				
				String string_m_good_phone = M_HELPER.getInstance(M_D.this).GetData(1,  value_phone);//获取商品列表接口
				if (string_m_good_phone == null) {
					return "success";
				}
				string_m_good_phone = string_m_good_phone.replace("GTIN", "gtin");
				m_bldReturn = JSON.parseObject(string_m_good_phone, M_BLDReturn.class);
				list_sp_temp.removeAll(list_sp_temp);
				list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			}
			
			//lb为空且购物车不为空时，重新获取lb
			if (lb == null) {
				if (list_gwc.size() != 0) {
					String[] value_bld = new String[1];
					value_bld[0] = "id=" + m_ddmx.getBld_id();
					String result_bld = M_HELPER.getInstance(M_D.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);
					lb = JSON.parseObject(result_bld, M_LBReturn.class);
				}
			}
			
			return "success";
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// is_live goes false and the receiver registered by InitView or no_WifiInitView is
		// removed.
		is_live = false;
		unregisterReceiver(md_Receiver);
	}
	
	/**
	 * Listens for the "MD_Receiver" action: with no network it swaps to the offline layout; with
	 * one it rebuilds the online layout only when the offline one was showing, and otherwise does
	 * nothing.
	 */
	public class MD_Receiver extends BroadcastReceiver{
		public static final String ACTION = "MD_Receiver";
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!MTool.netWorkCheck(M_D.this)) {
				is_nonetwork = true;
				setContentView(R.layout.no_wifi_normal);
				no_WifiInitView();
				no_WifiInitListener();
			}else {
				if (is_nonetwork) {
					is_nonetwork = false;
					setContentView(R.layout.m_d);
					IMEI = MfujinApplication
							.getInstance().getIMEI();
					ICCID = MfujinApplication
							.getInstance().getICCID();
					is_check = MfujinApplication
							.getInstance().getConstants()
							.getIsLogin();
					gwcDao = MfujinApplication.getInstance().getGwcDao();
					InitView();
					InitListener();
					new InitTask(M_D.this, true, false, null).execute();
				}
			}
		}
		
	}
	/**
	 * 拦截系统的返回键，返回购物车数据
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key leaves like the online back button: it returns the label values,
		// cart and lb under GWC_BACK and consumes the key, on the offline layout as well. Other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			double price = Double.parseDouble(m_bld_allprice_tv.getText().toString());
			double cj = Double.parseDouble(m_bld_low_price_tv.getText().toString());
			
			Intent intent_back = new Intent();
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			intent_back.putExtra("list_gwc", (Serializable)list_gwc);
			intent_back.putExtra("lb", lb);
			setResult(GWC_BACK, intent_back);
			sendBroadcast(new Intent("Home_AdReceiver"));
			finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
		}
}
