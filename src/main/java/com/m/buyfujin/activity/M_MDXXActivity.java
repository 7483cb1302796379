/*
 * Shows the account screen. It checks with the server whether this device is logged in, loads the
 * user's phone number and points, and shows the cart total and how far it falls short of the
 * store's minimum order. When the network check passes, onCreate calls initView and then
 * initListen, and InitTask runs initData and then setView. Without a network, a retry button posts
 * to hand, which repeats that same sequence. Logging in runs getYZM, which requests an SMS code
 * and starts an SMS observer, then getYZ, which registers the user and chains into getUserInfo.
 * Leaving through back, home or the recommend tab returns the cart list, store info, total and
 * shortfall as result GWC_BACK.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.adapter.XxAadapter;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_YHXXReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.utils.MfConstants;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener itself, so one onClick switch handles the back, tab, code, verify and
 * logout views that initListen registers. The list rows use a separate item listener.
 */
public class M_MDXXActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	/**
	 * Cart lines, replaced in onCreate by the intent extra, which may be null. The total
	 * calculation and the store reload check for null before using it.
	 */
	private List<M_DDMX> list_gwc = new ArrayList<M_DDMX>();
	/**
	 * Store info from the intent. initData replaces it with a server copy when the cart has items,
	 * and setView reads its minimum order amount (getQsje) to work out the shortfall.
	 */
	private M_LBReturn lb;
	private EditText yzmEdit, yzEdit;
	private TextView idView, jfView;
	private TextView zxTv;
	/**
	 * Starts false. initData, YZTask and the logout view change it. List rows 0 to 3 open their
	 * screens only while it is false.
	 */
	private boolean is_check = false;
	/**
	 * Read from the application in onCreate and again on a network retry. They are sent with the
	 * login check and with registration.
	 */
	private String ICCID, IMEI;
	private TextView gwc_all_price_tv, gwc_low_price_tv;
	/**
	 * At most one is registered at a time: getYZM unregisters the previous observer before adding
	 * a new one, and onDestroy removes the last one.
	 */
	private SmsContent content;
	private Activity activity = this;
	private RelativeLayout Login_layout, noLogin_layout;
	private ListView lv;
	private RelativeLayout top_rl;
	private ImageButton backBtn;

	private TextView titleView;
	private Timer timer;
	/**
	 * price is built up from 0 in setView, and cj is derived from it. The back and tab handlers
	 * read the shown text views, not these fields.
	 */
	private double price, cj;
	/**
	 * Never reassigned in this class, so the profile screen always receives true as its is_wd
	 * extra.
	 */
	private boolean is_wd = true;

	private TextView home_tv, tj_tv, wd_tv;
	private ImageView home_iv, tj_iv, wd_iv;
	
	private RelativeLayout gwc_rl, home_rl, tj_rl;
	private TextView yzmTv, yzTv;
	
	/**
	 * Set by initData during the background load and read later by setView. The getUserInfo
	 * callback keeps its own local copy and leaves this field unchanged.
	 */
	private M_YHXXReturn userinfo;
	
	private ImageView zsIV;
	
	private Button no_net_btn;
	private XxAadapter adapter;

	/**
	 * Both are set in onCreate. is_live goes back to false in onDestroy, while instance keeps
	 * pointing at the last screen created.
	 */
	public static Activity instance;
	public static boolean is_live = false;
	
	/**
	 * Result code for every result this screen sets, and the only result code that
	 * onActivityResult acts on.
	 */
	public static final int GWC_BACK = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		is_live = true;
		instance = this;
		setContentView(R.layout.wdxx);
		list_gwc = (List<M_DDMX>) getIntent().getSerializableExtra("list_gwc");
		lb = (M_LBReturn) getIntent().getSerializableExtra("lb");
		ICCID = MfujinApplication.getInstance().getICCID();
		IMEI = MfujinApplication.getInstance().getIMEI();
		if (MTool.netWorkCheck(this)) {
			initView();
			initListen();
			new InitTask(this, true, false, null).execute();
		} else {
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiListener();
		}
	}
	/**
	 * Wires the no-network layout: it sizes the top bar to 50 dp through MTool.dip2px, sets the
	 * title, and hides the three bottom views.
	 */
	private void no_WifiInitView() {
		no_net_btn = (Button) findViewById(R.id.no_net_btn);
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(M_MDXXActivity.this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);
		titleView.setText(getString(R.string.wdxx_title));
		
		View bottom_rl = findViewById(R.id.bottom_rl);
		View bottom_mbld = findViewById(R.id.bottom_mbld);
		View bottombuy = findViewById(R.id.bottombuy);
		bottombuy.setVisibility(View.GONE);
		bottom_rl.setVisibility(View.GONE);
		bottom_mbld.setVisibility(View.GONE);
		Resources resource = getBaseContext().getResources();
		ColorStateList home_csl = resource.getColorStateList(R.color.top_color);
		ColorStateList csl = resource.getColorStateList(R.color.main_bottom_tab_text_color);
		gwc_all_price_tv = (TextView) findViewById(R.id.gwc_all_price_tv);
		gwc_low_price_tv = (TextView) findViewById(R.id.gwc_low_price_tv);
		
	}
	/**
	 * Looks up every view of the account layout. It must run before initListen and setView, which
	 * use the fields it fills. The bottom tabs are coloured so the account tab shows the selected
	 * colour and icon, while home and recommend show the normal ones.
	 */
	private void initView() {
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(M_MDXXActivity.this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, top_height);
		top_rl.setLayoutParams(params);
		noLogin_layout = (RelativeLayout) findViewById(R.id.linear02);
		Login_layout = (RelativeLayout) findViewById(R.id.linear05);
		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.linear_top_center_title_tv);

		titleView.setText(getString(R.string.wdxx_title));
		yzmTv = (TextView) findViewById(R.id.yzm);
		yzTv = (TextView) findViewById(R.id.yz);
		yzmEdit = (EditText) findViewById(R.id.yzmedit);
		yzEdit = (EditText) findViewById(R.id.yzedit);
		idView = (TextView) findViewById(R.id.idTv);
		jfView = (TextView) findViewById(R.id.jfTv);
		zxTv = (TextView) findViewById(R.id.yxBtn);
		
		zsIV = (ImageView) findViewById(R.id.zsIV);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		RelativeLayout.LayoutParams relativeParams_ad = (RelativeLayout.LayoutParams) zsIV
				.getLayoutParams();
		// The banner height is 30 percent of the screen width. On a 1080 px wide screen that is
		// 1080 * 30 / 100 = 324 px; multiplying first keeps the integer division from losing the
		// fraction.
		relativeParams_ad.height = width * 30 / 100;

		zsIV.setLayoutParams(relativeParams_ad);
		
		lv = (ListView) findViewById(R.id.list01);
		adapter = new XxAadapter(this);
		lv.setAdapter(adapter);

		Resources resource = getBaseContext().getResources();
		ColorStateList home_csl = resource.getColorStateList(R.color.top_color);
		ColorStateList csl = resource.getColorStateList(R.color.main_bottom_tab_text_color);

		// 底部按钮
		home_tv = (TextView) findViewById(R.id.home_tv);
		tj_tv = (TextView) findViewById(R.id.tj_tv);
		wd_tv = (TextView) findViewById(R.id.wd_tv);
		home_iv = (ImageView) findViewById(R.id.home_iv);
		tj_iv = (ImageView) findViewById(R.id.tj_iv);
		wd_iv = (ImageView) findViewById(R.id.wd_iv);
		home_tv.setTextColor(csl);
		home_iv.setImageResource(R.drawable.home);
		tj_tv.setTextColor(csl);
		tj_iv.setImageResource(R.drawable.tj);
		wd_tv.setTextColor(home_csl);
		wd_iv.setImageResource(R.drawable.wd_sel);
		gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);
		tj_rl = (RelativeLayout) findViewById(R.id.tj_rl);
		home_rl = (RelativeLayout) findViewById(R.id.home_rl);
		gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);
		gwc_all_price_tv = (TextView) findViewById(R.id.gwc_all_price_tv);
		gwc_low_price_tv = (TextView) findViewById(R.id.gwc_low_price_tv);
	}
	/**
	 * Listeners for the no-network layout only. The account layout's views are not inflated there,
	 * so initListen cannot be used.
	 */
	private void no_WifiListener() {
		no_net_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Re-reads the identifiers before the check, so the reload that follows uses
				// current values.
				IMEI = MfujinApplication.getInstance().getIMEI();
				ICCID = MfujinApplication.getInstance().getICCID();
				// The result goes through hand, which either shows the toast or rebuilds the
				// account screen.
				Message msg = Message.obtain();
				if (MTool.netWorkCheck(M_MDXXActivity.this)) {
					msg.what = 5;
				} else {
					msg.what = 4;
				}
				hand.sendMessage(msg);

			}
		});
		// Sets no result. When neither M_TJSP nor M_SPFIND is live it sends the home broadcast,
		// when M_TJSP is live it sends the recommend broadcast, and when only M_SPFIND is live it
		// sends none.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (M_TJSP.is_live == false && M_SPFIND.is_live == false) {
					sendBroadcast(new Intent("Home_AdReceiver"));
				} else {// 商品、标签报数、分类、推荐商品
					if (M_TJSP.is_live == true) { // 推荐
						sendBroadcast(new Intent("TJSP_AdReceiver"));
					}
				}
				finish();
			}
		});
	}

	// 网络检查结果：4 无网络，5 有网络则重新加载页面
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				Toast.makeText(M_MDXXActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5) {
				// Swaps back to the account layout, then repeats onCreate's success path in the
				// same order: views, listeners, load.
				setContentView(R.layout.wdxx);
				initView();
				initListen();
				new InitTask(M_MDXXActivity.this, true, false, null).execute();
			}
		}
	};

	/**
	 * Must run after initView, because every view it touches is filled there.
	 */
	private void initListen() {
		// 返回按钮
		
		backBtn.setOnClickListener(this);
		yzmTv.setOnClickListener(this);
		yzTv.setOnClickListener(this);
		zxTv.setOnClickListener(this);

		// 底部按钮监听器
		gwc_rl.setOnClickListener(this);
		home_rl.setOnClickListener(this);
		tj_rl.setOnClickListener(this);
		// 下面的ui显示数据listview点击事件(个人信息，消费分析，家庭账本，商品扫描，客服电话)
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows 0 to 3 start M_PROFILE, M_ANALYZE, M_FAMILYBOOK and M_ScanLife only when
				// is_check is false; otherwise they show the not-logged-in toast. Row 4 needs no
				// login.
				switch (position) {
				case 0:
					if (is_check == false) {
						Intent intent_shdz = new Intent();
						intent_shdz.setClass(M_MDXXActivity.this, M_PROFILE.class);
						intent_shdz.putExtra("is_wd", is_wd);
						startActivity(intent_shdz);
					} else {// 未登录
						Toast.makeText(M_MDXXActivity.this,
								getString(R.string.no_login_error_toast),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					if (is_check == false) {
						Intent intent_xffx = new Intent();
						intent_xffx.setClass(M_MDXXActivity.this, M_ANALYZE.class);
						startActivity(intent_xffx);
					} else {// 未登录
						Toast.makeText(M_MDXXActivity.this,
								getString(R.string.no_login_error_toast),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (is_check == false) {
						Intent intent_jtzb = new Intent();
						intent_jtzb
								.setClass(M_MDXXActivity.this, M_FAMILYBOOK.class);
						startActivity(intent_jtzb);
					} else {// 未登录
						Toast.makeText(M_MDXXActivity.this,
								getString(R.string.no_login_error_toast),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					if (is_check == false) {
						Intent intent_jtzb = new Intent();
						intent_jtzb.setClass(M_MDXXActivity.this, M_ScanLife.class);
						startActivity(intent_jtzb);
					} else {// 未登录
						Toast.makeText(M_MDXXActivity.this,
								getString(R.string.no_login_error_toast),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					// ACTION_DIAL only fills in the dialler and does not place the call, so no
					// call permission is needed.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:4001234567"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				default:
					break;
				}

			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Double.parseDouble needs the shown text to be a plain number, such as the 12.5 that
			// setView or onActivityResult writes there.
			double price = Double.parseDouble(gwc_all_price_tv.getText()
					.toString());
			double cj = Double.parseDouble(gwc_low_price_tv.getText()
					.toString());
			Intent intent_back = new Intent();
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			// list_gwc is declared as a List, so it is cast to Serializable for putExtra. The cast
			// holds for serializable list types such as ArrayList.
			intent_back.putExtra("list_gwc", (Serializable) list_gwc);
			intent_back.putExtra("lb", lb);
			// The result is set before finish, so the caller's onActivityResult receives GWC_BACK
			// with these extras.
			setResult(GWC_BACK, intent_back);

			if (M_TJSP.is_live == false && M_SPFIND.is_live == false) {
				sendBroadcast(new Intent("Home_AdReceiver"));
			} else {// 商品、标签报数、分类、推荐商品
				if (M_TJSP.is_live == true) { // 推荐
					sendBroadcast(new Intent("TJSP_AdReceiver"));
				}
			}
			finish();
			break;
		case R.id.gwc_rl:
			// Opens the cart only when MfujinApplication.yes_ye is true. A GWC_BACK result from
			// the cart is picked up by onActivityResult.
			if(MfujinApplication.yes_ye)
			{
				Intent intent_gwc = new Intent(this, M_GWC.class);
				startActivityForResult(intent_gwc, 0);
			}else
			{
				Toast.makeText(M_MDXXActivity.this, "附近没有便利店", Toast.LENGTH_SHORT).show();
			}
			break;
		// Closes every other live screen in the stack before returning the cart to home, so the
		// user lands on the home page. Each screen it closes hands home the same result.
		case R.id.home_rl:
			double price_home = Double.parseDouble(gwc_all_price_tv.getText()
					.toString());
			double cj_home = Double.parseDouble(gwc_low_price_tv.getText()
					.toString());
			Intent intent_home_back = new Intent();
			intent_home_back.putExtra("price", price_home);
			intent_home_back.putExtra("cj", cj_home);
			intent_home_back.putExtra("list_gwc", (Serializable) list_gwc);
			intent_home_back.putExtra("lb", lb);
			setResult(GWC_BACK, intent_home_back);
			if(M_TJSP.is_live == true)
			{
				M_TJSP.instance.setResult(GWC_BACK, intent_home_back);
				M_TJSP.instance.finish();
			}
			if(M_SPFIND.is_live == true)
			{
				// Inside M_SPFIND's branch, M_BLD and M_D are each closed first when live, and
				// M_SPFIND is closed last.
				if(M_BLD.is_live == true)
				{
					M_BLD.instance.setResult(GWC_BACK, intent_home_back);
					M_BLD.instance.finish();
				}
				if(M_D.is_live == true)
				{
					M_D.instance.setResult(GWC_BACK, intent_home_back);
					M_D.instance.finish();
				}
				M_SPFIND.instance.setResult(GWC_BACK, intent_home_back);
				M_SPFIND.instance.finish();
			}
			sendBroadcast(new Intent("Home_AdReceiver"));
			finish();
			break;
		case R.id.tj_rl:
			// Shows only a toast when MfujinApplication.local is false. If a recommend screen is
			// already live, this screen returns the cart to it and finishes instead of opening a
			// second one. Otherwise M_TJSP starts with the cart and store info under request code
			// 0.
			if(MfujinApplication.local)
			{
				if(M_TJSP.is_live == true)
				{
					double price_tj = Double.parseDouble(gwc_all_price_tv.getText()
							.toString());
					double cj_tj = Double.parseDouble(gwc_low_price_tv.getText()
							.toString());
					Intent intent_tj_back = new Intent();
					intent_tj_back.putExtra("price", price_tj);
					intent_tj_back.putExtra("cj", cj_tj);
					intent_tj_back.putExtra("list_gwc", (Serializable) list_gwc);
					intent_tj_back.putExtra("lb", lb);
					setResult(GWC_BACK, intent_tj_back);
					sendBroadcast(new Intent("TJSP_AdReceiver"));
					finish();
				}else
				{
					Intent intent_tj = new Intent(this, M_TJSP.class);
					intent_tj.putExtra("list_gwc", (Serializable) list_gwc);
					intent_tj.putExtra("lb", lb);
					startActivityForResult(intent_tj, 0);
				}
			}else
			{
				Toast.makeText(M_MDXXActivity.this, "附近没有便利店", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.yzm:// 获取验证码
			// The timer decrements before it posts, so the first label shows 60. At 0 the button
			// becomes clickable again, and the timer cancels itself on the next tick.
			time = 61;
			MTool.closeKeyboard(this, yzmEdit.getWindowToken());
			String mobile = yzmEdit.getText().toString();
			// Accepted when the text is exactly 11 characters long and MTool.isMobile accepts it.
			if (mobile.length() == 11 && MTool.isMobile(mobile)) {// 验证手机号码
				// StartTime comes before getYZM, so the countdown runs even if the request fails.
				// The button is disabled from the first tick, one second later.
				StartTime();
				getYZM();
			} else {
				Toast.makeText(M_MDXXActivity.this,
						getString(R.string.phone_error_toast),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.yz:// 验证
			MTool.closeKeyboard(this, yzEdit.getWindowToken());
			// An empty code field does nothing; any non-empty text is sent to regUser.
			if (yzEdit.getText().toString().length() != 0) {

				getYZ();

			}
			break;
		case R.id.yxBtn:
			// Shows the login form and marks the user as not logged in on this screen only; no
			// server call is made.
			Login_layout.setVisibility(View.GONE);
			noLogin_layout.setVisibility(View.VISIBLE);
			is_check = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Seconds left in the countdown. onClick writes it, and the Timer thread decrements it.
	 */
	private int time;

	/**
	 * Cancels any earlier timer so only one countdown runs, then ticks every second after a
	 * one-second delay. Each tick posts its value to handler instead of touching views, because a
	 * TimerTask runs on the Timer's own thread.
	 */
	private void StartTime() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println(time);
				// At 0 nothing is posted, because the previous tick already sent "0".
				if (time == 0) {
					timer.cancel();
				} else {
					time--;

					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("value", time + "");
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Turns each tick into the button label. A non-zero count shows the count plus a suffix and
	 * disables the button; "0" restores the text and re-enables it. Starting from 61, the ticks
	 * post 60 down to 1 and then 0, giving 60 countdown labels and one reset.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String time = msg.getData().getString("value");
			if (!time.equals("0")) {
				yzmTv.setText(time
						+ getString(R.string.sjh_getyzm_again_bottom_title));
				yzmTv.setClickable(false);
			} else {
				yzmTv.setText(getString(R.string.sjh_getyzm_again_bt_text));
				yzmTv.setClickable(true);
			}
		}
	};

	/**
	 * Fills the code field from the newest unread SMS whenever the SMS provider reports a change.
	 */
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中的未读短信
			cursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" }, "read=?",
					new String[] { "0" }, "_id desc");
			if (cursor != null && cursor.getCount() > 0) {

				ContentValues values = new ContentValues();
				values.put("read", "1");
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				// Only an empty field is filled, so a code the user has already typed is not
				// overwritten. getDynamicPassword yields "" when the body has no six-digit code.
				if (yzEdit.getText().toString().trim().equals("")) {
					yzEdit.setText("");
					yzEdit.setText(getDynamicPassword(smsBody));
				}
			}
			// Below API 14 the cursor is closed here. From 14 on it is left to the activity, which
			// manages cursors obtained through managedQuery.
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}
	}

	/**
	 * YZMTask sends the code request, and the callback handles the reply string.
	 */
	private void getYZM() {
		new YZMTask(this, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {

				YZM_RETURN yzm = JSON.parseObject(jsonStr, YZM_RETURN.class);
				// 可以动态监听新信息
				if (content != null) {
					activity.getContentResolver().unregisterContentObserver(content);
				}
				content = new SmsContent(new Handler());
				activity.getContentResolver().registerContentObserver(
						Uri.parse("content://sms/"), true, content);

				// A failed request or a false State from the server is shown as a toast, but the SMS
				// observer is still registered.
				if ("false".equals(State)) {
					Toast.makeText(M_MDXXActivity.this, ErrDes, Toast.LENGTH_SHORT).show();
				} else if (yzm.getState() == false) {
					Toast.makeText(M_MDXXActivity.this, yzm.ErrDes,
							Toast.LENGTH_SHORT).show();
				}
			}

		}).execute();
	}

	/**
	 * On success it saves the entered phone number, swaps to the logged-in layout, clears both
	 * fields and chains getUserInfo. The fields are cleared in the reply callback, after YZTask
	 * has already read them for the request.
	 */
	private void getYZ() {
		new YZTask(this, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {

				M_INFORMATION information = JSON.parseObject(jsonStr,
						M_INFORMATION.class);
				if ("false".equals(State)) {
					Toast.makeText(M_MDXXActivity.this, ErrDes, Toast.LENGTH_SHORT).show();
				} else if (information.State) {
					MfConstants constants = MfujinApplication.getInstance().getConstants();
					constants.setPhone_num(yzmEdit.getText().toString());
					Login_layout.setVisibility(View.VISIBLE);
					noLogin_layout.setVisibility(View.GONE);
					yzmEdit.setText("");
					yzEdit.setText("");
					getUserInfo();
				} else {
					Toast.makeText(M_MDXXActivity.this, information.ErrDes,
							Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	/**
	 * Repeats initData's user-info load after a login: it saves the phone number, points and
	 * registration date, then fills the two labels.
	 */
	private void getUserInfo() {
		new getUserTask(this, true, false, new PortTask.HttpCallback() {

			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {

				// A failed request returns before parsing, so neither label changes.
				if ("false".equals(State)) {
					Toast.makeText(M_MDXXActivity.this, ErrDes, Toast.LENGTH_SHORT).show();
					return;
				}
				M_YHXXReturn userinfo = JSON.parseObject(jsonStr,
						M_YHXXReturn.class);

				// 保存电话号码到全局变量；
				MfujinApplication.getInstance().getConstants()
						.setPhone_num(userinfo.getJsonObj().getPhone_num());
				// 保存积分到全局变量；
				MfujinApplication.getInstance().getConstants()
						.setJf(userinfo.getJsonObj().getJf());
				// 保存注册日期到全局变量;
				MfujinApplication
						.getInstance()
						.getConstants()
						.setRegister_date(userinfo.getJsonObj().getRegister_time());
				idView.setText(getString(R.string.wdxx_wdid_title)
						+ userinfo.getJsonObj().getPhone_num());
				jfView.setText(getString(R.string.wdxx_wdjf_title)
						+ userinfo.getJsonObj().getJf());
			}
		}).execute();
	}

	/**
	 * Returns the last run of exactly six digits in str, or "" when there is none. The lookarounds
	 * reject digits next to the run, so "1234567" gives no match. "code 123456, ref 654321" gives
	 * 654321, because each later find overwrites the earlier one.
	 */
	static public String getDynamicPassword(String str) {

		Pattern continuousNumberPattern = Pattern
				.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		while (m.find()) {
			System.out.print("接受短信验证码" + m.group());
			dynamicPassword = m.group();
		}
		return dynamicPassword;
	}

	/**
	 * Runs initData in doInBackground and calls setView from onPostExecute, so setView sees the
	 * fields initData has set. The empty return string carries nothing; results travel through
	 * fields.
	 */
	private class InitTask extends PortTask {

		public InitTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... arg0) {
			initData();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setView();
		}
	}

	/**
	 * Makes blocking server calls, so it is only called from InitTask.doInBackground. The store
	 * info in lb is reloaded from the server only when the cart has items and the user info did
	 * not go unanswered, replacing the value passed in the intent.
	 */
	private void initData() {
		// 判断是否登陆
		String[] value_check = new String[] { "ICCID=" + ICCID,
				"IMEI=" + IMEI };
		String result_check = M_HELPER.getInstance(context).wcfExec(
				"M_S_ZHGL", "CheckUser", value_check);
		M_INFORMATION information = JSON.parseObject(result_check,
				M_INFORMATION.class);
		if (information != null && information.State) {
			// is_check is inverted: true means the user is not logged in. A failed check (State
			// false, or no reply) or no reply to the user info shows the screen as not logged in,
			// since userinfo stays unset.
			is_check = !information.jsonObj;
			if (information.jsonObj) {// 已登录
				// 获取个人信息
				String[] value_userinfo = new String[] { "IMEI="
						+ MfujinApplication.getInstance().getIMEI() };
				String result_userinfo = M_HELPER.getInstance(context)
						.wcfExec("M_S_ZHGL", "GetUserInfo", value_userinfo);
				System.out.println(result_userinfo);
				userinfo = JSON.parseObject(
						result_userinfo, M_YHXXReturn.class);
				if (userinfo == null) {
					is_check = true;
					return;
				}
				// 保存电话号码到全局变量；
				MfujinApplication.getInstance().getConstants()
						.setPhone_num(userinfo.getJsonObj().getPhone_num());
				// 保存积分到全局变量；
				MfujinApplication.getInstance().getConstants()
						.setJf(userinfo.getJsonObj().getJf());
				// 保存注册日期到全局变量;
				MfujinApplication
						.getInstance()
						.getConstants()
						.setRegister_date(userinfo.getJsonObj().getRegister_time());
			}
		} else {
			is_check = true;
		}
		if(list_gwc != null && list_gwc.size() > 0)
		{
						// The store id comes from the global constants (getBLD_id), not from the
						// lb passed in the intent.
						String[] value_bld = new String[] { "id=" + MfujinApplication
								.getInstance().getConstants()
								.getBLD_id()};
						String result_bld = M_HELPER.getInstance(context)
								.wcfExec("M_S_BLD", "GetBLDXX", value_bld);
						lb = JSON.parseObject(result_bld, M_LBReturn.class);
		}
		

	}

	/**
	 * When initData leaves is_check false it has also set userinfo to a non-null value, so the
	 * logged-in branch can read it.
	 */
	private void setView() {
		if (is_check) {// 未登录
			Login_layout.setVisibility(View.GONE);
			noLogin_layout.setVisibility(View.VISIBLE);

		} else {// 已登录
			MfujinApplication.getInstance().getConstants().setIsLogin(false);
			Login_layout.setVisibility(View.VISIBLE);
			noLogin_layout.setVisibility(View.GONE);
			idView.setText(getString(R.string.wdxx_wdid_title)
					+ userinfo.getJsonObj().getPhone_num());
			jfView.setText(getString(R.string.wdxx_wdjf_title)
					+ userinfo.getJsonObj().getJf());
		}
		if(list_gwc != null && list_gwc.size() > 0)
		{
			//计算总价
						for (int i = 0; i < list_gwc.size(); i++) {
							double zkj = 0;
							if (list_gwc.get(i).getZkj().equals("")) {// 没有折扣价就取零售价
								zkj = Double.parseDouble(list_gwc.get(i).getLsj());
							} else {
								zkj = Double.parseDouble(list_gwc.get(i).getZkj());
								if (list_gwc.get(i).getZkj().equals("0")) {
									zkj = Double.parseDouble(list_gwc.get(i)
											.getLsj());
								}
							}
							int count = list_gwc.get(i).getCount();
							price = price + (count * zkj);
						}

						// String.valueOf gives BigDecimal the double's short decimal form instead
						// of its exact binary value. Rounding half up to one place then turns
						// 11.25 into 11.3.
						BigDecimal decimal = new BigDecimal(String.valueOf(price));
						BigDecimal rightResult = decimal.setScale(1,
								BigDecimal.ROUND_HALF_UP); // 保留1位小数
						gwc_all_price_tv.setText("" + rightResult);
		}
		
		// 计算差价
		if (lb != null) {
			// The shortfall is the minimum order minus the unrounded total, written unrounded and
			// shown as 0 once the total reaches the minimum; minimum 20 and total 12.5 give 7.5.
			// When lb is null or its state is false, the text view is left unchanged.
			if (lb.getState()) {
				// 起送金额
				cj = Double.parseDouble(lb.getJsonObj().getQsje()) - price;
				if (cj > 0) {
					gwc_low_price_tv.setText(cj + "");
				} else {
					gwc_low_price_tv.setText("0");
				}
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only GWC_BACK is handled. The returned cart, store info, total and shortfall replace
		// this screen's, with a negative shortfall shown as 0. The price and cj fields keep their
		// old values.
		switch (resultCode) {
		case GWC_BACK:
			double price = data.getDoubleExtra("price", 0);
			double cj = data.getDoubleExtra("cj", 0);
			if (list_gwc != null) {
				// Clearing empties the old list object itself before the reference is replaced, so
				// any other holder of that list sees it empty.
				list_gwc.clear();
			}
			list_gwc = (List<M_DDMX>) data
					.getSerializableExtra("list_gwc");
			lb = (M_LBReturn) data.getSerializableExtra("lb");
			gwc_all_price_tv.setText(price + "");
			if (cj < 0) {
				gwc_low_price_tv.setText("0");
			} else {
				gwc_low_price_tv.setText(cj + "");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Clears is_live and stops the SMS observer and the countdown, so neither keeps running after
	 * the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_live = false;
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
		if (timer != null) {
			timer.cancel();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean dealt = false;
		// Back on key down does the same as the back view in onClick. It sets the GWC_BACK result,
		// sends the broadcast chosen by which screens are live, and finishes. Returning true stops
		// the default handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			double price = Double.parseDouble(gwc_all_price_tv.getText()
					.toString());
			double cj = Double.parseDouble(gwc_low_price_tv.getText()
					.toString());
			Intent intent_back = new Intent();
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			intent_back.putExtra("list_gwc", (Serializable) list_gwc);
			intent_back.putExtra("lb", lb);
			setResult(GWC_BACK, intent_back);

			if (M_TJSP.is_live == false && M_SPFIND.is_live == false) {
				sendBroadcast(new Intent("Home_AdReceiver"));
			} else {// 商品、标签报数、分类、推荐商品
				if (M_TJSP.is_live == true) { // 推荐
					sendBroadcast(new Intent("TJSP_AdReceiver"));
				}
			}
			finish();
			dealt = true;
		} else {
			dealt = super.onKeyDown(keyCode, event);
		}
		return dealt;
	}
	/**
	 * Reads the phone field in doInBackground and sends it to SendCheckCode. The raw reply string
	 * goes to the callback given in getYZM.
	 */
	private class YZMTask extends PortTask {

		public YZMTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... arg0) {

			String[] value = new String[] { "PhoneNum="
					+ yzmEdit.getText().toString() };
			String result = M_HELPER.getInstance(M_MDXXActivity.this.context).wcfExec(
					"M_S_ZHGL", "SendCheckCode", value);
			return result;
		}
	}

	/**
	 * Sends the code, phone number and device identifiers to regUser. When the reply's jsonObj is
	 * true it sets is_check to false inside doInBackground, before the callback sees the reply.
	 */
	private class YZTask extends PortTask {

		public YZTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... arg0) {

			String[] value = new String[] { "CheckNUM="
					+ yzEdit.getText().toString(),
					"PhoneNum=" + yzmEdit.getText().toString(),
					"ICCID=" + ICCID, "IMEI=" + IMEI };
			String result = M_HELPER.getInstance(M_MDXXActivity.this.context).wcfExec(
					"M_S_ZHGL", "regUser", value);
			M_INFORMATION information = JSON.parseObject(result,
					M_INFORMATION.class);
			if (information != null && information.jsonObj) {// 已登录
				MfujinApplication.getInstance().getConstants()
						.setIsLogin(false);
				is_check = false;
			}

			return result;
		}
	}

	// 获得用户个人信息
	private class getUserTask extends PortTask {

		public getUserTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... arg0) {

			// 获取个人信息
			String[] value_userinfo = new String[] { "IMEI="
					+ MfujinApplication.getInstance().getIMEI() };
			String result_userinfo = M_HELPER.getInstance(M_MDXXActivity.this.context)
					.wcfExec("M_S_ZHGL", "GetUserInfo", value_userinfo);
			return result_userinfo;

		}
	}
}
