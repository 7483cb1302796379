/*
 * Runs a product search screen: it lays out keyword chips built from cloud keywords and saved
 * history, shows suggestions for typed text in a ListPop, fetches result pages for m_lb's id
 * through PortTask subclasses, and keeps a cart total and a qsje difference in the bottom bar.
 * Typed text goes through handler_ss to getSSkeyTask. The search button and popup picks go to
 * FindSP, whose callback calls setlistView to replace the chips with the result list. Cart changes
 * from addGwc and showDialog update list_gwc and lb, then redraw through setlistView. list_gwc, lb
 * and both prices travel between screens as intent extras under result code GWC_BACK.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.M_SPFINDAdapter;
import com.m.buyfujin.dao.DataItem;
import com.m.buyfujin.dao.GwcDao;
import com.m.buyfujin.dao.IndexItem;
import com.m.buyfujin.entity.M_BLDReturn;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GWCSPJ;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_SP;
import com.m.buyfujin.entity.SearchKeyReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.pop.ListPop;
import com.m.buyfujin.pop.PopVo;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the search button and bottom bar, and as the pull-refresh
 * listener of the result list.
 */
public class M_SPFIND extends Activity implements OnClickListener, OnRefreshListener {

	/**
	 * Set to the running screen in onCreate. is_live is true from onCreate until onDestroy; M_BLD
	 * and M_D expose the same pair, which the home button checks before finishing them.
	 */
	public static Activity instance;

	public static boolean is_live = false;
	/**
	 * Result code sent back to callers and the only one onActivityResult acts on. Every child
	 * screen is started with request code 0, so the result code alone selects the branch.
	 */
	public static final int GWC_BACK = 2;

	private M_SPFINDAdapter m_spfSpfindAdapter;
	private M_BLDReturn m_bldReturn;
	private Context context;
	private Dialog noticeDialog;

	// 去搜索
	private SearchKeyReturn searchKeyReturn;

	/**
	 * Texts of searches that found results, appended in setlistView and saved whole as JSON. It
	 * can hold repeats; getCloudTask drops them only when building list_key.
	 */
	private List<String> list_search_key = new ArrayList<String>();
	/**
	 * Keywords that setKeyView lays out as chips, filled by getCloudTask.
	 */
	private List<String> list_key = new ArrayList<String>();
	private ViewGroup m_spfind_ll;

	// 搜索结果商品
	private List<M_SP> list_sp;
	/**
	 * Holds only the page that the last FindSPTask or FindRLSP fetched; list_sp, which backs the
	 * adapter, is built from it in the callbacks.
	 */
	private List<M_SP> list_sp_temp;

	// 底部
	private ImageButton back;
	private TextView find;
	private EditText ssED;
	private ImageView home_iv, tj_iv, wd_iv;
	private TextView home_tv, tj_tv, wd_tv;
	private RelativeLayout ss_top;
	private RelativeLayout bottom, home_rl, tj_rl, wd_rl, gwc_rl;
	/**
	 * Both are fixed at 0 in the constructor; setKeyView adds itemMargins back to the remaining
	 * row width after each chip.
	 */
	final int itemMargins;
	final int lineMargins;

	private Handler handler_ss;
	private LinearLayout top_Layout;
	private ListView listsp;
	private PullToRefreshListView pullToRefreshListView;

	// 购物车替换完成后刷新列表
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setlistView();
			}
		}
	};

	private List<M_DDMX> list_gwc;
	private M_LBReturn lb;
	private TextView gwc_all_price_tv, gwc_low_price_tv;

	/**
	 * Read from the app constants in onCreate. When true, addGoodTask and showDialog keep the cart
	 * in the local GwcDao under IMEI and ICCID; when false they send it to the server with the
	 * stored phone number.
	 */
	private boolean is_check;// 判定是否登录
	private String ICCID;
	private String IMEI;
	private GwcDao gwcDao;
	/**
	 * addGwc sets this before starting addGoodTask, and the worker thread in showDialog also reads
	 * it.
	 */
	private M_DDMX m_ddmx;// 单个Goods
	private String gwjson;

	/**
	 * Last values computed by setGwcView. The back and home buttons send the numbers parsed from
	 * the text views instead.
	 */
	private double price;
	private double cj;

	private M_LB m_lb;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private UtilPage utilPage = new UtilPage();
	/**
	 * Lets only one pull refresh run at a time: the pull handlers clear it and the FindRLSP
	 * callback sets it again.
	 */
	private boolean is_click = true;
	private ListPop listPop;

	private static final int MSG_KEY = 0x1234;
	private String ss_key;
	/**
	 * Kept across addGwc calls. It starts as "m" and collects ids, each followed by a comma; the
	 * last character is dropped before it is saved as the BLD id.
	 */
	private String m_id = "m";
	/**
	 * True when the search text was typed. Chip and popup picks clear it so setlistView does not
	 * store that text as history.
	 */
	private boolean is_save = true;

	/**
	 * The lists are created here so setGwcView and the adapter have them. onCreate then replaces
	 * list_gwc with the list_gwc extra.
	 */
	public M_SPFIND() {
		super();
		this.itemMargins = 0;
		this.lineMargins = 0;

		list_sp = new ArrayList<M_SP>();
		list_sp_temp = new ArrayList<M_SP>();

		list_gwc = new ArrayList<M_DDMX>();

		is_check = false;// 默认未登录状态
	}

	/**
	 * The extras are read before the network check because the offline back button also uses m_lb.
	 * Online, initView must run first, since setGwcView, initLesson and initData use the views it
	 * finds; setGwcView then draws the totals of the cart passed in.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		is_live = true;

		this.context = this;
		m_lb = (M_LB) getIntent().getSerializableExtra("M_LB");
		list_gwc = (List<M_DDMX>) getIntent()
				.getSerializableExtra("list_gwc");
		lb = (M_LBReturn) getIntent().getSerializableExtra("lb");
		if (MTool.netWorkCheck(this)) {
			setContentView(R.layout.findsp);
			IMEI = MfujinApplication.getInstance().getIMEI();
			ICCID = MfujinApplication.getInstance().getICCID();
			gwcDao = MfujinApplication.getInstance().getGwcDao();
			is_check = MfujinApplication.getInstance().getConstants()
					.getIsLogin();// 登录了没
			// 初始化

			initView();
			setGwcView();
			initLesson();
			initData();
		} else {
			// Offline, only back and search get listeners, and search only shows a network error
			// toast.
			setContentView(R.layout.no_wifi_sy);
			no_WifiInitView();
			no_WifiInitListener();
		}
	}

	private void no_WifiInitView() {
		// 设置隐藏页面顶部logo页面底部tabhost栏目
		View top_rl = findViewById(R.id.top_rl);
		top_rl.setVisibility(View.GONE);

		ImageView welcome_iv = (ImageView) findViewById(R.id.welcome_iv);
		welcome_iv.setVisibility(View.GONE);

		View bottom_rl = findViewById(R.id.bottom_rl);
		bottom_rl.setVisibility(View.GONE);
		findViewById(R.id.no_net_btn).setVisibility(View.GONE);

		ss_top = (RelativeLayout) findViewById(R.id.ss_top);
		// 50 dp converted to this device's pixels; the top bar is forced to that height.
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				top_height);
		ss_top.setLayoutParams(params);

		back = (ImageButton) findViewById(R.id.back);

		find = (TextView) findViewById(R.id.sstx);

		gwc_all_price_tv = (TextView) findViewById(R.id.gwc_all_price_tv);

		gwc_low_price_tv = (TextView) findViewById(R.id.gwc_low_price_tv);
	}

	private void initView() {

		ss_top = (RelativeLayout) findViewById(R.id.ss_top);
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				top_height);
		ss_top.setLayoutParams(params);

		back = (ImageButton) findViewById(R.id.back);

		top_Layout = (LinearLayout) findViewById(R.id.ss_linear);

		ssED = (EditText) findViewById(R.id.ssed);

		ssED.setFocusable(true);
		ssED.setFocusableInTouchMode(true);
		ssED.requestFocus();

		// ListPop needs the field's width, which is known only after layout, so the popup is built
		// on the first global layout and the listener removes itself to run once. Until then
		// listPop is null, and suggestion lookups depend on this having run.
		final ViewTreeObserver vto2 = ssED.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ssED.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				listPop = new ListPop(context, ssED.getWidth());
				listPop.setFocusable(false);
				listPop.setItemClickListener(listPopClickListener);
			}
		});

		m_spfind_ll = (ViewGroup) findViewById(R.id.m_spfind_ll);

		find = (TextView) findViewById(R.id.sstx);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listsp);
		// Pull-up loading is on and scroll loading off, so more pages come only by pulling. The
		// list stays hidden until setlistView shows results.
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(false);

		listsp = pullToRefreshListView.getRefreshableView();
		listsp.setSelector(getResources().getDrawable(
				R.drawable.timer_list_selector));
		listsp.setVisibility(View.GONE);

		m_spfSpfindAdapter = new M_SPFINDAdapter(this, R.layout.m_tjsp_item,
				list_sp);
		listsp.setAdapter(m_spfSpfindAdapter);

		bottom = (RelativeLayout) findViewById(R.id.bottom);
		// The bottom bar stays hidden while the keyword chips are shown.
		bottom.setVisibility(View.GONE);

		ColorStateList csl = getBaseContext().getResources().getColorStateList(
				R.color.main_bottom_tab_text_color);

		home_rl = (RelativeLayout) findViewById(R.id.home_rl);
		tj_rl = (RelativeLayout) findViewById(R.id.tj_rl);
		wd_rl = (RelativeLayout) findViewById(R.id.wd_rl);
		gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);

		home_tv = (TextView) findViewById(R.id.home_tv);
		tj_tv = (TextView) findViewById(R.id.tj_tv);
		wd_tv = (TextView) findViewById(R.id.wd_tv);

		home_iv = (ImageView) findViewById(R.id.home_iv);
		tj_iv = (ImageView) findViewById(R.id.tj_iv);
		wd_iv = (ImageView) findViewById(R.id.wd_iv);

		home_iv.setImageResource(R.drawable.home);
		tj_iv.setImageResource(R.drawable.tj);
		wd_iv.setImageResource(R.drawable.wd);

		home_tv.setTextColor(csl);
		tj_tv.setTextColor(csl);
		wd_tv.setTextColor(csl);

		gwc_all_price_tv = (TextView) findViewById(R.id.gwc_all_price_tv);

		gwc_low_price_tv = (TextView) findViewById(R.id.gwc_low_price_tv);
	}

	private void initData() {
		// Starts the cloud keyword load; the chips are laid out in its callback.
		getCloud();
	}

	private void no_WifiInitListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast sent depends on whether m_lb's id contains "m". The back button
				// and the back key use the same test.
				if (m_lb.getId().contains("m")) {
					M_SPFIND.this.sendBroadcast(new Intent("MD_Receiver"));
				} else {
					M_SPFIND.this.sendBroadcast(new Intent("MBLD_Receiver"));
				}
				M_SPFIND.this.finish();
			}
		});

		find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(M_SPFIND.this,
						getString(R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initLesson() {
		back.setOnClickListener(this);

		find.setOnClickListener(this);

		home_rl.setOnClickListener(this);
		tj_rl.setOnClickListener(this);
		wd_rl.setOnClickListener(this);
		gwc_rl.setOnClickListener(this);

		ssED.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The text goes to handler_ss as a message rather than a direct call. setText
				// fires this callback at once, so code that sets the text can drop the queued
				// message with removeMessages before it runs.
				Message msg = new Message();
				msg.what = MSG_KEY;
				Bundle data = new Bundle();
				data.putString("value", s.toString());
				msg.setData(data);
				handler_ss.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		handler_ss = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_KEY:
					// Empty text, as after clearing the field, starts no lookup and leaves is_save
					// as it was.
					if (!ssED.getText().toString().equals("")) {
						is_save = true;
						setAllprice(msg.getData().get("value").toString());
					}
					break;

				}
			}
		};
		pullToRefreshListView.setOnRefreshListener(this);
		setLastUpdateTime();
	}

	/**
	 * 更新最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * 格式化日期
	 * 
	 * @param time
	 *            Long
	 * @return String
	 */
	private String formatDateTime(long time) {
		// 0 gives an empty label. Any other time is shown as month-day and 24-hour time, following
		// mDateFormat's pattern.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void setAllprice(String s) {
		// getSSkeyTask reads ss_key, so it must be set before the task starts.
		ss_key = s;
		getSSKey();
	}

	/**
	 * 获取云端搜索关键词并显示
	 */
	private void getCloud() {
		new getCloudTask(context, true, false,
				new HttpCallback() {

					@Override
					public void onComplate(String jsonObjStr, String state,
							String errDes) {

						// Runs whatever the task returned. When the cloud reply cannot be parsed,
						// list_key stays empty on the first call and no chips appear.
						setKeyView();
					}
				}).execute();

	}

	// 根据输入内容获取关键词提示
	private void getSSKey() {
		new getSSkeyTask(context, false, false,
				new HttpCallback() {

					@Override
					public void onComplate(String jsonObjStr, String state,
							String errDes) {
						// getSSkeyTask has refilled the popup adapter. The popup opens below
						// top_Layout, 5 px down.
						listPop.adapter.notifyDataSetChanged();
						listPop.showAsDropDown(top_Layout, 0, 5);
					}
				}).execute();
	}

	private void FindSP(String[] values) {
		new FindSPTask(context, true, false,
				new HttpCallback() {

					@Override
					public void onComplate(String jsonObjStr, String state,
							String errDes) {

						// An empty page leaves the view as it is, so a search with no results
						// keeps the chips or the earlier results showing.
						if (list_sp_temp.size() > 0) {
							utilPage.skipSuccess();
							setLastUpdateTime();
							pullToRefreshListView.setHasMoreData(true);
							setlistView();
						}
					}
				}).execute(values);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// back按钮点击事件
			// The prices are parsed back from the text views, so both must hold plain numbers, as
			// setGwcView and onActivityResult write them.
			double price1 = Double.parseDouble(gwc_all_price_tv.getText()
					.toString());

			double cj1 = Double.parseDouble(gwc_low_price_tv.getText()
					.toString());

			Intent intent_back = new Intent();
			intent_back.putExtra("price", price1);
			intent_back.putExtra("cj", cj1);

			intent_back.putExtra("list_gwc", (Serializable) list_gwc);
			intent_back.putExtra("lb", lb);

			// The caller gets the cart, lb and both prices under the same extra keys
			// onActivityResult reads.
			setResult(GWC_BACK, intent_back);

			if (m_lb.getId().contains("m")) {
				M_SPFIND.this.sendBroadcast(new Intent("MD_Receiver"));
			} else {
				M_SPFIND.this.sendBroadcast(new Intent("MBLD_Receiver"));
			}
			this.finish();
			break;

		case R.id.sstx:// 搜索按钮

			// Text made only of whitespace counts as empty; the key that is sent keeps the
			// untrimmed text.
			if (ssED.getText().toString().trim().length() == 0) {
				Toast.makeText(M_SPFIND.this,
						getString(R.string.m_spfind_error_text),
						Toast.LENGTH_SHORT).show();
			} else {
				// length is the config value at index 21, and start is that value times utilPage's
				// first page. The pull handlers build the same form with the first or the next
				// page.
				String[] value = new String[] {
						"BLDBH=" + m_lb.getId(),
						"key=" + ssED.getText().toString(),
						"start="
								+ String.valueOf(Integer
										.parseInt(MfujinApplication
												.getInstance().getConfig()
												.getJsonObj().get(21).getValue())
										* utilPage.getFirstPage()),
						"length="
								+ MfujinApplication.getInstance().getConfig()
										.getJsonObj().get(21).getValue() };
				FindSP(value);
			}

			break;

		case R.id.gwc_rl:// 底部购物车
			Intent intent_gwc = new Intent(M_SPFIND.this, M_GWC.class);

			// Only a GWC_BACK result from this cart screen is applied, in onActivityResult.
			startActivityForResult(intent_gwc, 0);
			break;

		case R.id.home_rl:// 底部home回到主页按钮点击事件

			double price = Double.parseDouble(gwc_all_price_tv.getText()
					.toString());

			double cj = Double.parseDouble(gwc_low_price_tv.getText()
					.toString());

			Intent intent = new Intent();
			intent.putExtra("price", price);
			intent.putExtra("cj", cj);

			intent.putExtra("list_gwc", (Serializable) list_gwc);
			intent.putExtra("lb", lb);

			setResult(GWC_BACK, intent);

			// Uses the same is_live guard as here before calling finish on another screen's
			// instance, which hands home the same result.
			if (M_BLD.is_live) {
				M_BLD.instance.setResult(GWC_BACK, intent);
				M_BLD.instance.finish();
			}
			if (M_D.is_live) {
				M_D.instance.setResult(GWC_BACK, intent);
				M_D.instance.finish();
			}

			M_SPFIND.this.sendBroadcast(new Intent("Home_AdReceiver"));
			this.finish();
			break;

		case R.id.tj_rl:// 底部推荐按钮点击事件
			Intent intent_tj = new Intent(M_SPFIND.this, M_TJSP.class);
			intent_tj.putExtra("list_gwc", (Serializable) list_gwc);
			intent_tj.putExtra("lb", lb);
			startActivityForResult(intent_tj, 0);
			break;

		case R.id.wd_rl:// 底部我的按钮点击事件

			Intent intent_wd = new Intent(M_SPFIND.this, M_MDXXActivity.class);
			intent_wd.putExtra("list_gwc", (Serializable) list_gwc);
			intent_wd.putExtra("lb", lb);
			startActivityForResult(intent_wd, 0);
			break;

		}
	}

	/**
	 * Wraps the list_key chips into horizontal rows inside m_spfind_ll, measuring each chip as its
	 * text width plus the TextView's compound paddings. Example with containerWidth 300 and chips
	 * 100, 120 and 90 wide: 300 > 100 keeps the first (200 left), 200 > 120 keeps the second (80
	 * left), and 80 > 90 fails, so the third starts a new row with 300 - 90 = 210 left. With a
	 * container width of 0, every chip lands on its own row.
	 */
	private void setKeyView() {
		m_spfind_ll.removeAllViews();
		int containerWidth = m_spfind_ll.getMeasuredWidth()
				- m_spfind_ll.getPaddingRight() - m_spfind_ll.getPaddingLeft(); // 容器的可用宽度

		LayoutInflater inflater = getLayoutInflater();
		Paint paint = new Paint();

		// 获取TextView的左右内边距
		TextView tempTextView = (TextView) inflater.inflate(
				R.layout.m_spfind_item_textview, null);
		int itemOffset = tempTextView.getCompoundPaddingLeft()
				+ tempTextView.getCompoundPaddingRight(); // TextView的左右内边距之和

		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(0, 0, 0, 0);

		paint.setTextSize(tempTextView.getTextSize()); // 设置画笔文本大小

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		m_spfind_ll.addView(linearLayout);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);

		int remainWidth = containerWidth; // 当前行剩余宽度

		for (int i = 0; i < list_key.size(); i++) {
			String itemStr = list_key.get(i);
			float itemLenght = paint.measureText(itemStr) + itemOffset; // 使用paint自带方法计算单个TextView的宽度
			// The comparison is strict, so an item exactly as wide as the space left also moves to
			// a new row. An item too wide for an empty row (or an unmeasured container) stays in it.
			if (remainWidth > itemLenght || linearLayout.getChildCount() == 0) {
				addItemView(inflater, linearLayout, tvParams, itemStr);
			} else {

				// The finished row's last chip gets fresh wrap_content params before a new row
				// starts. The last row built by the loop never goes through this.
				resetTextViewMarginsRight(linearLayout);
				linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(params);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				addItemView(inflater, linearLayout, tvParams, itemStr);
				m_spfind_ll.addView(linearLayout);
				remainWidth = containerWidth;
			}
			// Adding 0.5 before the int cast rounds the leftover to the nearest pixel, e.g. 200 -
			// 120.4 + 0.5 = 80.1 gives 80.
			remainWidth = (int) (remainWidth - itemLenght + 0.5f) + itemMargins;

		}

	}

	/**
	 * 重置每行最后一个TextView的布局参数
	 * 
	 * @param viewGroup
	 */

	private void resetTextViewMarginsRight(final ViewGroup viewGroup) {
		// Needs at least one child. setKeyView calls this only from its else branch, which runs
		// only on a row that already holds a chip.
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tempTextView.setLayoutParams(params);
	}

	private void addItemView(LayoutInflater inflater,
			final ViewGroup viewGroup, LayoutParams params,
			final String itemStr) {
		// Inflated without a parent, so its size comes from the params passed to addView.
		TextView itemTextView = (TextView) inflater.inflate(
				R.layout.m_spfind_item_textview, null);
		itemTextView.setText(itemStr);
		ItemOnclickListener(itemTextView);
		viewGroup.addView(itemTextView, params); // 将子view添加到LinearLayout里时指定子view的宽高
	}

	private void ItemOnclickListener(final TextView itemTextView) {
		itemTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cleared so a search run on the chip text is not stored as history until the user
				// types again.
				is_save = false;
				ssED.setText(itemTextView.getText().toString());
				ssED.setSelection(itemTextView.getText().toString().length());
				// The lookup runs here, not through handler_ss, which would set is_save back to true.
				handler_ss.removeMessages(MSG_KEY);
				setAllprice(itemTextView.getText().toString());
			}
		});
	}

	/**
	 * Rebuilds list_sp from list_sp_temp, which holds only the last fetched page. When the cart
	 * paths call this after pull-up loads, only that page is shown. It also recomputes the cart
	 * bar and shows the list and bottom bar.
	 */
	private void setlistView() {
		m_spfind_ll.setVisibility(View.GONE);
		list_sp.clear();

		if (list_sp_temp.size() > 0) {

			// A search with results is added to the history list and persisted only while is_save
			// is true (typed, not picked).
			if (is_save) {
				list_search_key.add(ssED.getText().toString());
				// The whole history list is written each time, so the stored JSON grows by one
				// entry per saved search, repeats included.
				String json = JSON.toJSONString(list_search_key);
				MfujinApplication.getInstance().getConstants()
						.setSearch_Key(json);
			}

			list_sp.addAll(list_sp_temp);
		}
		m_spfSpfindAdapter.notifyDataSetChanged();
		setGwcView();
		listsp.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
	}

	// 底部购物车总价与差额
	private void setGwcView() {
		// Each item adds zkj × count. With an empty cart, price stays 0 and the total text keeps
		// its old value, while the qsje difference below is computed from that 0.
		price = 0.00;
		if (list_gwc.size() > 0) {
			for (int i = 0; i < list_gwc.size(); i++) {

				double zkj = list_gwc.get(i).getZkj().equals("") ? 0 : Double.parseDouble(list_gwc.get(i).getZkj());
				// An empty zkj, or one of zero ("0", "0.00"), falls back to the retail price lsj.
				if (zkj == 0) {
					zkj = Double.parseDouble(list_gwc.get(i).getLsj());
				}

				int count = list_gwc.get(i).getCount();

				// The float cast adds small errors (9.9f is 9.8999996…) that the one-decimal
				// rounding hides. Example: zkj "9.9" with count 3, plus zkj "" with lsj "5" and
				// count 2, gives about 29.7 + 10 and shows "39.7".
				price += (float) zkj * count;
			}

			BigDecimal b = new BigDecimal(String.valueOf(price));
			BigDecimal rightResult = b.setScale(1, BigDecimal.ROUND_HALF_UP);

			gwc_all_price_tv.setText(rightResult + "");
		}

		// Runs only when lb was loaded and its state is true; otherwise the difference text keeps
		// its last value.
		if (lb != null && lb.getState()) {
			// cj is shown to one decimal. Example: qsje 30 and price 28.2 show 1.8, and qsje 20
			// shows "0".
			cj = Double.parseDouble(lb.getJsonObj().getQsje()) - price;
			if (cj > 0) {
				gwc_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1,
						BigDecimal.ROUND_HALF_UP) + "");
			} else {
				gwc_low_price_tv.setText("0");
			}
		}
	}

	/**
	 * Sets m_ddmx before starting addGoodTask, which reads that field. The callback matches the
	 * returned text exactly: state "false" shows errDes, "success" rebuilds m_id and the saved BLD
	 * id and then redraws, the three messages sharing one toast show it, and any other text opens
	 * showDialog to offer replacing the cart.
	 */
	public void addGwc(M_DDMX m_ddmx) {
		this.m_ddmx = m_ddmx;
		new addGoodTask(M_SPFIND.this, true, false,
				new HttpCallback() {

					@Override
					public void onComplate(String jsonObjStr, String state,
							String errDes) {
						if ("false".equals(state)) {
							Toast.makeText(M_SPFIND.this, errDes, Toast.LENGTH_SHORT).show();
						} else if (jsonObjStr.equals("success")) {
							List<String> list_falseid = new ArrayList<String>();
							List<String> list_temp = new ArrayList<String>();
							List<String> list_main = new ArrayList<String>();
							// For each cart entry whose bld_id holds commas, the ids after the
							// first character are counted. The first sighting goes to
							// list_falseid, the second to list_temp, and only the third appends
							// the id to m_id.
							for (int i = 0; i < list_gwc.size(); i++) {
								if (list_gwc.get(i).getBld_id()
										.contains(",")) {
									for (int j = 0; j < list_gwc.get(i)
											.getBld_id().substring(1).split(",").length; j++) {
										if (!list_falseid.contains(list_gwc
												.get(i).getBld_id()
												.substring(1).split(",")[j])) {
											list_falseid.add(list_gwc.get(i)
													.getBld_id().substring(1)
													.split(",")[j]);

										} else if (!list_temp.contains(list_gwc
												.get(i).getBld_id()
												.substring(1).split(",")[j])) {
											list_temp.add(list_gwc.get(i)
													.getBld_id().substring(1)
													.split(",")[j]);

										} else if (!list_main.contains(list_gwc
												.get(i).getBld_id()
												.substring(1).split(",")[j])) {
											list_main.add(list_gwc.get(i)
													.getBld_id().substring(1)
													.split(",")[j]);
											m_id += list_gwc.get(i).getBld_id()
													.substring(1).split(",")[j]
													+ ",";
										}
									}
								} else {

									// If m_id already holds ids and one equals this entry's bld_id
									// without its first character, m_id is reset to "m" plus that
									// id. Ids found in list_falseid are added to it again.
									if (m_id.contains(",")) {
										for (int j = 0; j < m_id.substring(1)
												.split(",").length; j++) {

											if (list_falseid.contains(m_id
													.substring(1).split(",")[j])) {
												list_falseid.add(m_id
														.substring(1).split(
																",")[j]);
											} else {
												if (m_id.substring(1)
														.split(",")[j]
														.equals(list_gwc.get(i)
																.getBld_id()
																.substring(1))) {
													String id = m_id
															.substring(1)
															.split(",")[j]
															+ ",";
													m_id = "m";
													m_id += id;
												}
											}

										}

									} else {

										// Example: m_id "m" and one entry "m12" give "m12,", which
										// the step below trims to "m12".
										if (!m_id.equals(list_gwc.get(i)
												.getBld_id())) {

											m_id += list_gwc.get(i).getBld_id()
													.substring(1) + ",";

										}
									}
								}
							}
							// The saved BLD id is the first cart entry's bld_id when is_check is
							// true, and otherwise m_id without its trailing comma.
							if (is_check) {
								MfujinApplication.getInstance().getConstants()
										.setBLD_id(
												list_gwc.get(0).getBld_id());
							} else {
								MfujinApplication
										.getInstance()
										.getConstants()
										.setBLD_id(
												m_id.substring(0,
														m_id.length() - 1));
							}
							setlistView();

						} else if (jsonObjStr
								.equals("购物车中已存在此商品！")) {
							Toast.makeText(
									M_SPFIND.this,
									"购物车内已存在此商品,请更新购物车商品数量！",
									Toast.LENGTH_SHORT).show();
						} else if (jsonObjStr.equals("重复购买")) {
							Toast.makeText(
									M_SPFIND.this,
									"购物车内已存在此商品,请更新购物车商品数量！",
									Toast.LENGTH_SHORT).show();
						} else if (jsonObjStr.equals("不是一家便利店")) {
							showDialog(m_ddmx);

						} else if (jsonObjStr
								.equals("购物车内已存在此商品,请更新购物车商品数量！")) {
							Toast.makeText(
									M_SPFIND.this,
									"购物车内已存在此商品,请更新购物车商品数量！",
									Toast.LENGTH_SHORT).show();
						} else {
							showDialog(m_ddmx);

						}
					}
				}).execute();

	}

	// 普通用户删除购物车所有信息
	public void showDialog(final M_DDMX m_ddmxx) {
		// The confirm button replaces the whole cart with the m_ddmx field on a new thread,
		// because it calls GwcDao and the server. The dialog closes at once while that thread
		// runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("当前购物车商品为便利店商品，是否清空购物车商品，重新添加？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						// The local cart rows are deleted and the item is stored alone, then lb is
						// fetched for its bld_id. The what 1 message makes handler call
						// setlistView on the UI thread.
						if (is_check) {
							System.out.println("未登录");
							gwcDao.deleteSub();

							list_gwc.clear();
							list_gwc.add(m_ddmx);

							gwjson = JSON.toJSONString(m_ddmx);

							gwcDao.insert(gwjson, m_ddmx.getBld_id(), IMEI,
									ICCID);
							lb = JSON.parseObject(M_HELPER.getInstance(M_SPFIND.this).wcfExec("M_S_BLD",
									"GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);

							msg.what = 1;
							handler.sendMessage(msg);

						} else {
							System.out.println("登录");
							M_GWCSPJ m_gwcspj = new M_GWCSPJ();
							List<M_DDMX> mddmxs = new ArrayList<M_DDMX>();
							mddmxs.add(m_ddmx);
							m_gwcspj.setGwcsp(mddmxs);
							m_gwcspj.setShop_id(m_ddmx.getBld_id());
							m_gwcspj.setShdz("");
							m_gwcspj.setBz("");
							// The Java literals turn every pair of backslashes in the JSON into a
							// backslash and a slash before the JSON is sent.
							String list_json = JSON.toJSONString(m_gwcspj)
									.replace("\\\\", "\\/");
							String[] value_update = {
									"spjjson=" + list_json,
									"sjh="
											+ MfujinApplication.getInstance()
													.getConstants()
													.getPhone_num() };
							String result_update = M_HELPER.getInstance(
									M_SPFIND.this).wcfExec("M_S_GWC",
									"UpdateGWC", value_update);
							M_INFORMATION m_information = JSON.parseObject(
									result_update, M_INFORMATION.class);
							// The cart and lb change only when the server confirms. Otherwise the
							// message keeps what 0, which handler ignores, so nothing is redrawn.
							if (m_information != null && m_information.getJsonObj()) {
								list_gwc.clear();
								list_gwc.add(m_ddmx);
								lb = JSON.parseObject(M_HELPER.getInstance(M_SPFIND.this).wcfExec("M_S_BLD",
										"GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);
								msg.what = 1;
							}
							handler.sendMessage(msg);

						}
						// Both paths set the saved BLD id to the item's bld_id, whatever the
						// server answered.
						MfujinApplication.getInstance().getConstants()
								.setBLD_id(m_ddmx.getBld_id());
					}
				}).start();

				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});

		noticeDialog = builder.create();
		noticeDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Mirrors the back button: same extras, result code and broadcast. The key is consumed, so
		// the default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			double price1 = Double.parseDouble(gwc_all_price_tv.getText()
					.toString());

			double cj1 = Double.parseDouble(gwc_low_price_tv.getText()
					.toString());

			Intent intent_back = new Intent();
			intent_back.putExtra("price", price1);
			intent_back.putExtra("cj", cj1);

			intent_back.putExtra("list_gwc", (Serializable) list_gwc);
			intent_back.putExtra("lb", lb);

			setResult(GWC_BACK, intent_back);

			if (m_lb.getId().contains("m")) {
				M_SPFIND.this.sendBroadcast(new Intent("MD_Receiver"));
			} else {
				M_SPFIND.this.sendBroadcast(new Intent("MBLD_Receiver"));
			}
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only GWC_BACK is handled, and data is read only in that case.
		switch (resultCode) {
		case GWC_BACK:
			double price_back = data.getDoubleExtra("price", 0.00);
			double cj_back = data.getDoubleExtra("cj", 0.00);
			list_gwc.clear();
			list_gwc = (List<M_DDMX>) data.getSerializableExtra("list_gwc");
			lb = (M_LBReturn) data.getSerializableExtra("lb");

			// Shown as Double.toString gives it, not rounded to one decimal as setGwcView does. A
			// difference of 0 or less shows "0".
			gwc_all_price_tv.setText(price_back + "");

			if (cj_back > 0) {
				gwc_low_price_tv.setText(cj_back + "");
			} else {
				gwc_low_price_tv.setText("0");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Searches the picked suggestion at once with the first page, then closes the popup. The field
	 * now holds the picked title, so later pull refreshes search the same key.
	 */
	OnItemClickListener listPopClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			is_save = false;
			PopVo pop = listPop.adapter.getItem(position);
			ssED.setText(pop.title);
			// No new lookup for the picked text: it would reopen the popup and set is_save back.
			handler_ss.removeMessages(MSG_KEY);
			String[] value = new String[] { "BLDBH=" + m_lb.getId(),
					"key=" + pop.title,
					"start=" + String
							.valueOf(
									Integer.parseInt(
											MfujinApplication.getInstance()
													.getConfig().getJsonObj()
													.get(21).getValue())
											* utilPage.getFirstPage()),
					"length=" + MfujinApplication.getInstance().getConfig()
							.getJsonObj().get(21).getValue() };
			FindSP(value);
			listPop.dismiss();

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_live = false;
	}

	// 下拉刷新、上拉加载
	private void FindRLSP(String[] values) {
		// Shared by both pull directions. Each page is appended to list_sp, which a pull down
		// empties first, so pulling down shows the first page alone and pulling up grows the list.
		// An empty page ends both refresh animations and marks that there is no more data;
		// is_click is reset in every case.
		new FindRLSP(context, true, false,
				new HttpCallback() {

					@Override
					public void onComplate(String jsonObjStr, String state,
							String errDes) {
						is_click = true;
						if (list_sp_temp.size() > 0) {
							utilPage.skipSuccess();
							setLastUpdateTime();
							list_sp.addAll(list_sp_temp);
							m_spfSpfindAdapter.notifyDataSetChanged();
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
				}).execute(values);
	}

	private class getCloudTask extends PortTask {

		public getCloudTask(Context context, boolean isShowDialog,
				boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		/**
		 * Builds list_key from the unique cloud keywords first, then the saved history entries not
		 * among them. Example: cloud [a, b, a] and history [c, b] give tempList [a, b], temp1 [a,
		 * b, c, b, a, b] and list_key [a, b, c]. Adding tempList a second time changes nothing
		 * after the final pass.
		 */
		@Override
		protected String doInBackground(Object... params) {
			// 读取缓存
			String search_key_json = MfujinApplication.getInstance()
					.getConstants().getSearch_Key();// 缓存文件

			List<String> tempList_search = new ArrayList<String>();
			// An empty cache leaves list_search_key as it was. A filled one replaces it, so later
			// saves in setlistView append to the stored history.
			if (!search_key_json.equals("")) {
				list_search_key = JSON.parseArray(search_key_json, String.class);// 添加缓存

				// 过滤重复数据
				for (String i : list_search_key) {
					if (!tempList_search.contains(i)) {
						tempList_search.add(i);
					}
				}
			}

			String[] value = new String[] {};
			String result = M_HELPER.getInstance(context).wcfExec("M_S_BLD",
					"GetCloudKey", value);

			System.out.println(result);

			searchKeyReturn = JSON.parseObject(result, SearchKeyReturn.class);
			// An unparseable reply returns before list_key is filled, so no chips are shown.
			if (searchKeyReturn == null) {
				return "";
			}

			List<String> jsonObj = searchKeyReturn.getJsonObj();
			List<String> tempList = new ArrayList<String>();

			// 过滤重复的云端数据
			for (String i : jsonObj) {

				if (!tempList.contains(i)) {
					tempList.add(i);
				}

			}

			// 加入一次目前输入过的
			List<String> temp1 = new ArrayList<String>(tempList);

			temp1.addAll(tempList_search);
			temp1.addAll(tempList);

			List<String> temp = new ArrayList<String>();
			// 再过滤一层数据
			for (String i : temp1) {

				if (!temp.contains(i)) {
					temp.add(i);
				}

			}
			// list_key is appended to, not replaced; getCloud runs once, from initData.
			list_key.addAll(temp);
			return result;
		}
	}

	private class getSSkeyTask extends PortTask {

		public getSSkeyTask(Context context, boolean isShowDialog,
				boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Suggestions come from the local index DAO, not the server. The adapter is cleared
			// and refilled with the id and name of each match for ss_key; each match is cast to
			// IndexItem.
			listPop.adapter.clearDatas();

			List<DataItem> temp;
			temp = MfujinApplication.getInstance().getIndexDao()
					.getGJ(ss_key);

			for (DataItem cla : temp) {
				PopVo pvo = new PopVo();
				pvo.id = ((IndexItem) cla).getId();
				pvo.title = ((IndexItem) cla).getName();
				listPop.adapter.addData(pvo);
			}

			return "";
		}
	}

	private class FindSPTask extends PortTask {

		public FindSPTask(Context context, boolean isShowDialog,
				boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {

			String result = M_HELPER.getInstance(context).wcfExec("M_S_BLD",
					"FindSP", (String[]) params);

			System.out.println(result);
			// A null reply empties list_sp_temp, so the callback sees no results.
			if (result == null) {
				list_sp_temp.clear();
				return "";
			}
			// Every occurrence of GTIN in the reply, in keys and values alike, becomes gtin before
			// parsing.
			result = result.replace("GTIN", "gtin");
			m_bldReturn = JSON.parseObject(result, M_BLDReturn.class);

			list_sp_temp.clear();
			list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());

			return result;
		}
	}

	private class addGoodTask extends PortTask {

		public addGoodTask(Context context, boolean isShowDialog,
				boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// 单个赋值
			if (is_check) {// 未登录 读取数据库判断
				String state = "";
				List<M_DDMX> gwcList = new ArrayList<M_DDMX>();
				gwcList.addAll(gwcDao.getJson(IMEI, ICCID));

				// key is the first character of the new item's bld_id.
				String key = m_ddmx.getBld_id().substring(0, 1);
				// The first test returns on any stored entry whose bld_id differs from the new
				// one, so the later tests only see entries with an equal bld_id. A matching gtin
				// returns the has-two text.
				for (int i = 0; i < gwcList.size(); i++) {
					if (!gwcList.get(i).getBld_id()
							.equals(m_ddmx.getBld_id())) {
						// These texts come back as the task result, and addGwc compares them with
						// its literal messages; a text matching none of them opens showDialog.
						state = getString(R.string.m_gwc_has_notshop_text);
						return state;

					} else if (gwcList.get(i).getGtin()
							.equals(m_ddmx.getGtin())) {
						state = getString(R.string.m_gwc_has_two_text);

						return state;
					} else if (key.equals("m")) {// 便利店
						for (int j = 0; j < gwcList.get(i).getBld_id()
								.substring(1).split(",").length; j++) {
							if (!gwcList.get(i).getBld_id()
									.substring(0, 1).equals("m")) {
								state = getString(R.string.m_gwc_add_error_text);
								return state;
							} else {
								for (int o = 0; o < gwcList.get(i)
										.getBld_id().substring(1)
										.split(",").length; o++) {
									for (int p = 0; p < m_ddmx.getBld_id()
											.substring(1).split(",").length; p++) {
										if (!M_D.isHave(gwcList.get(i).getBld_id()
												.substring(1).split(","),
												m_ddmx.getBld_id().substring(1)
														.split(",")[p])) {

											state = getString(R.string.m_gwc_add_error_text);
											return state;
										}
									}
								}
							}
						}

					} else {
						if (!gwcList.get(i).getBld_id()
								.equals(m_ddmx.getBld_id())) {
							state = getString(R.string.m_gwc_add_error_text);
							return state;
						}
					}
				}
				// Reached only when no stored entry rejected the item; the item is appended to
				// list_gwc and inserted into GwcDao.
				list_gwc.add(m_ddmx);
				gwjson = JSON.toJSONString(m_ddmx);
				gwcDao.insert(gwjson, m_ddmx.getBld_id(), IMEI, ICCID);

			} else {// 登录 调取接口
				gwjson = JSON.toJSONString(m_ddmx);

				String[] ss = {
						"ddmxjson=" + gwjson,
						"sjh="
								+ MfujinApplication.getInstance()
										.getConstants().getPhone_num(), };

				// Returns "success" or the server's ErrDes, which addGwc compares exactly, or null
				// when the call fails (reported as state "false").
				try {
					String result = M_HELPER.getInstance(M_SPFIND.this)
							.wcfExecObject("M_S_GWC", "AddGWC", ss);
					YZM_RETURN slb = JSON.parseObject(result, YZM_RETURN.class);
					if (!slb.jsonObj.equals("true")) {

						return slb.ErrDes;
					} else {
						list_gwc.add(m_ddmx);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			// lb is fetched only while still missing, using the new item's bld_id as the id.
			if (lb == null && list_gwc.size() != 0) {
				lb = JSON.parseObject(M_HELPER.getInstance(M_SPFIND.this).wcfExec("M_S_BLD",
						"GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);
			}
			return "success";
		}
	}

	private class FindRLSP extends PortTask {

		public FindRLSP(Context context, boolean isShowDialog,
				boolean cancelable,
				HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = M_HELPER.getInstance(context).wcfExec("M_S_BLD",
					"FindSP", (String[]) params);
			if (result == null) {
				list_sp_temp.clear();
				return "";
			}

			m_bldReturn = JSON.parseObject(result, M_BLDReturn.class);

			// As in FindSPTask, list_sp_temp holds only this page; the callback adds it to list_sp.
			list_sp_temp.clear();
			list_sp_temp.addAll(m_bldReturn.getJsonObj().getSplb());
			return result;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		// A pull that comes while a request is pending does nothing. list_sp is emptied before the
		// request, but the adapter is notified only in the callback.
		if (is_click) {
			is_click = false;
			list_sp.clear();
			String[] value = new String[] {
					"BLDBH=" + m_lb.getId(),
					"key=" + ssED.getText().toString(),
					"start="
							+ String.valueOf(Integer
									.parseInt(MfujinApplication.getInstance()
											.getConfig().getJsonObj().get(21).getValue())
									* utilPage.getFirstPage()),
					"length="
							+ MfujinApplication.getInstance().getConfig()
									.getJsonObj().get(21).getValue() };
			FindRLSP(value);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (is_click) {
			is_click = false;
			// Same request as a pull down, but with utilPage's next page. list_sp is kept, so the
			// new page is appended.
			String[] value = new String[] {
					"BLDBH=" + m_lb.getId(),
					"key=" + ssED.getText().toString(),
					"start="
							+ String.valueOf(Integer
									.parseInt(MfujinApplication.getInstance()
											.getConfig().getJsonObj().get(21).getValue())
									* utilPage.getNextPage()),
					"length="
							+ MfujinApplication.getInstance().getConfig()
									.getJsonObj().get(21).getValue() };
			FindRLSP(value);
		}
	}
}
