/*
 * Shows one shop's categories in an expandable list on the left and that category's products in a
 * pull-to-refresh list on the right, with a footer giving the cart total and the amount still
 * short of the shop's minimum order. The shop, the cart list and the minimum-order data arrive as
 * intent extras. InitTask loads the categories and the first product page off the main thread, and
 * setView draws them. Category clicks reload through GetSP, pull gestures page through GetRLSP,
 * and addGwc adds items either to the local GwcDao or through the server, depending on is_check.
 * Background work fills list_sp_temp and lb, and main-thread callbacks copy the results into
 * list_sp and the footer. list_gwc and lb go back to the caller through setResult when the screen
 * closes.
 */
package com.m.buyfujin.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.M_BLDGoodListAdapter;
import com.m.buyfujin.adapter.M_DExpandableListAdapter;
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
import com.m.buyfujin.task.PortTask.HttpCallback;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.utils.UtilPage;
import com.pullrefresh.ui.PullToRefreshBase;
import com.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.pullrefresh.ui.PullToRefreshListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnRefreshListener so both pull gestures on the product list arrive at
 * onPullDownToRefresh and onPullUpToRefresh below. It switches between the full layout and a retry
 * layout as connectivity changes.
 */
public class M_BLD extends Activity implements OnRefreshListener {
	
	//广播接收器
	private MBLD_Receiver mbld_Receiver=new MBLD_Receiver();
	//更新时间格式
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	//上层父级对象
	private M_LB m_lb;
	/**
	 * Id of the category whose products are listed. Every product request sends it, and the click
	 * listeners compare against it to skip reloading the category already shown. It stays 0 until
	 * initData sets it.
	 */
	private int lb_id;
	//从父级对象中获取到的购物车商品json转换的对象数组，直接传递给子级Activity
	private List<M_DDMX> list_gwc=new ArrayList<M_DDMX>();
	//从父级对象中获取到的购物车起送价等信息返回对象
	private M_LBReturn lb;
	//便利店商品返回对象
	private M_BLDReturn m_bldReturn;
	//所有商品对象集合
	private List<M_SP> list_sp=new ArrayList<M_SP>();
	//临时商品对象集合
	private List<M_SP> list_sp_temp=new ArrayList<M_SP>();
	
	
	private ListView m_bld_lv;
	private RelativeLayout m_bld_elv_rl,m_bld_lv_rl;
	//顶部适配层
	private RelativeLayout top_rl;
	private RatingBar m_bld_rb;
	private TextView titleView,m_bld_yysj_tv,m_bld_qsje_tv,
	m_bld_pjsdsj_tv,m_bld_address_tv,m_bld_allprice_tv,
	m_bld_low_price_tv,m_bld_bottom_tv;
	private ExpandableListView m_bld_elv;
	private M_BLDGoodListAdapter m_bldGoodListAdapter;
	private M_DExpandableListAdapter m_dExpandableListAdapter;
	//需要展示的商店分类编码列表
	private List<M_SPFL> list_group=new ArrayList<M_SPFL>();
	private M_SPFLReturn m_spflReturn;
	//下拉刷新
	private PullToRefreshListView pullToRefreshListView;
		//分页工具
		private UtilPage utilPage=new UtilPage();
	//添加购物车参数
	private M_DDMX m_ddmx;
	private String IMEI,ICCID;
	//缓存购物车数据库
	private GwcDao gwcDao;
	/**
	 * JSON of the last item written to the cart, rebuilt before each insert or server call.
	 */
	private String gwjson;
	/**
	 * Copied from getIsLogin(). When true, the cart lives in gwcDao under IMEI and ICCID;
	 * otherwise cart changes go through the server calls keyed by phone number.
	 */
	private boolean is_check=true;
	private ImageButton backBtn,search_ib;
	private Dialog noticeDialog;
	
	/**
	 * False while a pull load is in flight. Both pull handlers ignore gestures until GetRLSP's
	 * callback sets it back to true.
	 */
	private boolean is_click=true;
	//改变购物车价格
	private double price;
	/**
	 * price holds the unrounded cart total from setView. cj holds the minimum order amount minus
	 * that total, which turns negative once the minimum is passed.
	 */
	private double cj;
	
	/**
	 * The extras are read before the network check so that both layouts can show the shop name in
	 * the header.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance and is_live are static, so they describe the most recently created M_BLD;
		// onDestroy clears is_live.
		instance=this;
		is_live=true;
		m_lb=(M_LB)getIntent().getSerializableExtra("M_LB");
		list_gwc=(List<M_DDMX>)getIntent().getSerializableExtra("list_gwc");
		lb=(M_LBReturn)getIntent().getSerializableExtra("lb");
		// With a network, the full layout is built and InitTask loads the data. Without one, the
		// retry layout is shown, and the same steps run later from handler message 5 or from
		// MBLD_Receiver.
		if(MTool.netWorkCheck(M_BLD.this)){//有网状态
			setContentView(R.layout.m_bld);
			IMEI=MfujinApplication.getInstance().getIMEI();
			ICCID=MfujinApplication.getInstance().getICCID();
			gwcDao=MfujinApplication.getInstance().getGwcDao();
			is_check=MfujinApplication.getInstance().getConstants().getIsLogin();
			InitView();
			InitListener();
			new InitTask(this,true,false,null).execute();
		}else{//无网状态
			is_nonetwork=true;
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiInitListener();
		}
	}
	private Button no_net_btn;
	/**
	 * Binds the header and the footer views that no_WifiInitListener wires up, then hides the cart
	 * and checkout bars. The shop info and both lists are not bound in this layout.
	 */
	private void no_WifiInitView(){
		no_net_btn = (Button) findViewById(R.id.no_net_btn);
		top_rl=(RelativeLayout) findViewById(R.id.top_rl);
		// The header height is fixed at 50 dp converted to pixels, matching InitView.
		int top_height=MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,top_height);
		top_rl.setLayoutParams(params);
		
		backBtn=(ImageButton)findViewById(R.id.back);
		search_ib=(ImageButton)findViewById(R.id.search_ib);
		search_ib.setVisibility(View.VISIBLE);
		titleView=(TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(m_lb.getName());
		
		//底部相关
		m_bld_allprice_tv=(TextView) findViewById(R.id.m_bld_allprice_tv);
		m_bld_low_price_tv=(TextView) findViewById(R.id.m_bld_low_price_tv);
		m_bld_bottom_tv=(TextView) findViewById(R.id.m_bld_bottom_tv);
		//注册广播接收器
		registerReceiver(mbld_Receiver, new IntentFilter(MBLD_Receiver.ACTION));
		//购物车布局与去结算布局
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottombuy = findViewById(R.id.bottombuy);
		bottom_rl.setVisibility(View.GONE);
		bottombuy.setVisibility(View.GONE);
		// What an earlier load left is dropped, so the retry loads categories and products afresh.
		list_group.clear();
		list_sp_temp.clear();
	}
	
	private void InitView(){
		top_rl=(RelativeLayout) findViewById(R.id.top_rl);
		int top_height=MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,top_height);
		top_rl.setLayoutParams(params);
		
		backBtn=(ImageButton)findViewById(R.id.back);
		search_ib=(ImageButton)findViewById(R.id.search_ib);
		search_ib.setVisibility(View.VISIBLE);
		titleView=(TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(m_lb.getName());
		//店铺信息展示
		m_bld_rb=(RatingBar) findViewById(R.id.m_bld_rb);
		// The value is halved for the bar, so a pj of 9 shows 4.5 stars.
		m_bld_rb.setRating(m_lb.getPj()/2.0f);
		m_bld_yysj_tv=(TextView) findViewById(R.id.m_bld_yysj_tv);
		m_bld_qsje_tv=(TextView) findViewById(R.id.m_bld_qsje_tv);
		m_bld_pjsdsj_tv=(TextView) findViewById(R.id.m_bld_pjsdsj_tv);
		m_bld_yysj_tv.setText(m_lb.getYjsj());
		m_bld_qsje_tv.setText(m_lb.getQsje());
		m_bld_pjsdsj_tv.setText(m_lb.getShsj());
		
		
		//左下一级目录展示
		m_bld_elv_rl=(RelativeLayout) findViewById(R.id.m_bld_elv_rl);
		// Both panes stay hidden until the last step of setView makes them visible after the first
		// load.
		m_bld_elv_rl.setVisibility(View.INVISIBLE);
		m_bld_elv=(ExpandableListView) findViewById(R.id.m_bld_elv);
		// A null indicator removes the default expand arrow from the group rows.
		m_bld_elv.setGroupIndicator(null);
		// The adapters receive list_group and list_sp once. Later code only changes these lists in
		// place and calls notifyDataSetChanged, so the lists must never be replaced.
		m_dExpandableListAdapter=new M_DExpandableListAdapter(M_BLD.this,list_group);
		m_bld_elv.setAdapter(m_dExpandableListAdapter);
		//右下产品列表展示
		m_bld_lv_rl=(RelativeLayout) findViewById(R.id.m_bld_lv_rl);
		m_bld_lv_rl.setVisibility(View.INVISIBLE);
		
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.m_bld_lv);
		// Pull-up loading is on and scroll loading is off, so the next page is requested through
		// onPullUpToRefresh.
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(false);
		m_bld_lv=pullToRefreshListView.getRefreshableView();
		m_bld_lv.setSelector(getResources().getDrawable(R.drawable.timer_list_selector));
		m_bld_lv.setVerticalScrollBarEnabled(false);
		m_bldGoodListAdapter=new M_BLDGoodListAdapter(M_BLD.this,R.layout.m_d_good_item,list_sp);
		m_bld_lv.setAdapter(m_bldGoodListAdapter);
		
		//底部相关
		m_bld_allprice_tv=(TextView) findViewById(R.id.m_bld_allprice_tv);
		m_bld_low_price_tv=(TextView) findViewById(R.id.m_bld_low_price_tv);
		m_bld_bottom_tv=(TextView) findViewById(R.id.m_bld_bottom_tv);
		//注册广播接收器
		registerReceiver(mbld_Receiver, new IntentFilter(MBLD_Receiver.ACTION));
	}

	
	/**
	 * Wires the retry layout. The retry button re-reads IMEI and ICCID and then posts message 5 or
	 * 4 to handler.
	 */
	private void no_WifiInitListener(){
		//没网,重新尝试连接网络
		no_net_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IMEI=MfujinApplication.getInstance().getIMEI();
				ICCID=MfujinApplication.getInstance().getICCID();
				Message msg=Message.obtain();
				// With a network, message 5 rebuilds the full layout and reloads; otherwise
				// message 4 only shows the check-network toast.
				if(MTool.netWorkCheck(M_BLD.this)){//网络可以用
					msg.what=5;
				}else{//网络未用
					msg.what=4;
				}
				handler.sendMessage(msg);
			}
		});
		//没网,返回
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});
		//没网,搜索商品(跳转到商品表页面)
		search_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opened with startActivity, so any result the search screen sets is not delivered
				// to onActivityResult, unlike the online search listener.
				Intent intent=new Intent(M_BLD.this,M_SPFIND.class);
				intent.putExtra("M_LB", m_lb);
				intent.putExtra("list_gwc", (Serializable)list_gwc);
				intent.putExtra("lb", lb);
				startActivity(intent);
			}
		});
		//没网，跳转到购物车
		m_bld_bottom_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(M_BLD.this,M_GWC.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Must run after InitView, because every listener here is attached to a view that InitView
	 * binds.
	 */
	@SuppressLint("NewApi") 
	private void InitListener(){
		
		//返回键
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The totals are parsed back from the footer labels, so the caller receives the
				// rounded figures shown, e.g. 11.3 for a total of 11.25. Both labels need numeric
				// text at this point.
				double price=Double.parseDouble(m_bld_allprice_tv.getText().toString());
				double cj=Double.parseDouble(m_bld_low_price_tv.getText().toString());
				Intent intent_back=new Intent();
				intent_back.putExtra("price", price);
				intent_back.putExtra("cj", cj);
				intent_back.putExtra("list_gwc", (Serializable)list_gwc);
				intent_back.putExtra("lb", lb);
				setResult(GWC_BACK,intent_back);
				// Home_AdReceiver is broadcast on every exit path, the offline one included.
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});
		
		
		//检索
		search_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(M_BLD.this,M_SPFIND.class);
				intent.putExtra("M_LB", m_lb);
				intent.putExtra("list_gwc", (Serializable)list_gwc);
				intent.putExtra("lb", lb);
				// Search and cart are both started with request code 0. onActivityResult tells
				// results apart only by the GWC_BACK result code.
				startActivityForResult(intent, 0);
			}
		});
		
		//二级目录展开监听器，只允许一个一级目录展开
		m_bld_elv.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one category is open at a time.
				// expandGroup(0) in setView also passes through here.
				for (int i = 0; i < m_dExpandableListAdapter.getGroupCount(); i++){
					if (groupPosition != i){
						m_bld_elv.collapseGroup(i); 
					}
				}
			}
		});
		//一级目录点击事件监听器，当无子目录时直接选中
		m_bld_elv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int groupPosition,
					long arg3){
				// A group with no children is itself the category to load. A group with children
				// highlights and loads its first child instead, e.g. clicking a group whose first
				// child has id 12 sets lb_id to 12.
				if(list_group.get(groupPosition).getEjlb().size()==0){//无下一级目录，本身就是二级目录
					//如果不是同一个列表再加载数据
					if(lb_id!=list_group.get(groupPosition).getId()){
						lb_id=list_group.get(groupPosition).getId();
						//从网络加载数据
						GetSP();
					}
				}else{//有下一级目录，继续执行
					//更改二级目录点击颜色
					m_dExpandableListAdapter.setPositon(list_group.get(groupPosition).getEjlb().get(0).getId());
					//如果不是同一个列表再加载数据
					if(lb_id!=list_group.get(groupPosition).getEjlb().get(0).getId()){
						lb_id=list_group.get(groupPosition).getEjlb().get(0).getId();
						//从网络加载数据
						GetSP();
					}
				}
				// Returning true consumes the click and skips the default toggle. An expanded
				// group therefore stays open, while a collapsed one returns false and expands.
				return m_bld_elv.isGroupExpanded(groupPosition);
			}
		});
		
		//二级目录点击监听事件
		m_bld_elv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition,
					int childPosition, long arg4) {
				//如果不是同一个列表再加载数据
				if(lb_id!=list_group.get(groupPosition).getEjlb().get(childPosition).getId()){
					// setPositon is given a category id, the same value stored in lb_id, not a
					// list position.
					m_dExpandableListAdapter.setPositon(list_group.get(groupPosition).getEjlb().get(childPosition).getId());
					lb_id=list_group.get(groupPosition).getEjlb().get(childPosition).getId();
					//从网络加载数据
					GetSP();
				}
				// Always consumes the click, so a child tap never falls through to the default
				// handling.
				return true;
			}
		});

		//查看购物车
		m_bld_bottom_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(M_BLD.this,M_GWC.class);
				startActivityForResult(intent, 0);
			}
		});
		
		//商品下拉刷新监听器
		pullToRefreshListView.setOnRefreshListener(this);
		// The refresh label starts with the time the listeners were installed.
		setLastUpdateTime();
	}

	//设置刷新列表最后一次刷新时间
  		private void setLastUpdateTime() {
  			String text = formatDateTime(System.currentTimeMillis());
  			pullToRefreshListView.setLastUpdatedLabel(text);
  		}
  		
  		private String formatDateTime(long time) {
  			// A time of 0 yields an empty label instead of a formatted date.
  			if (0 == time) {
  				return "";
  			}

  			return mDateFormat.format(new Date(time));
  		}

	/**
	 * Runs on InitTask's background thread. It appends to list_group rather than replacing it,
	 * which is why no_WifiInitView clears the lists before a retry. A null reply posts message 4
	 * and leaves the lists as they were.
	 */
	private void initData(){
		String[] valuea={m_lb.getId()};
		String string_class=M_HELPER.getInstance(M_BLD.this).GetData(99,valuea);
		if(string_class==null){
			handler.sendEmptyMessage(4);
			return;
		}
		m_spflReturn=JSON.parseObject(string_class,M_SPFLReturn.class);
		list_group.addAll(m_spflReturn.getJsonObj());
		System.out.println(string_class);
		//如果二级目录存在，默认请求第一个二级目录
		if(list_group.size()>0){
			// The first load uses the first top-level category's own id, even when that category
			// has children, whereas a click on such a group loads its first child.
			lb_id=m_spflReturn.getJsonObj().get(0).getId();
			// The arguments are shop id, category id, page number times the config value at index
			// 14, and that config value itself. GetSPTask and the pull-down handler build the same
			// array, and the pull-up handler uses getNextPage instead of getFirstPage.
			String[] value={m_lb.getId(),String.valueOf(lb_id),
					String.valueOf(utilPage.getFirstPage()*Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue())),
					MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue()};
			String string_bld_good=M_HELPER.getInstance(M_BLD.this).GetData(2,value);
			if(string_bld_good==null){
				handler.sendEmptyMessage(4);
				return;
			}
			// Every occurrence of GTIN is lowercased before parsing, in keys and values alike.
			string_bld_good=string_bld_good.replace("GTIN", "gtin");
			System.out.println(string_bld_good);
			m_bldReturn=JSON.parseObject(string_bld_good, M_BLDReturn.class);
			list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
		}
	}
	
	/**
	 * refresh is true only after InitTask, which is when the category adapter is notified and the
	 * first group expanded. Message 1 and a successful addGwc pass false, which only reapplies the
	 * products and the cart footer.
	 */
	private void setView(boolean refresh){
		// Measuring with UNSPECIFIED gives the list's content width, which then becomes the width
		// of the left pane.
		int w=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		m_bld_elv.measure(w, h);
		RelativeLayout.LayoutParams relativeParams_ad=(RelativeLayout.LayoutParams) m_bld_elv_rl.getLayoutParams();
		relativeParams_ad.width=m_bld_elv.getMeasuredWidth();
		m_bld_elv_rl.setLayoutParams(relativeParams_ad);
		//设置一级目录
		if(list_group.size()>0){
			if(refresh){
				//设置二级目录
				m_dExpandableListAdapter.notifyDataSetChanged();
				m_bld_elv.expandGroup(0);
			}
		}
		//设置商品列表
		if(list_sp_temp.size()>0){
			// Products are replaced only when list_sp_temp has items, so an empty or failed fetch
			// leaves the previous products on screen.
			list_sp.clear();
			list_sp.addAll(list_sp_temp);
			m_bldGoodListAdapter.notifyDataSetChanged();
		}
		//设置购物车
		price=0;
		// A zkj that is "" or "0" falls back to lsj. For example, an item with lsj 3.5 × 2 and no
		// discount plus an item with zkj 4.25 × 1 gives 7.0 + 4.25 = 11.25, shown as 11.3. An
		// empty cart leaves the total label unchanged.
		if(list_gwc.size()>0){
			for(int i=0;i<list_gwc.size();i++){
				double zkj=0;
				if(list_gwc.get(i).getZkj().equals("")||
						list_gwc.get(i).getZkj().equals("0")){
					zkj=Double.parseDouble(list_gwc.get(i).getLsj());
				}else{
					zkj=Double.parseDouble(list_gwc.get(i).getZkj());
				}
				int count=list_gwc.get(i).getCount();
				price+=zkj*count;
				System.out.println("------------M_BLD 折扣价"+list_gwc.get(i).getZkj());
				System.out.println("------------M_BLD 零售价"+list_gwc.get(i).getLsj());
				System.out.println("------------M_BLD 最终价格"+zkj);
				System.out.println("------------M_BLD 总量"+list_gwc.get(i).getCount());
				System.out.println("------------M_BLD 总价"+price);
			}
			// BigDecimal is built from the String form, so rounding works on the printed decimal,
			// e.g. "11.25" rounds half-up to 11.3.
			BigDecimal decimal = new BigDecimal(String.valueOf(price));
			BigDecimal rightResult=decimal.setScale(1, RoundingMode.HALF_UP);
			m_bld_allprice_tv.setText(rightResult+"");
		}
		//起送价设置
		if(lb!=null&&lb.getState()){
			// The difference uses the unrounded total, shown to one decimal; e.g. minimum 20 and
			// total 12.3 show 7.7, and zero or below shows "0".
			cj=Double.parseDouble(lb.getJsonObj().getQsje())-price;
			System.out.println("------------M_BLD 差额"+lb.getJsonObj().getQsje());
			System.out.println("------------M_BLD 显示差额"+cj);
			if(cj>0){
				m_bld_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP)+"");
			}else{
				m_bld_low_price_tv.setText("0");
			}
		}
		// The last step of the first load, which reveals both panes.
		m_bld_elv_rl.setVisibility(View.VISIBLE);
		m_bld_lv_rl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created with a null callback. Its UI work is done in onPostExecute after the base class has
	 * run.
	 */
	private class InitTask extends PortTask{

		public InitTask(Context context, boolean isShowDialog, boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			initData();
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Marks the page as loaded, then draws with refresh true so the categories are shown
			// and the first group is expanded.
			utilPage.skipSuccess();
			setLastUpdateTime();
			setView(true);
		}
		
	}
	
	/**
	 * Reloads page one for the category in lb_id and returns "success", or "" when the reply is
	 * null.
	 */
	private class GetSPTask extends PortTask{

		public GetSPTask(Context context, boolean isShowDialog, boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Cleared first, so a failed fetch leaves it empty, and GetSP's callback then empties
			// the product list.
			list_sp_temp.clear();
			String[] value={m_lb.getId(),String.valueOf(lb_id),
					String.valueOf(utilPage.getFirstPage()*Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue())),
					MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue()};
			String string_bld_good=M_HELPER.getInstance(M_BLD.this).GetData(2,value);
			if(string_bld_good==null){
				return "";
			}
			string_bld_good=string_bld_good.replace("GTIN", "gtin");
			System.out.println(string_bld_good);
			m_bldReturn=JSON.parseObject(string_bld_good, M_BLDReturn.class);
			list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			return "success";
		}
		
	}
	
	/**
	 * Called when a different category is chosen. It replaces the products with page one of lb_id
	 * and scrolls back to the top.
	 */
	private void GetSP(){

		new GetSPTask(this,true,false,new HttpCallback(){
			@Override
			public void onComplate(String jsonStr, String State, String ErrDes){
				// A "false" State only shows ErrDes and keeps the current list and paging
				// untouched.
				if("false".equals(State)){
					Toast.makeText(M_BLD.this, ErrDes, Toast.LENGTH_SHORT).show();
					return;
				}
				utilPage.skipSuccess();
				setLastUpdateTime();
				list_sp.clear();
				if(list_sp_temp.size()>0){
					list_sp.addAll(list_sp_temp);
				}
				m_bldGoodListAdapter.notifyDataSetChanged();
				// Re-enables pull-up after an earlier empty page had turned it off.
				pullToRefreshListView.setHasMoreData(true);
				//刷新完毕后回到列表顶部
				m_bld_lv.setSelection(0);
			}

		}).execute();
	}
	
	/**
	 * Message codes: 1 redraws through setView(false), 4 shows the check-network toast, and 5
	 * switches to the full layout and reloads.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				setView(false);
			}else if(msg.what==4){
				Toast.makeText(M_BLD.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}else if(msg.what==5){
				// Same steps as onCreate's online branch; IMEI and ICCID were already refreshed by
				// the retry click.
				is_nonetwork=false;
				setContentView(R.layout.m_bld);
				gwcDao=MfujinApplication.getInstance().getGwcDao();
				is_check=MfujinApplication.getInstance().getConstants().getIsLogin();
				InitView();
				InitListener();
				new InitTask(M_BLD.this,true,false,null).execute();
			}
		}
	};
	
	
	/**
	 * True while the retry layout is shown. The receiver uses it so that a connectivity broadcast
	 * rebuilds the full layout only when coming back from offline.
	 */
	private boolean is_nonetwork=false;
		
	public static Activity  instance;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_live=false;
		// Matches the registration made in InitView or no_WifiInitView.
		unregisterReceiver(mbld_Receiver);
	}
	
	public static boolean is_live=false;
	
	//网络状态变化广播
	public class MBLD_Receiver extends BroadcastReceiver {
		/**
		 * The receiver reacts only to broadcasts carrying this action string.
		 */
		public static final String ACTION = "MBLD_Receiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Offline always switches to the retry layout. Online rebuilds and reloads only if the
			// retry layout was showing; online while already showing the full layout does nothing.
			if(!MTool.netWorkCheck(M_BLD.this)){
				is_nonetwork=true;
				setContentView(R.layout.no_wifi_normal);
				no_WifiInitView();
				no_WifiInitListener();
			}else if (is_nonetwork) {
				is_nonetwork=false;
				setContentView(R.layout.m_bld);
				IMEI = MfujinApplication.getInstance().getIMEI();
				ICCID = MfujinApplication.getInstance().getICCID();
				gwcDao=MfujinApplication.getInstance().getGwcDao();
				is_check=MfujinApplication.getInstance().getConstants().getIsLogin();
				InitView();
				InitListener();
				new InitTask(M_BLD.this,true,false,null).execute();
			}
		}
	}
	
	
	//加入购物车
		public void addGwc(M_DDMX m_ddmx){
			// Stored in a field because addGoodTask and the thread started by showDialog both read
			// m_ddmx rather than a parameter.
			this.m_ddmx=m_ddmx;
			new addGoodTask(this, true, false, new HttpCallback(){
				@Override
				public void onComplate(String jsonStr, String State, String ErrDes){
					// Branches on the task's result text. "success" redraws the footer, the two
					// duplicate texts show a toast, and anything else, including a shop mismatch,
					// opens the replace-cart dialog.
					if("false".equals(State)){
						Toast.makeText(M_BLD.this, ErrDes, Toast.LENGTH_SHORT).show();
					}else if(jsonStr.equals("success")){
						//标记本次购物车来自便利店专区
						MfujinApplication.getInstance().getConstants().setBLD_id(m_lb.getId());
						// The cart is tagged with this shop's id before setView(false) recomputes
						// the total and the difference.
						setView(false);
					}else if(jsonStr.equals("购物车内已存在此商品,请更新购物车商品数量！")){
						Toast.makeText(M_BLD.this, "购物车内已存在此商品,请更新购物车商品数量！", Toast.LENGTH_SHORT).show();
					}else if(jsonStr.equals("重复购买")){
						Toast.makeText(M_BLD.this, "购物车内已存在此商品,请更新购物车商品数量！", Toast.LENGTH_SHORT).show();
					}else if(jsonStr.equals("不是一家便利店")){
						showDialog(m_ddmx);
					}else{
						showDialog(m_ddmx);
					}
				}
			}).execute();
		}
		
		//显示提示框
		public void showDialog(M_DDMX m_ddmxx){
			// The confirm action reads the m_ddmx field set by addGwc.
			AlertDialog.Builder builder = new AlertDialog.Builder(M_BLD.this);
			builder.setTitle("温馨提示");
			builder.setMessage("当前购物车商品不是此便利店商品，是否清空购物车商品，重新添加？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					// The DAO and server calls run on a new thread, and results reach the UI only
					// through handler messages 1 or 4.
					new Thread(new Runnable(){
						public void run(){
							Message msg=Message.obtain();
							if(is_check){
								System.out.println("未登录");
								// deleteSub empties the stored cart, leaving the new item alone.
								// lb is then fetched again for the new item's shop so that the
								// minimum matches.
								gwcDao.deleteSub();
								list_gwc.clear();
								list_gwc.add(m_ddmx);
								gwjson=JSON.toJSONString(m_ddmx);
								gwcDao.insert(gwjson, m_ddmx.getBld_id(), IMEI, ICCID);
								lb=JSON.parseObject(M_HELPER.getInstance(M_BLD.this).wcfExec("M_S_BLD", "GetBLDXX", new String[]{"id="+m_ddmx.getBld_id()}), M_LBReturn.class);
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								// Builds a single-item cart for the new item's shop, with empty
								// shdz and bz, and sends it to UpdateGWC under the user's phone
								// number.
								M_GWCSPJ m_gwcspj=new M_GWCSPJ();
								System.out.println("登录");
								List<M_DDMX> mddmxs=new ArrayList<M_DDMX>();
								mddmxs.add(m_ddmx);
						  		m_gwcspj.setGwcsp(mddmxs);
						  		m_gwcspj.setShop_id(m_ddmx.getBld_id());
						  		m_gwcspj.setShdz("");
						  		m_gwcspj.setBz("");
						  		String list_json=JSON.toJSONString(m_gwcspj).replace("\\\\", "\\/");
								String[] value_update={"spjjson="+list_json,
		   			    			"sjh="+MfujinApplication.getInstance().getConstants().getPhone_num()};
		       		    		String result_update=M_HELPER.getInstance(M_BLD.this).
		       		    				wcfExec("M_S_GWC", "UpdateGWC", value_update);
		       		    		// An unparseable reply posts 4 and returns early, skipping the
		       		    		// setBLD_id call below.
		       		    		M_INFORMATION m_information=JSON.parseObject(result_update, M_INFORMATION.class);
		       		    		if(m_information==null){
		       		    			msg.what=4;
		       		    			handler.sendMessage(msg);
		       		    			return;
		       		    		}
		       		    		// The local cart is replaced only when the server confirms;
		       		    		// on a refusal a message with what=0 is sent, which the handler
		       		    		// ignores.
		       		    		if(m_information.getJsonObj()){
		       		    			list_gwc.clear();
		       		    			list_gwc.add(m_ddmx);
		       		    			lb=JSON.parseObject(M_HELPER.getInstance(M_BLD.this).wcfExec("M_S_BLD", "GetBLDXX", new String[]{"id="+m_ddmx.getBld_id()}), M_LBReturn.class);
		       		    			msg.what=1;
		       		    		}
		       		    		handler.sendMessage(msg);
							}
							// Runs after both branches complete, marking the new item's shop as
							// the cart's shop.
							MfujinApplication.getInstance().getConstants().setBLD_id(m_ddmx.getBld_id());
						}
					}).start();
					// The dialog closes immediately without waiting for the thread.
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
	
		//加入购物车
		private class addGoodTask extends PortTask{

			public addGoodTask(Context context, boolean isShowDialog, boolean cancelable,
					HttpCallback httpCallback) {
				super(context, isShowDialog, cancelable, httpCallback);
			}

			/**
			 * Returns "success", a message string that addGwc compares, or null when the user info
			 * or the server call fails.
			 */
			@Override
			protected String doInBackground(Object... params) {
				if(is_check){//未登陆检测
					List<M_DDMX> spbean_list=new ArrayList<M_DDMX>();
					// Copies the stored cart for this device before checking it.
					spbean_list.addAll(gwcDao.getJson(IMEI,ICCID));
					System.out.println("a1111111111111111111111111111111111111111111111111"+IMEI+ICCID);
					System.out.println(spbean_list.size());
					// Stored items are checked in order. The first one from another shop returns
					// the not-this-shop text, and the first with the same gtin returns the
					// duplicate text; neither case inserts anything.
					for(int i=0;i<spbean_list.size();i++){
						if(!spbean_list.get(i).getBld_id().equals(m_ddmx.getBld_id())){
							
							return M_BLD.this.getString(R.string.m_gwc_has_notshop_text);
						}
						if(spbean_list.get(i).getGtin().equals(m_ddmx.getGtin())){
							return M_BLD.this.getString(R.string.m_gwc_has_two_text);
						}
					}
					// Reached only when no stored item conflicts, which includes an empty cart.
					list_gwc.add(m_ddmx);
					gwjson=JSON.toJSONString(m_ddmx);
					gwcDao.insert(gwjson, m_ddmx.getBld_id(), IMEI, ICCID);
				}else{//已登陆网络判断
					// The phone number for AddGWC is looked up by IMEI through GetUserInfo.
					String[] value={"IMEI="+MfujinApplication.getInstance().getIMEI()};
    				String resultx=M_HELPER.getInstance(M_BLD.this).
    						wcfExec("M_S_ZHGL", "GetUserInfo", value);
    				M_YHXXReturn userinfo=JSON.parseObject(resultx, M_YHXXReturn.class);
    				if(userinfo==null){
    					return null;
    				}
    				gwjson=JSON.toJSONString(m_ddmx);
    				String[] ss = { "ddmxjson=" + gwjson,"sjh="+userinfo.getJsonObj().getPhone_num()};
    				
    				try {
    					String result=M_HELPER.getInstance(M_BLD.this).
    		        			wcfExecObject("M_S_GWC","AddGWC", ss);
    		        	System.out.println(result);
    		        	YZM_RETURN slb= JSON.parseObject(result,YZM_RETURN.class);
    		        	// Only the string "true" counts as added. Otherwise ErrDes becomes the
    		        	// result, which addGwc shows as the replace-cart dialog unless it matches
    		        	// a duplicate text.
    		        	if(slb.jsonObj.equals("true")){
	    		        	list_gwc.add(m_ddmx);
    		        	}else{
    		        		return slb.ErrDes;
    		        	}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
				
			// The minimum-order data is fetched only when the caller passed none and the cart now
			// holds items, so setView can show the difference.
			if(lb==null&&list_gwc.size()!=0){
				//起送价请求
				String[] value_bld={"id="+m_lb.getId()};
				String result_bld=M_HELPER.getInstance(M_BLD.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);
				lb=JSON.parseObject(result_bld, M_LBReturn.class);
			}
			return "success";
		}
			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Performs the same hand-back as the header back button, and returns true so the default
		// back handling does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			double price=Double.parseDouble(m_bld_allprice_tv.getText().toString());
			double cj=Double.parseDouble(m_bld_low_price_tv.getText().toString());
			Intent intent_back=new Intent();
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			intent_back.putExtra("list_gwc", (Serializable)list_gwc);
			intent_back.putExtra("lb", lb);
			setResult(GWC_BACK,intent_back);
			sendBroadcast(new Intent("Home_AdReceiver"));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Result code used both for this screen's own result and for the screens it starts.
	 */
	public final static int GWC_BACK=0X002;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only GWC_BACK is handled; any other result code leaves the cart and footer as they are.
		switch (resultCode) {
		case GWC_BACK:
			double price=data.getDoubleExtra("price", 0);
			double cj=data.getDoubleExtra("cj", 0);
			list_gwc.clear();
			// list_gwc and lb are replaced by the objects carried back in the result.
			list_gwc=(List<M_DDMX>) data.getSerializableExtra("list_gwc");
			lb=(M_LBReturn) data.getSerializableExtra("lb");
			// The total is written exactly as received, while cj is rounded to one decimal or
			// shown as "0" when zero or below.
			m_bld_allprice_tv.setText(price+"");
			if(cj>0){
				m_bld_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP)+"");
			}else{
				m_bld_low_price_tv.setText("0");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//获取相应商品类别的商品列表
		private class GetRLSP extends PortTask{

			/**
			 * The page arguments are passed to execute and arrive in doInBackground as params.
			 */
			public GetRLSP(Context context, boolean isShowDialog, boolean cancelable,
					HttpCallback httpCallback) {
				super(context, isShowDialog, cancelable, httpCallback);
			}

			@Override
			protected String doInBackground(Object... params) {
				// Cleared first, so a null reply leaves it empty and the callback treats it as the
				// end of the data.
				list_sp_temp.clear();
				String string_spfl_good=M_HELPER.getInstance(M_BLD.this).GetData(2,(String[])params);
				if(string_spfl_good==null){
					return "";
				}
				string_spfl_good=string_spfl_good.replace("GTIN", "gtin");
				System.out.println(string_spfl_good);
	    		m_bldReturn=JSON.parseObject(string_spfl_good, M_BLDReturn.class);
	    		list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
				return "";
			}
			
		}
		
		
		/**
		 * Unlike GetSP, the callback appends list_sp_temp to list_sp, which lets pull-up add a
		 * page under the loaded ones.
		 */
		private void GetRLSP(String[] value){
			
			new GetRLSP(this,false,false,new HttpCallback(){
				@Override
				public void onComplate(String jsonStr, String State, String ErrDes){
					// Reset on every completion, so the next pull gesture is accepted whatever the
					// outcome.
					is_click=true;
					// A non-empty page is appended and both refresh indicators end. An empty page
					// ends them and turns off pull-up through setHasMoreData(false).
					if(list_sp_temp.size()>0){
						utilPage.skipSuccess();
						setLastUpdateTime();
						list_sp.addAll(list_sp_temp);
						m_bldGoodListAdapter.notifyDataSetChanged();
						
						pullToRefreshListView.onPullDownRefreshComplete();
		    			pullToRefreshListView.onPullUpRefreshComplete();
						setLastUpdateTime();
					}else{
						pullToRefreshListView.onPullDownRefreshComplete();
		    			pullToRefreshListView.onPullUpRefreshComplete();
		    			pullToRefreshListView.setHasMoreData(false);
		    			setLastUpdateTime();
					}
				}
			}).execute(value);
		}


			/**
			 * Clears the shown products first, then reloads page one of lb_id.
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if(is_click){
					is_click=false;
					list_sp.clear();
					m_bldGoodListAdapter.notifyDataSetChanged();
		    		//加载相应商品类别的商品列表
					String[] value={m_lb.getId(),String.valueOf(lb_id),
							String.valueOf(utilPage.getFirstPage()*Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue())),
							MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue()};
		    		GetRLSP(value);
		    	}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Requests the page after the current one; list_sp is not cleared, so the results
				// are appended.
				if(is_click){
					is_click=false;
		    		//加载相应商品类别的商品列表
					String[] value={m_lb.getId(),String.valueOf(lb_id),
							String.valueOf(utilPage.getNextPage()*Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue())),
							MfujinApplication.getInstance().getConfig().getJsonObj().get(14).getValue()};
		    		GetRLSP(value);
		    	}
			}
}
