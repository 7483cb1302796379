/*
 * Runs the home screen. When the device is online, it lays out the home page and asks the Baidu
 * location client for a fix. The first fix stops the client and starts InitTask. InitTask's
 * initData() calls the remote services in turn for config, address, ads, the main shop, the nearby
 * store list, the product index and the cart. onPostExecute() then picks an outcome from the
 * returned string, and on success setView() fills the widgets and totals the cart. When offline,
 * an offline layout is shown, and its retry button posts a message that rebuilds the home page.
 * The Handler turns message codes from background work into UI changes, and Home_AdReceiver swaps
 * the two layouts when its broadcast arrives. Lists, service replies, lon/lat, lb and list_gwc are
 * shared through fields between initData(), the handler and the UI callbacks.
 */
package com.m.buyfujin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.m.buyfujin.adapter.M_SYAdapter;
import com.m.buyfujin.common.UpdateManager;
import com.m.buyfujin.dao.IndexItem;
import com.m.buyfujin.entity.KeyReturn;
import com.m.buyfujin.entity.M_CONFIGReturn;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GGSPReturn;
import com.m.buyfujin.entity.M_GWCReturn;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_LOCATIONReturn;
import com.m.buyfujin.entity.M_SYBLDReturn;
import com.m.buyfujin.entity.M_SYGG;
import com.m.buyfujin.entity.M_SYMReturn;
import com.m.buyfujin.entity.M_SYReturn;
import com.m.buyfujin.entity.M_YHXXReturn;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.HasUtils;
import com.m.buyfujin.utils.InsertUtils;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.widget.Advert;
import com.m.buyfujin.widget.RoundedImageView;
import com.m.buyfujin.widget.WidgetAdvert;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class M_SY extends Activity {
	/**
	 * Cart total built in setView() from each line's effective unit price times its count; reset
	 * to 0 at the start of each pass.
	 */
	private double price;
	/**
	 * lb's qsje minus the cart total; shown when positive, otherwise the text shows 0.
	 */
	private double cj;
	/**
	 * Used both as a Handler message code and as a result code read in onActivityResult();
	 * GWC_BACK and DZ_BACK are result codes only.
	 */
	public static final int WELCOME_BACK=1;
	public static final int GWC_BACK=2;
	public static final int DZ_BACK=3;
	private Home_AdReceiver home_AdReceiver = new Home_AdReceiver();
	/** Set once home_AdReceiver is registered, so a rebuilt layout doesn't register it again. */
	private boolean is_registered = false;
	private RelativeLayout gwc_rl, tj_rl,wd_rl, center_rl;
	private Button no_net_btn;
	private ImageView home_top_left_iv, home_top_center_iv, home_iv,
			tj_iv, wd_iv,iv_shop_dy,welcome_iv;
	private TextView home_top_center_tv;
	private ImageView noshoppic;
	private TextView home_tv,gwc_all_price_tv,gwc_low_price_tv, tj_tv, wd_tv,m_m_name_tv, m_m_yysj_tv, m_m_shsj_tv,
			m_m_qsje_tv;

	private Advert home_ad;
	private RelativeLayout top_rl,home_m_info_rl,shop_list;
	private RoundedImageView m_m_logo_iv;

	private LinearLayout m_m_tb_ll;
	private ListView home_bld_list_lv;
	private String TAG = M_SY.class.getSimpleName();

	/**
	 * list_ad is what the banner shows; list_ad_temp is filled by initData() and copied into
	 * list_ad by setView(), so the shown list only changes in setView().
	 */
	private List<M_SYGG> list_ad = new ArrayList<M_SYGG>();
	private List<M_SYGG> list_ad_temp = new ArrayList<M_SYGG>();
	/**
	 * list_bld is the adapter's own backing list, so it is refilled in place with clear()/addAll()
	 * followed by notifyDataSetChanged(); list_bld_temp is the staging copy filled by initData().
	 */
	private List<M_LB> list_bld = new ArrayList<M_LB>();
	private List<M_LB> list_bld_temp = new ArrayList<M_LB>();
	/**
	 * Cart lines, passed as a Serializable extra to every child screen started from
	 * InitListener(), and replaced by the list a GWC_BACK result returns.
	 */
	private List<M_DDMX> list_gwc=new ArrayList<M_DDMX>();
	private boolean is_two = false;
	/**
	 * True while the offline layout is up; Home_AdReceiver rebuilds the home layout only on the
	 * change from true to false.
	 */
	private boolean is_nonetwork = false;
	/**
	 * Starts at 0 and is set to 1 by Home_AdReceiver after a reconnect; InitDataListener then runs
	 * InitTask with its dialog shown. no_WifiInitView() takes its own parameter of the same name,
	 * which hides this field inside that method.
	 */
	private int type = 0;
	private String m_id = "m";
	private M_SYReturn m_syReturn;
	private KeyReturn keyReturn;
	/**
	 * lon/lat come from the location fix or from a DZ_BACK result and are sent to every location
	 * query in initData(); dz holds the address text shown in the top bar when the load ends with
	 * "no_address".
	 */
	private String lon, lat,dz="";
	private M_LOCATIONReturn m_locationReturn;
	/**
	 * Version string taken from the config list; "0" stays when no matching entry exists.
	 */
	private String verson="0";
	private M_SYMReturn m_mReturn;
	private M_SYBLDReturn m_bldReturn;
	private M_CONFIGReturn m_configReturn;
	private M_GWCReturn mm;

	private String IMEI;
	private String ICCID;
	private M_SYGG m_ggsp;
	/**
	 * Set to 1 after a GWC_BACK or DZ_BACK result, which stops initData() from running the version
	 * check again on later loads.
	 */
	private int flag=0;
	/**
	 * Chooses the shop banner background in InitView(); initData() sets it to false when every
	 * listed store is marked 打烊.
	 */
	private Boolean dy_flag=true;
	/**
	 * Store details for the cart's store; its qsje sets cj, and it is passed to child screens with
	 * list_gwc.
	 */
	private M_LBReturn lb;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			// The layout is chosen once here; later switches between the two layouts go through
			// Home_AdReceiver or handler message 5.
			if (MTool.netWorkCheck(M_SY.this)) {
				setContentView(R.layout.m_sy);
				// IMEI and ICCID must be read before InitTask runs, because initData() sends them
				// to CheckUser and uses them as keys for the local cart cache.
				IMEI = MfujinApplication.getInstance().getIMEI();
				ICCID = MfujinApplication.getInstance().getICCID();
				InitView();
				InitListener();
				getLocation();

			} else {

				// onCreate passes WELCOME_BACK, so the offline screen first disables the tabs and
				// then posts the welcome step after a short delay.
				is_nonetwork = true;
				setContentView(R.layout.no_wifi_sy);
				no_WifiInitView(WELCOME_BACK);
				no_WifiInitListener();
			}

	}
	private void clickUser() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 验证是否登陆
				String reslut;
				String[] value_check = new String[2];
				value_check[0] = "ICCID=" + ICCID;
				value_check[1] = "IMEI=" + IMEI;
				reslut = M_HELPER.getInstance(M_SY.this).wcfExec("M_S_ZHGL",
						"CheckUser", value_check);
				System.out.println(reslut);
				M_INFORMATION mm = JSON.parseObject(reslut, M_INFORMATION.class);
				if (mm.State) {
					if (!mm.jsonObj) {
						MfujinApplication.getInstance().getConstants().setIsLogin(true);
					} else {
						MfujinApplication.getInstance().getConstants().setIsLogin(false);
					}
				}
			}
		}).start();
	}
	/**
	 * Called from initData(), so the outcome goes through the handler. Example: a config value
	 * "12" with versionCode 12 gives "12".equals("12"), so message 3 is sent, and the handler has
	 * no branch for 3; any other string sends 2, which opens the update prompt.
	 */
	private void getNewVersion() {
		Message msg=Message.obtain();
		String newVersion=verson;
		String oldVersion=String.valueOf(getVersion(this));
		if(newVersion.equals(oldVersion)){
			msg.what=3;
		}else {
			msg.what=2;
		}
		handler.sendMessage(msg);
	}
	/**
	 * Reads versionCode, the integer build number, from the installed package's PackageInfo.
	 */
	private static int getVersion(Context context) {
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();

		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = info.versionName;
		versionCode = info.versionCode;
		return versionCode;
	}
	/**
	 * Binds the views of the offline layout. With type 1, the bottom tabs stay unclickable until a
	 * short-lived thread posts WELCOME_BACK after 20 ms; the handler then re-enables them and
	 * shows either the first-run screen or the page. With any other type, the welcome image is
	 * hidden and the tabs are enabled at once.
	 */
	private  void no_WifiInitView(int type) {
		View ss_top=findViewById(R.id.ss_top);
				ss_top.setVisibility(View.GONE);
				welcome_iv=(ImageView)findViewById(R.id.welcome_iv);
		no_net_btn=(Button)findViewById(R.id.no_net_btn);

	// The welcome image is cached in the app constants as a string and decoded to a bitmap here;
	// an empty string leaves the layout's own image.
	if (!MfujinApplication.getInstance().getConstants().getWelcome_Bit().equals("")) {
			welcome_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			welcome_iv
					.setImageBitmap(MTool.stringtoBitmap(MfujinApplication.getInstance().getConstants().getWelcome_Bit()));
		}
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);

		shop_list=(RelativeLayout)findViewById(R.id.shop_list);

		// The top bar is set to 50 dp, converted to pixels for this screen's density.
		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		home_top_left_iv = (ImageView) findViewById(R.id.home_top_left_iv);
		home_top_left_iv.setImageResource(R.drawable.top_logo);
		home_top_center_iv = (ImageView) findViewById(R.id.home_top_center_iv);
		home_top_center_iv.setImageResource(R.drawable.location);
		home_top_center_tv = (TextView) findViewById(R.id.home_top_center_tv);
		home_top_center_tv.setText(getString(R.string.app_name) +" ▼");
		home_top_center_tv.setClickable(false);
		center_rl=(RelativeLayout)findViewById(R.id.center_rl);

		// The centre area starts hidden so that only the welcome image shows until the welcome
		// step reveals it.
		center_rl.setVisibility(View.GONE);
		Resources resource = getBaseContext().getResources();
		ColorStateList home_csl = resource
				.getColorStateList(R.color.top_color);
		ColorStateList csl = resource
				.getColorStateList(R.color.main_bottom_tab_text_color);
		home_tv = (TextView) findViewById(R.id.home_tv);
		tj_tv = (TextView) findViewById(R.id.tj_tv);
		wd_tv = (TextView) findViewById(R.id.wd_tv);
		home_iv = (ImageView) findViewById(R.id.home_iv);
		tj_iv = (ImageView) findViewById(R.id.tj_iv);
		wd_iv = (ImageView) findViewById(R.id.wd_iv);
		home_tv.setTextColor(home_csl);
		home_iv.setImageResource(R.drawable.home_sel);
		tj_tv.setTextColor(csl);
		tj_iv.setImageResource(R.drawable.tj);
		wd_tv.setTextColor(csl);
		wd_iv.setImageResource(R.drawable.wd);
		tj_rl = (RelativeLayout) findViewById(R.id.tj_rl);

		wd_rl = (RelativeLayout) findViewById(R.id.wd_rl);
		gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);



		// Both layout builders try to register; the flag limits this to one registration per
		// activity, matching the single unregisterReceiver() in onDestroy().
		if (!is_registered) {
			is_registered = true;
			registerReceiver(home_AdReceiver,
					new IntentFilter(Home_AdReceiver.ACTION));
		}
		if (type == 1) {
			tj_rl.setClickable(false);
			wd_rl.setClickable(false);
			gwc_rl.setClickable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(20);
						handler.sendEmptyMessage(WELCOME_BACK);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			welcome_iv.setVisibility(View.GONE);
			center_rl.setVisibility(View.VISIBLE);
			tj_rl.setClickable(true);
			wd_rl.setClickable(true);
			gwc_rl.setClickable(true);
		}
	}
	/**
	 * Binds the views of R.layout.m_sy, so it must run after that layout is set; it runs again on
	 * every rebuild, replacing all view fields.
	 */
	private void InitView() {

		welcome_iv=(ImageView)findViewById(R.id.welcome_iv);
		//判断本地是否有缓存图片
		if (!MfujinApplication.getInstance().getConstants().getWelcome_Bit().equals("")) {
			welcome_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			welcome_iv
					.setImageBitmap(MTool.stringtoBitmap(MfujinApplication.getInstance().getConstants().getWelcome_Bit()));
		}
		DisplayMetrics metric = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metric);

		int width = metric.widthPixels;
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);

		int top_height = MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		home_top_left_iv = (ImageView) findViewById(R.id.home_top_left_iv);
		home_top_left_iv.setImageResource(R.drawable.top_logo);
		home_top_center_iv = (ImageView) findViewById(R.id.home_top_center_iv);
		home_top_center_iv.setImageResource(R.drawable.location);
		home_top_center_tv = (TextView) findViewById(R.id.home_top_center_tv);

		home_ad = (Advert) findViewById(R.id.home_ad);
		RelativeLayout.LayoutParams relativeParams_ad = (RelativeLayout.LayoutParams) home_ad
				.getLayoutParams();
		// The ad banner's height is 30% of the screen width in pixels. Example: 1080 px wide gives
		// 1080 * 30 / 100 = 324 px.
		relativeParams_ad.height = width * 30 / 100;
		home_ad.setLayoutParams(relativeParams_ad);

		home_m_info_rl = (RelativeLayout) findViewById(R.id.home_m_info_rl);

		if(dy_flag){
			home_m_info_rl.setBackgroundResource(R.drawable.mfujin);
		}else{
			home_m_info_rl.setBackgroundResource(R.drawable.dymfujin);
		}

		m_m_logo_iv = (RoundedImageView) findViewById(R.id.m_m_logo_iv);
		m_m_logo_iv.setCornerRadius(MTool.dip2px(this, 6));
		m_m_name_tv = (TextView) findViewById(R.id.m_m_name_tv);
		m_m_yysj_tv = (TextView) findViewById(R.id.m_m_yysj_tv);
		m_m_shsj_tv = (TextView) findViewById(R.id.m_m_shsj_tv);
		m_m_qsje_tv = (TextView) findViewById(R.id.m_m_qsje_tv);

		m_m_tb_ll = (LinearLayout) findViewById(R.id.m_m_tb_ll);

		center_rl=(RelativeLayout)findViewById(R.id.center_rl);

		// Hidden until InitTask finishes; onPostExecute() or setView() shows it again.
		center_rl.setVisibility(View.GONE);
		home_bld_list_lv = (ListView) findViewById(R.id.home_bld_list_lv);
		// A new adapter is bound on every rebuild, so m_syAdapter always refers to the one
		// attached to the current list view.
		m_syAdapter = new M_SYAdapter(this, R.layout.m_sy_item, list_bld);
		home_bld_list_lv.setAdapter(m_syAdapter);

		Resources resource = getBaseContext().getResources();
		ColorStateList home_csl = resource
				.getColorStateList(R.color.top_color);
		ColorStateList csl = resource
				.getColorStateList(R.color.main_bottom_tab_text_color);
		home_tv = (TextView) findViewById(R.id.home_tv);
		tj_tv = (TextView) findViewById(R.id.tj_tv);
		wd_tv = (TextView) findViewById(R.id.wd_tv);
		home_iv = (ImageView) findViewById(R.id.home_iv);
		tj_iv = (ImageView) findViewById(R.id.tj_iv);
		wd_iv = (ImageView) findViewById(R.id.wd_iv);
		home_tv.setTextColor(home_csl);
		home_iv.setImageResource(R.drawable.home_sel);
		tj_tv.setTextColor(csl);
		tj_iv.setImageResource(R.drawable.tj);
		wd_tv.setTextColor(csl);
		wd_iv.setImageResource(R.drawable.wd);
		tj_rl = (RelativeLayout) findViewById(R.id.tj_rl);
		wd_rl = (RelativeLayout) findViewById(R.id.wd_rl);
		gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);

		gwc_all_price_tv=(TextView)findViewById(R.id.gwc_all_price_tv);
		gwc_low_price_tv=(TextView)findViewById(R.id.gwc_low_price_tv);


		if (!is_registered) {
			is_registered = true;
			registerReceiver(home_AdReceiver,
					new IntentFilter(Home_AdReceiver.ACTION));
		}

	}

	/**
	 * Listeners for the offline layout. Its tabs use startActivity() without a result, unlike
	 * InitListener().
	 */
	private  void no_WifiInitListener(){
		no_net_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				IMEI = MfujinApplication.getInstance().getIMEI();
				ICCID = MfujinApplication.getInstance().getICCID();
				Message msg=Message.obtain();
				// Connectivity is checked on each tap: 5 rebuilds the home page, and 4 only shows
				// a toast.
				if (MTool.netWorkCheck(M_SY.this)) {
					msg.what=5;
				}else {
					msg.what=4;
				}
				handler.sendMessage(msg);
			}
		});
		home_top_center_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_dz = new Intent(M_SY.this,
						M_V_DZXZ.class);
				startActivity(intent_dz);
			}
		});

		tj_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

					Intent intent_tj = new Intent(M_SY.this,
							M_TJSP.class);
				startActivity(intent_tj);
			}
		});
		wd_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_wd = new Intent(M_SY.this,
						M_MDXXActivity.class);
				startActivity(intent_wd);
			}
		});
		gwc_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_gwc = new Intent(M_SY.this,
						M_GWC.class);
				startActivity(intent_gwc);
			}
		});
	}
	/**
	 * Every screen is opened with request code 0, so onActivityResult() tells results apart by
	 * result code alone.
	 */
	private void InitListener() {

		home_top_center_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_dz = new Intent(M_SY.this,
						M_V_DZXZ.class);
				startActivityForResult(intent_dz,0);
			}
		});
		home_ad.setOnAdvertItemClickListener(new WidgetAdvert.OnAdvertItemClickListener<M_SYGG>() {

			@Override
			public void onAdvertItemClick(M_SYGG t) {
				// Kept in a field so the PortTask's doInBackground below can read the clicked ad's
				// id.
				m_ggsp = t;
				int xx=t.getShowType();
				// Ads with showType 1 open a web view; the others open their product.
				if(t.getShowType()==1){
					Intent intent_ad = new Intent(M_SY.this,
							M_SY_WEBVIEW.class);
					intent_ad.putExtra("url", t.getGGURL());
						startActivityForResult(intent_ad,0);
				}else{
					// The product screen opens only when the reply parses and its state is true;
					// any other reply does nothing.
					new PortTask(M_SY.this, true, false, new PortTask.HttpCallback() {
						@Override
						public void onComplate(String jsonStr, String state, String errDesc) {
							M_GGSPReturn ggspReturn = JSON.parseObject(jsonStr, M_GGSPReturn.class);
							if (ggspReturn != null && ggspReturn.getState()) {
								Intent intent_sp = new Intent(M_SY.this, M_GGSPActivity.class);
								intent_sp.putExtra("m_ggsp", ggspReturn.getJsonObj());
								intent_sp.putExtra("list_gwc", (Serializable) list_gwc);
								intent_sp.putExtra("lb", lb);
								startActivityForResult(intent_sp, 0);
							}
						}
					}) {
						@Override
						protected String doInBackground(Object... arg0) {
							return M_HELPER.getInstance(M_SY.this).GetData(12, new String[] { m_ggsp.getId() + "" });
						}
					}.execute();
				}

			}
		});
		home_m_info_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_m = new Intent(M_SY.this, M_D.class);
				// This needs m_mReturn, which is filled by initData(). Before the first load it is
				// null, and the tap does nothing.
				if(m_mReturn==null){
					return;
				}
				intent_m.putExtra("M_LB", m_mReturn.getJsonObj());
				intent_m.putExtra("list_gwc",(Serializable) list_gwc);
				intent_m.putExtra("lb",lb);
				startActivityForResult(intent_m,0);
			}
		});
		tj_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// MfujinApplication.local is set by initData(): true once any listed store is not
				// 打烊.
				if(MfujinApplication.local){
					Intent intent_tj = new Intent(M_SY.this,
							M_TJSP.class);
					intent_tj.putExtra("list_gwc",(Serializable) list_gwc);
					intent_tj.putExtra("lb",lb);
					startActivityForResult(intent_tj,0);
				}else {
					Toast.makeText(M_SY.this, "附近没有便利店", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wd_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_wd = new Intent(M_SY.this,
						M_MDXXActivity.class);
				intent_wd.putExtra("list_gwc",(Serializable) list_gwc);
				intent_wd.putExtra("lb",lb);
				startActivityForResult(intent_wd,0);
			}
		});
		gwc_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// yes_ye is set by InitTask.onPostExecute(): true after a normal load, false after
				// "no_address".
				if(MfujinApplication.yes_ye){
					Intent intent_gwc = new Intent(M_SY.this,
							M_GWC.class);
					startActivityForResult(intent_gwc,0);
				}else {
					Toast.makeText(M_SY.this, "附近没有便利店", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The tapped position indexes m_bldReturn's list, which setView() copied into list_bld;
		// taps on a store marked 打烊 are ignored.
		home_bld_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
						if(!m_bldReturn.getJsonObj().get(position).getBldzt().equals("打烊")){
						Intent intent_bld = new Intent(M_SY.this, M_BLD.class);
						intent_bld.putExtra("M_LB",m_bldReturn.getJsonObj().get(position));
						intent_bld.putExtra("list_gwc",(Serializable)list_gwc);
						intent_bld.putExtra("lb",lb);
						startActivityForResult(intent_bld,0);
					}
			}
		});


	}


	/**
	 * Runs inside InitTask.doInBackground and makes blocking service calls in a fixed order. It
	 * returns "success", "no_address" when a location step finds nothing, or "" when one of
	 * several replies is null. UI changes from here go through the handler.
	 */
	@SuppressWarnings({  "unused" })
	private String initData() {
		String reslut;
		String result = "success";

		String[] value_config = new String[0];

		reslut = M_HELPER.getInstance(this).wcfExec("M_S_PZXX",
				"GetAll", value_config);

		m_configReturn = JSON.parseObject(reslut, M_CONFIGReturn.class);
		// A null reply (the service can't be reached) ends the load as a failure: "" is the
		// task's failure, and the screen stays as it was.
		if (m_configReturn == null) {
			return "";
		}
		// Every config entry is scanned; if several match the name, the last one's value is kept.
		for (int i = 0; i < m_configReturn.getJsonObj().size(); i++) {
			String ss = m_configReturn.getJsonObj().get(i).getName();
			if(ss.equals("买附近Android版本")){
				verson=m_configReturn.getJsonObj().get(i).getValue();
			}
		}
		// The version check runs on the first load only, until a GWC_BACK or DZ_BACK result sets
		// flag.
		if(flag!=1){
			getNewVersion();
		}

		if (m_configReturn.isState()) {
			MfujinApplication.getInstance().setConfig(m_configReturn);
			// When the value at position 11 of the config list is not empty, it is loaded as an
			// image and cached as a string for the welcome view; an empty value clears the cache.
			if(!m_configReturn.getJsonObj().get(11).getValue().equals("")){
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(m_configReturn.getJsonObj().get(11).getValue(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						MfujinApplication.getInstance().getConstants().setWelcome_Bit(MTool.bitmaptoString(loadedImage,0));
					}
				});
			}else {
				MfujinApplication.getInstance().getConstants().setWelcome_Bit("");
			}
		}




		// Turns lon/lat into an address string; an empty address skips all store queries and gives
		// "no_address".
		reslut = M_HELPER.getInstance(this).getADD(lon, lat);
		System.out.println(reslut+"sss"+lon+lat);
		m_locationReturn = JSON.parseObject(reslut,
				M_LOCATIONReturn.class);
		if (m_locationReturn == null) {
			return "";
		}
		if (!m_locationReturn.getJsonObj().equals("")) {
			String[] value_gps = new String[2];
			value_gps[0] = lon;
			value_gps[1] = lat;
			// The staging lists are cleared before each refill so that a reload doesn't append to
			// the previous results.
			list_ad_temp.clear();
			home_bld_list_lv.clearTextFilter();
			String reslut_ad = M_HELPER.getInstance(this).GetData(4,
					value_gps);
			System.out.println(reslut_ad);
			if (reslut_ad != null) {
				m_syReturn = JSON.parseObject(reslut_ad,
						M_SYReturn.class);
				// A failed ad query marks "no_address", but loading continues so the shop and
				// store queries still run.
				if (m_syReturn.isState()) {
					list_ad_temp.addAll(m_syReturn.getJsonObj());
				} else {
					result = "no_address";
				}
			}
			String reslut_m = M_HELPER.getInstance(this).GetData(3,
					value_gps);
			if (reslut_m != null) {
				System.out.println("1111111"+reslut_m);
				m_mReturn = JSON.parseObject(reslut_m,
						M_SYMReturn.class);
				// When the first shop query fails, a second query is tried with the same
				// coordinates; if that also fails, dz takes the address text and the result is
				// "no_address".
				if (!m_mReturn.isState()) {
					is_two=true;
					String reslut_m_2 = M_HELPER.getInstance(this).GetData(16,
							value_gps);
					if (reslut_m_2 != null) {

						m_mReturn = JSON.parseObject(reslut_m_2,
								M_SYMReturn.class);

						if (!m_mReturn.isState()) {
							dz = m_locationReturn.getJsonObj();
							result = "no_address";
						}
						System.out.println("222222222"+reslut_m);
					}
				}
			}
			// MD_id is stored only while it is still empty, so the first shop found keeps it
			// across later loads.
			if(MfujinApplication.getInstance().getConstants().getMD_id().equals("")){
				if(m_mReturn!=null){
					if(m_mReturn.isState()){
						MfujinApplication.getInstance().getConstants().setMD_id(m_mReturn.getJsonObj().getId());
					}
				}
			}

			list_bld_temp.clear();
			// Reset so a null reply leaves no stale store list behind for setView() or the item
			// click handler.
			m_bldReturn=null;
			String reslut_bld = M_HELPER.getInstance(this).GetData(5,
					value_gps);
			if (reslut_bld != null) {
				m_bldReturn = JSON.parseObject(reslut_bld,
						M_SYBLDReturn.class);
				System.out.println("111111111111111111111"+reslut_bld);
				Message msg=Message.obtain();
				// The loop stops at the first store not marked 打烊 and sends 7 (local true). If
				// every store is marked 打烊, the last pass leaves 6 (local false). Example:
				// statuses [打烊, open] set 6 first, then 7 and stop. An empty list sends what 0,
				// which the handler ignores.
				for(int j=0;j<m_bldReturn.getJsonObj().size();j++){
					if(!m_bldReturn.getJsonObj().get(j).getBldzt().equals("打烊")){
						dy_flag=true;
						msg.what=7;
						MfujinApplication.local=true;
						break;
					}else{
						dy_flag=false;
						MfujinApplication.local=false;
						msg.what=6;
					}
				}
				handler.sendMessage(msg);

				list_bld_temp.addAll(m_bldReturn.getJsonObj());
				// An empty store list triggers a second query; a null or failed reply there gives
				// "no_address" with dz set to the address.
				if(list_bld_temp.size()==0){
					is_two = true;
					String reslut_bld_2 = M_HELPER.getInstance(this).GetData(17, value_gps);


					m_bldReturn = JSON.parseObject(reslut_bld_2,
							M_SYBLDReturn.class);
					if (m_bldReturn != null && m_bldReturn.isState()) {
						list_bld_temp.addAll(m_bldReturn.getJsonObj());
					} else {
						dz=m_locationReturn.getJsonObj();
						result = "no_address";
					}


					System.out.println("22222222222222"+reslut_bld);
				}
			}
		} else {
			result = "no_address";
		}
//		初始化分类
		String[] value = new String[0];
		// When HasUtils.isUpdate() returns false, the index is fetched, saved through InsertUtils,
		// and the index DAO is rebuilt by deleting all rows and inserting one item per key.
		if (!HasUtils.isUpdate(M_SY.this, "M_S_BLD", "GetIndexHashCode",
				"GetIndex", value)) {
			String reslut_index = M_HELPER.getInstance(M_SY.this).wcfExec("M_S_BLD",
					"GetIndex", value);
			if (reslut_index == null) {
				return "";
			}
			InsertUtils.arrayUtil(value, "M_S_BLD", "GetIndex", reslut_index,
					HasUtils.has);
			MfujinApplication.getInstance().getIndexDao()
					.deletes();
			keyReturn = JSON.parseObject(reslut_index, KeyReturn.class);
			for (String key : keyReturn.getJsonObj()) {
				IndexItem item = new IndexItem();
				item.setName(key);
				MfujinApplication.getInstance().getIndexDao().insert(item);
			}
		}
//		商品类目结束
		//验证是否登陆
		String[] value_check = new String[2];
		value_check[0]="ICCID="+ICCID;
		value_check[1]="IMEI="+ IMEI;
		reslut = M_HELPER.getInstance(M_SY.this).wcfExec("M_S_ZHGL",
				"CheckUser", value_check);

		System.out.println(reslut);
		M_INFORMATION information=JSON.parseObject(reslut, M_INFORMATION.class);
		if (information == null) {
			return "";
		}
		// When jsonObj is false, the cart comes from the local cart cache for this IMEI/ICCID and
		// the store is looked up by the saved BLD_id. Otherwise, the user's info is fetched and
		// the cart is loaded by phone number.
		if(information.State){
			if(!information.jsonObj){
				System.out.println("未登录");
				MfujinApplication.getInstance().getConstants().setIsLogin(true);
				//查询个购物车的缓存
				list_gwc.addAll(MfujinApplication.getInstance().getGwcDao()
						.getJson(IMEI,ICCID));
				if(list_gwc.size()>0){
					String[] value_bld=new String[1];
					value_bld[0]="id="+MfujinApplication.getInstance().getConstants().getBLD_id();

					reslut=M_HELPER.getInstance(M_SY.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);

					lb=JSON.parseObject(reslut, M_LBReturn.class);

				}
			}else{
				MfujinApplication.getInstance().getConstants().setIsLogin(false);
				//登录了查询购物车
				System.out.println("未登录");
				String[] value_userinfo = new String[1];

				value_userinfo[0]="IMEI="+MfujinApplication.getInstance().getIMEI();

				reslut = M_HELPER.getInstance(M_SY.this).wcfExec("M_S_ZHGL",
						"GetUserInfo", value_userinfo);
				System.out.println(reslut);
				M_YHXXReturn userinfo = JSON.parseObject(reslut, M_YHXXReturn.class);
				if (userinfo == null) {
					return "";
				}
				MfujinApplication.getInstance().getConstants().setPhone_num(userinfo.getJsonObj().getPhone_num());
				MfujinApplication.getInstance().getConstants().setRegister_date(userinfo.getJsonObj().getRegister_time());


				String[] value_gwc = new String[1];
				value_gwc[0] = "sjh=" + userinfo.getJsonObj().getPhone_num();
				//请求购物车的
				if (HasUtils.isUpdate(M_SY.this, "M_S_GWC", "GetGWXHashCode",
						"GetGWX", value_gwc)) {
					String type_num = JSON.toJSONString(value_gwc);
					reslut = MfujinApplication.getInstance().getHHDao()
							.getJson("M_S_GWCGetGWX", type_num).getJson_string();
				} else {
					reslut = M_HELPER.getInstance(M_SY.this).wcfExec("M_S_GWC",
							"GetGWX", value_gwc);
					System.out.println(reslut);
					if (reslut == null) {
						return "";
					}
					InsertUtils.arrayUtil(value_gwc, "M_S_GWC", "GetGWX", reslut,
							HasUtils.has);

				}
				mm = JSON.parseObject(reslut, M_GWCReturn.class);
				if (mm.State) {
					list_gwc.addAll(mm.jsonObj.getGwcsp());
				}
				if(list_gwc.size()>0){
					String[] value_bld=new String[1];
					// The cart's store is looked up by the shop_id in the cart reply, and that
					// store's details become lb.
					value_bld[0]="id="+mm.jsonObj.getShop_id();

					reslut=M_HELPER.getInstance(M_SY.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);
					System.out.println("asgkhasgkhaskjlghaskghasjkgh"+reslut);
					lb=JSON.parseObject(reslut, M_LBReturn.class);

				}
			}
		}

		// "no_address" set earlier is kept even when the later steps succeed.
		return result;

	}

	private M_SYAdapter m_syAdapter;

	/**
	 * Created on the UI thread, so every message runs there. 1 is the welcome step, 2 the update
	 * prompt, 4 the network toast, 5 the rebuild, 6 a closed shop banner and 7 an open one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WELCOME_BACK) {
				if(!MfujinApplication.getInstance().getConstants().getFirst()){
					final Intent intent = new Intent(M_SY.this, FirstWelcome.class);
					startActivityForResult(intent,0);
				}else {
					welcome_iv.setVisibility(View.GONE);
					center_rl.setVisibility(View.VISIBLE);
				}
				// The tabs disabled by no_WifiInitView() are re-enabled here whichever branch ran
				// above.
				tj_rl.setClickable(true);
				wd_rl.setClickable(true);
				gwc_rl.setClickable(true);
			}else if (msg.what==2){
				//提示是否更新
				mUpdateManger.checkUpdateInfo();
			}else if (msg.what==4){
//				重新连接
				Toast.makeText(M_SY.this, "请检查网络",Toast.LENGTH_SHORT).show();
			}else if (msg.what==5){
//				重新进入
				setContentView(R.layout.m_sy);
				// The location fix arrives through InitDataListener, which starts InitTask against
				// the views bound by InitView() below.
				getLocation();
				M_SY.this.InitView();
				InitListener();
			}else if (msg.what==6){

				// Message 6: every listed store is closed, so the banner uses the closed image and
				// stops taking taps.
				home_m_info_rl.setBackgroundResource(R.drawable.dymfujin);
				home_m_info_rl.setClickable(false);
                 /*商家打烊的状态
				*/
			}else if(msg.what==7){
				home_m_info_rl.setClickable(true);
				home_m_info_rl.setBackgroundResource(R.drawable.mfujin);
			}
		}
	};



	/**
	 * Runs on the UI thread from InitTask.onPostExecute() after a normal load. It copies the
	 * staging lists into the shown ones, draws the shop, totals the cart and then either shows the
	 * page or opens the first-run screen.
	 */
	private void setView() {
		// The top bar shows the resolved address, or the app name when it is empty.
		if (!m_locationReturn.getJsonObj().equals("")) {
			home_top_center_tv.setText(m_locationReturn.getJsonObj() +" ▼");
		}else {
			home_top_center_tv.setText(getString(R.string.app_name) +" ▼");
		}
		list_ad.clear();
		if (list_ad_temp.size() > 0) {
			list_ad.addAll(list_ad_temp);
			home_ad.show(list_ad);
		}else{
			home_ad.setVisibility(View.GONE);
		}
		if(m_mReturn!=null){
			if(m_mReturn.isState()){

				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(m_mReturn.getJsonObj().getSptp(), m_m_logo_iv);

				// Old badges are removed first so that a reload doesn't stack them; then one icon
				// view is inflated per zgj entry.
				m_m_tb_ll.removeAllViews();
				for(int i=0;i<m_mReturn.getJsonObj().getZgj().size();i++) {
					ImageView iv_game = (ImageView) LayoutInflater.from(M_SY.this)
							.inflate(R.layout.icon, null);
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(m_mReturn.getJsonObj().getZgj().get(i).getImg_url(), iv_game);
					m_m_tb_ll.addView(iv_game);
				}
			}else{
				home_m_info_rl.setVisibility(View.GONE);
			}
		}
			list_bld.clear();
			// list_bld is refilled from m_bldReturn, which holds the fallback reply when the first
			// store query came back empty.
			if (list_bld_temp.size() > 0) {
				list_bld.addAll(m_bldReturn.getJsonObj());
			}
			m_syAdapter.notifyDataSetChanged();

		price = 0;
		if(list_gwc.size()>0){

			//计算价格
			for (int i = 0; i < list_gwc.size(); i++) {
				double available_price;
				// A zkj of "" or "0" means the line uses lsj.
				if(list_gwc.get(i).getZkj().equals("")||list_gwc.get(i).getZkj().equals("0")){
					available_price=Double.parseDouble(list_gwc.get(i).getLsj());
				}else{
					available_price=Double.parseDouble( list_gwc.get(i).getZkj());
					// A discount price that parses to zero (e.g. "0.00") means no discount, so lsj
					// is used.
					if(Double.parseDouble(list_gwc.get(i).getZkj())==0){
						available_price=   Double.parseDouble(list_gwc.get(i).getLsj());
					}
				}

				int ccount = list_gwc.get(i).getCount();
				// price is reset before the loop, so each setView() shows the cart once.
				// Example: lsj "15" with count 2, plus zkj "12.5" with count 1, gives 42.5.
				price = price + available_price * ccount;
			}
			// BigDecimal is built from the double's string form, so rounding acts on the printed
			// digits. Example: 42.55 becomes "42.55", which rounds HALF_UP to 42.6, where new
			// BigDecimal(42.55) would give 42.5.
			BigDecimal de = new BigDecimal(String.valueOf(price));
			BigDecimal b3 = de.setScale(1,RoundingMode.HALF_UP);
			// The total text is written only when the cart has lines; an empty cart leaves the
			// previous text.
			gwc_all_price_tv.setText(""+b3);

		}
		if(lb!=null&&lb.getState()){
			// Example: qsje "20" with price 12.5 gives 7.5, which is shown; with price 25, cj is
			// -5 and "0" is shown.
			cj=Double.parseDouble(lb.getJsonObj().getQsje())-price;
			BigDecimal de = new BigDecimal(String.valueOf(cj));
			BigDecimal b3 = de.setScale(1,RoundingMode.HALF_UP);
			if(cj>0){
				gwc_low_price_tv.setText(""+b3);
			}else{
				gwc_low_price_tv.setText("0");
			}
		}
		// getFirst() false sends the user to the first-run screen, whose WELCOME_BACK result
		// reveals the page in onActivityResult().
		if(!MfujinApplication.getInstance().getConstants().getFirst()){
			final Intent intent = new Intent(this, FirstWelcome.class);
			startActivityForResult(intent,0);
		}else {
			center_rl.setVisibility(View.VISIBLE);
			welcome_iv.setVisibility(View.GONE);
		}
	}



	/**
	 * Dispatches on resultCode, since every request here uses code 0. data is read in the GWC_BACK
	 * and DZ_BACK branches.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(resultCode){
			case WELCOME_BACK :
				welcome_iv.setVisibility(View.GONE);
				center_rl.setVisibility(View.VISIBLE);
				break;
			case GWC_BACK:
				flag=1;
				list_gwc.clear();
				// These locals shadow the price and cj fields, so only the two text views change
				// here; the fields keep their last values.
				double price = data.getDoubleExtra("price", 0);
				double cj= data.getDoubleExtra("cj",0);
				// list_gwc is replaced by the list from the extra, so the cleared list above is
				// dropped for this one.
				list_gwc = (List<M_DDMX>) data.getSerializableExtra("list_gwc");
				lb=(M_LBReturn) data.getSerializableExtra("lb");
				gwc_all_price_tv.setText(price+"");
				if(cj<0){
					gwc_low_price_tv.setText("0");
				}else {
					gwc_low_price_tv.setText(cj + "");
				}
				break;
			// The address picker returns new coordinates and address text; the home data is
			// reloaded for them with the dialog shown, and flag stops the version check.
			case DZ_BACK:
				list_gwc.clear();
				lon=data.getStringExtra("lon");
				lat=data.getStringExtra("lat");
			flag=1;
				data.getStringExtra("address");
				dz=data.getStringExtra("dz");
				new InitTask(M_SY.this, true, false, null).execute();
				break;
			// RESULT_CANCELED (0) resets both cart totals to "0".
			case RESULT_CANCELED:
				gwc_low_price_tv.setText("0");
				gwc_all_price_tv.setText("0");
				break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}










	/**
	 * A new client is created on each getLocation() call and kept here so InitDataListener can
	 * stop it.
	 */
	private LocationClient mLocationClient;
	UpdateManager mUpdateManger=new UpdateManager(this);
	private void getLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new InitDataListener());
		LocationClientOption option = new LocationClientOption();
		// The client requests a fix every 5000 ms, in Baidu bd09ll coordinates with GPS enabled
		// and no address lookup. InitDataListener stops it at the first non-null fix, so each
		// getLocation() call leads to one load.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setOpenGps(true);
		option.setIsNeedAddress(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private class InitDataListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLocationClient.stop();
				lon = String.valueOf(location.getLongitude());
				lat = String.valueOf(location.getLatitude());
				// The loading dialog is shown only after a reconnect (type 1); the first load runs
				// without it.
				new InitTask(M_SY.this, type == 0 ? false : true, false, null)
						.execute();
			}
		}
	}

	/**
	 * Ties initData() to the screen: doInBackground runs the whole load, and onPostExecute()
	 * applies the result.
	 */
	private class InitTask extends PortTask {
		public InitTask(Context context, boolean isShowDialog, boolean cancelable,
						PortTask.HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = initData();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "" means a request failed (the service can't be reached): the screen's network
			// message is shown and the screen stays as it was.
			// "no_address" means no address or no store was found. The cart tab is blocked through
			// yes_ye, and the no-shop image is shown.
			if (result.equals("")) {
				handler.sendEmptyMessage(4);
			} else if (result.equals("no_address")) {
				// When first-run hasn't been done yet, the first-run screen opens; otherwise the
				// welcome image is hidden and the no-location text is set. The next lines then
				// replace that text with dz or the no-location string.
				if(!MfujinApplication.getInstance().getConstants().getFirst()){
					final Intent intent = new Intent(M_SY.this, FirstWelcome.class);
					startActivityForResult(intent,0);
				}else {
					welcome_iv.setVisibility(View.GONE);
					home_top_center_tv.setText(getString(R.string.no_location));
				}
				if(dz.equals("")){
					home_top_center_tv.setText(getString(R.string.no_location) +" ▼");
				}else {
					home_top_center_tv.setText(dz +" ▼");
				}
				MfujinApplication.yes_ye=false;
				// The store list is emptied here, on the UI thread that shows it.
				list_bld.clear();
				m_syAdapter.notifyDataSetChanged();

				noshoppic=(ImageView)findViewById(R.id.noshoppic);
				noshoppic.setVisibility(View.VISIBLE);
				noshoppic.setImageResource(R.drawable.noshop);

				center_rl.setVisibility(View.VISIBLE);
				home_m_info_rl.setVisibility(View.GONE);
				View v1=findViewById(R.id.m_bottom_line);
				v1.setVisibility(View.GONE);

					Toast.makeText(M_SY.this, getString(R.string.m_sy_two_text), Toast.LENGTH_SHORT)
							.show();



			} else {
				// A normal load unblocks the cart tab, shows the shop banner and divider, hides
				// the no-shop image and hands off to setView().
				MfujinApplication.yes_ye=true;
				home_m_info_rl.setVisibility(View.VISIBLE);
				View v1=findViewById(R.id.m_bottom_line);
				v1.setVisibility(View.VISIBLE);

				center_rl.setVisibility(View.VISIBLE);
				center_rl.setBackgroundColor(getResources().getColor(R.color.white));
				findViewById(R.id.noshoppic).setVisibility(View.GONE);
				M_SY.this.setView();
			}

		}
	}

	/**
	 * Back must be pressed twice within 3 seconds to finish. Example: a press at 0 s shows the
	 * toast, a press at 2 s finishes, and a press at 4 s would show the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), getString(R.string.m_sy_logout_text),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Starting at 0 means the first back press is always more than 3000 ms after it, so it shows
	 * the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onPause() {
		// The banner scrolls only when ads were shown, so it is stopped only then.
		if (list_ad.size() > 0) {
			home_ad.closeScroll();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (list_ad.size() > 0) {
			home_ad.closeScroll();
		}
		// Pairs with the one registration guarded by is_registered, made from onCreate through one
		// of the layout builders.
		unregisterReceiver(home_AdReceiver);
		super.onDestroy();
	}

	/**
	 * Listens for the app's "Home_AdReceiver" broadcast. With no network, it switches to the
	 * offline layout (type 0, no delay). When the network is back after being offline, it rebuilds
	 * the home page, clears the cart and totals, sets type 1 and restarts location. When online
	 * with ads shown, it resumes the banner scroll.
	 */
	public class Home_AdReceiver extends BroadcastReceiver {
		public static final String ACTION = "Home_AdReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!MTool.netWorkCheck(M_SY.this)) {
				is_nonetwork = true;
				setContentView(R.layout.no_wifi_sy);
				no_WifiInitView(0);
				no_WifiInitListener();

			} else {
				if (is_nonetwork) {
					is_nonetwork = false;
					setContentView(R.layout.m_sy);
					IMEI = MfujinApplication.getInstance().getIMEI();
					ICCID = MfujinApplication.getInstance().getICCID();
					InitView();
					InitListener();
					welcome_iv=(ImageView)findViewById(R.id.welcome_iv);
					welcome_iv.setVisibility(View.GONE);
					center_rl=(RelativeLayout)findViewById(R.id.center_rl);
					center_rl.setVisibility(View.VISIBLE);
					// Set before getLocation() so that the InitTask started by the next fix shows
					// its dialog.
					type = 1;
					list_gwc.clear();
					price=0;
					cj=0;
					getLocation();

				}
				if (list_ad.size() > 0) {
					System.out.println("ssssssssssssssssssssssssssssssssssssssssssssss");
					home_ad.playScorll();
				}



			}
		}
	}
}
