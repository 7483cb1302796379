/*
 * Shows a pull-to-refresh list of items fetched for the device's location, with a bottom cart bar
 * that holds the cart total and cj, which is lb's getQsje minus that total, and hands the cart
 * back to its caller on exit. When the network is up, onCreate builds the main layout and starts a
 * location client. The first non-null fix stores lon and lat and runs InitTask, whose background
 * initData fetches an id and then the first page into list_first; onPostExecute moves that page
 * into list and setView redraws the totals. Pulls load further pages through GetTJSPList, and
 * is_click lets only one such request run at a time. addGwc adds an item through addGoodTask,
 * using gwcDao when is_check is true and a remote call otherwise, and a rejected add can open
 * showDialog to replace the cart. Without network an offline layout is shown, and either
 * TJSP_Receiver or the retry button rebuilds the main layout.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.m.buyfujin.adapter.M_TJSPAdapter;
import com.m.buyfujin.dao.GwcDao;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GGSP;
import com.m.buyfujin.entity.M_GWCSPJ;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.M_SPFLReturn;
import com.m.buyfujin.entity.M_TJSPJReturn;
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
 * Implements the pull-to-refresh listener so onPullDownToRefresh and onPullUpToRefresh below
 * receive the list's pull gestures once InitListener registers this activity.
 */
public class M_TJSP extends Activity implements PullToRefreshBase.OnRefreshListener {

    /**
     * 顶部布局
     */
    private RelativeLayout top_rl;

    /**
     * 标题栏
     */
    private TextView linear_top_center_title_tv;

    /**
     * On each broadcast it rechecks the network and swaps between the offline and main layouts.
     * onDestroy unregisters it.
     */
    private TJSP_Receiver tjsp_Receiver = new TJSP_Receiver();

    /** Set once tjsp_Receiver is registered, so a rebuilt layout doesn't register it again. */
    private boolean is_registered = false;

    /** 底部图片集合 */
    private ImageView home_iv, tj_iv, wd_iv;
    /** 底部Tab集合 */
    private TextView home_tv, tj_tv, wd_tv;

    /** 底部布局集合 */
    private RelativeLayout home_rl, wd_rl;

    /** 底部购物车布局 */
    private RelativeLayout gwc_rl;

    /** 购物车总价 */
    private TextView gwc_all_price_tv;

    /** 差价 */
    private TextView gwc_low_price_tv;

    /** 返回按钮 */
    private ImageButton backBtn;

    /**
     * Result code passed to every setResult in this class, and the only result code
     * onActivityResult acts on.
     */
    public final static int GWC_BACK = 2;

    /**
     * Set to this activity in onCreate, in the same way that homeBack reaches other live screens
     * through their own static instance fields.
     */
    public static Activity instance = null;

    /**
     * True from onCreate until onDestroy. This class reads the matching flags of other screens to
     * decide whether to finish them or send the Home_AdReceiver broadcast.
     */
    public static boolean is_live = false;

    /**
     * Wraps m_tjsp_lv; its pull-down and pull-up gestures reach the two refresh callbacks, and its
     * refresh indicators are closed in GetTJSPList's callback.
     */
    private PullToRefreshListView pullToRefreshListView;

    private ListView m_tjsp_lv;

    /**
     * Built in InitView over list, so list is only cleared and refilled in place, never
     * reassigned, or the adapter would keep showing the old object.
     */
    private M_TJSPAdapter m_tjspAdapter;

    /**
     * Rows on screen: cleared by a pull-down, replaced from list_first after the first load, and
     * appended to by each page from GetTJSPList.
     */
    private List<M_GGSP> list = new ArrayList<M_GGSP>();

    /**
     * Scratch page that GetTJSPList fills in the background; the main-thread callback then appends
     * it to list.
     */
    private List<M_GGSP> list_demo = new ArrayList<M_GGSP>();

    /** The first page InitTask reads in the background; onPostExecute moves it into list. */
    private List<M_GGSP> list_first;

    /** 购物车集合 */
    private List<M_DDMX> list_gwc = new ArrayList<M_DDMX>();

    /**
     * Local cart store used in place of the remote calls whenever is_check is true.
     */
    private GwcDao gwcDao;

    /** 手机信息 */
    private String IMEI;
    /**
     * Passed with IMEI as the key for gwcDao reads and inserts. Both are fetched in onCreate's
     * online branch, in the retry click and in the receiver's rebuild.
     */
    private String ICCID;

    /** 是否登录 */
    private boolean is_check = false;

    /**
     * JSON of the item most recently written to the cart, reused across calls instead of a local.
     */
    private String gwjson;

    /**
     * Reply of the first initData request. It stays null until that request succeeds, and both
     * pull handlers return early while it is null; only its first entry's id is used.
     */
    private M_SPFLReturn m_tjspflReturn;

    /**
     * Last parsed page reply, overwritten by both initData and GetTJSPList.
     */
    private M_TJSPJReturn m_tjspjReturn;

    /**
     * Formats the last-updated label as month-day then hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Page counter: getFirstPage and getNextPage give the multiplier for the start row, and
     * skipSuccess is called after each load that returns rows.
     */
    private UtilPage utilPage = new UtilPage();

    /**
     * Request gate: a pull sets it to false when it starts GetTJSPList, and only that request's
     * callback sets it back to true, so a pull during a request starts nothing.
     */
    private boolean is_click = true;

    /**
     * Replaced by a new client on each getLocation call, and stopped by InitDataListener on the
     * first non-null fix.
     */
    private LocationClient mLocationClient;

    /**
     * Coordinates from the first fix, sent as the first two values of every list request.
     */
    private String lon, lat;

    // 总价
    private double price;

    /**
     * getQsje of lb minus price. The text field shows "0" whenever this is not positive.
     */
    private double cj;

    /**
     * Taken from the launching intent, refreshed by addGoodTask, showDialog and onActivityResult,
     * and passed on in every result intent.
     */
    private M_LBReturn lb;

    /**
     * Item being added. addGwc stores it here because addGoodTask and showDialog read this field
     * rather than a parameter.
     */
    private M_DDMX m_ddmx;

    /**
     * Starts as "m" and collects ids, each followed by a comma, in addGwc's success branch; it
     * keeps its value across calls.
     */
    private String m_id = "m";

    /**
     * True while the offline layout is shown. The receiver rebuilds the main layout only when this
     * is true, so repeated broadcasts while online leave the list alone.
     */
    private boolean is_nonetwork = false;

    private Button no_net_btn;

    private Dialog noticeDialog;

    /**
     * Created on the main thread with the activity, so the showDialog worker thread reports back
     * through it and the UI is only touched here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // Sent by showDialog after the cart has been replaced, to redraw the totals.
                setView();
            } else if (msg.what == 4) {
                // Sent by the retry button while still offline, or when the cart update reply does
                // not parse.
                Toast.makeText(M_TJSP.this, "请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5) {
                // Sent by the retry button once the network is back. IMEI and ICCID were already
                // fetched in that click, so they are not reread here.
                is_nonetwork = false;
                setContentView(R.layout.m_tjsp);
                gwcDao = MfujinApplication.getInstance().getGwcDao();
                is_check = MfujinApplication.getInstance().getConstants().getIsLogin();
                InitView();
                InitListener();
                // A new location fix is required before any data loads, because initData needs lon
                // and lat.
                getLocation();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_live = true;
        instance = this;
        // 接收购物车数据
        list_gwc = (List<M_DDMX>) getIntent().getSerializableExtra("list_gwc");
        lb = (M_LBReturn) getIntent().getSerializableExtra("lb");
        // The network state at creation decides which layout, and which set of views and
        // listeners, is built.
        if (MTool.netWorkCheck(this)) {
            setContentView(R.layout.m_tjsp);
            // 获取手机信息
            IMEI = MfujinApplication.getInstance().getIMEI();
            ICCID = MfujinApplication.getInstance().getICCID();
            gwcDao = MfujinApplication.getInstance().getGwcDao();
            is_check = MfujinApplication.getInstance().getConstants().getIsLogin();
            InitView();
            InitListener();
            getLocation();
        } else {
            is_nonetwork = true;
            setContentView(R.layout.no_wifi_normal);
            no_WifiInitView();
            no_WifiInitListener();
        }
    }

    /**
     * Binds the offline layout's bars and computes the cart totals straight away, because no data
     * load follows in this mode; the purchase and bottom_mbld areas are hidden.
     */
    private void no_WifiInitView() {
        no_net_btn = (Button) findViewById(R.id.no_net_btn);
        top_rl = (RelativeLayout) findViewById(R.id.top_rl);
        // Top bar height is fixed at 50dp, converted to pixels for this screen.
        int top_height = MTool.dip2px(this, 50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
        top_rl.setLayoutParams(params);
        linear_top_center_title_tv = (TextView) findViewById(R.id.linear_top_center_title_tv);
        linear_top_center_title_tv.setText(getString(R.string.tjsp_sp_title));
        // 返回按钮
        backBtn = (ImageButton) findViewById(R.id.back);
        /** 底部布局集合 */
        home_rl = (RelativeLayout) findViewById(R.id.home_rl);
        wd_rl = (RelativeLayout) findViewById(R.id.wd_rl);
        Resources resource = getBaseContext().getResources();
        /** 顶部下方Tab颜色 */
        ColorStateList home_csl = resource.getColorStateList(R.color.top_color);
        /** 底部颜色 */
        ColorStateList csl = resource.getColorStateList(R.color.main_bottom_tab_text_color);
        /** 底部集合初始化 */
        home_tv = (TextView) findViewById(R.id.home_tv);
        tj_tv = (TextView) findViewById(R.id.tj_tv);
        wd_tv = (TextView) findViewById(R.id.wd_tv);
        home_iv = (ImageView) findViewById(R.id.home_iv);
        tj_iv = (ImageView) findViewById(R.id.tj_iv);
        wd_iv = (ImageView) findViewById(R.id.wd_iv);
        home_tv.setTextColor(csl);
        home_iv.setImageResource(R.drawable.home);
        tj_tv.setTextColor(home_csl);
        tj_iv.setImageResource(R.drawable.tj_sel);
        wd_tv.setTextColor(csl);
        wd_iv.setImageResource(R.drawable.wd);
        gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);
        gwc_all_price_tv = (TextView) findViewById(R.id.gwc_all_price_tv);
        gwc_low_price_tv = (TextView) findViewById(R.id.gwc_low_price_tv);
        // Whichever layout setup runs first registers the receiver, once, so onDestroy always
        // has the one registration to undo.
        if (!is_registered) {
            is_registered = true;
            registerReceiver(tjsp_Receiver, new IntentFilter(TJSP_Receiver.ACTION));
        }
        View bottom_rl = findViewById(R.id.bottombuy);
        View bottom_mbld = findViewById(R.id.bottom_mbld);
        bottom_rl.setVisibility(View.GONE);
        bottom_mbld.setVisibility(View.GONE);
        // Reset so the total is summed afresh from list_gwc and not added onto an earlier total.
        price = 0;
        if (list_gwc != null && list_gwc.size() > 0) {
            for (int i = 0; i < list_gwc.size(); i++) {
                // 折扣价
                double zkj = list_gwc.get(i).getZkj().equals("") ? 0 : Double.parseDouble(list_gwc.get(i).getZkj());
                if (zkj == 0) {
                    zkj = Double.parseDouble(list_gwc.get(i).getLsj());
                }
                // 数量
                int count = list_gwc.get(i).getCount();
                // Uses the discount price zkj unless it is empty or parses to zero ("0", "0.00"),
                // then the list price lsj. E.g. zkj "2.25" × 1 plus zkj "0", lsj "5" × 1 gives
                // 7.25, shown as "7.3".
                price = price + (float) zkj * count;
            }
            // BigDecimal is built from the decimal text of price, so rounding works on what the
            // double prints as; for example 7.24 becomes 7.2.
            BigDecimal decimal = new BigDecimal(String.valueOf(price));
            BigDecimal rightResult = decimal.setScale(1, RoundingMode.HALF_UP);
            gwc_all_price_tv.setText(rightResult + "");
        }
        // Unlike setView, cj is shown unrounded here: with getQsje "20" and price 7.25, the text
        // is "12.75".
        if (lb != null && lb.getState()) {
            cj = Double.parseDouble(lb.getJsonObj().getQsje()) - price;
            if (cj > 0) {
                gwc_low_price_tv.setText(cj + "");
            } else {
                gwc_low_price_tv.setText("0");
            }
        }
    }

    /**
     * Binds the main layout's bars, sets up the pull list and its adapter over list, and registers
     * the receiver when that has not been done yet.
     */
    private void InitView() {
        top_rl = (RelativeLayout) findViewById(R.id.top_rl);
        int top_height = MTool.dip2px(this, 50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, top_height);
        top_rl.setLayoutParams(params);
        linear_top_center_title_tv = (TextView) findViewById(R.id.linear_top_center_title_tv);
        linear_top_center_title_tv.setText(getString(R.string.tjsp_sp_title));
        // 返回按钮
        backBtn = (ImageButton) findViewById(R.id.back);
        /** 底部布局集合 */
        home_rl = (RelativeLayout) findViewById(R.id.home_rl);
        wd_rl = (RelativeLayout) findViewById(R.id.wd_rl);
        Resources resource = getBaseContext().getResources();
        /** 顶部下方Tab颜色 */
        ColorStateList home_csl = resource.getColorStateList(R.color.top_color);
        /** 底部颜色 */
        ColorStateList csl = resource.getColorStateList(R.color.main_bottom_tab_text_color);
        /** 底部集合初始化 */
        home_tv = (TextView) findViewById(R.id.home_tv);
        tj_tv = (TextView) findViewById(R.id.tj_tv);
        wd_tv = (TextView) findViewById(R.id.wd_tv);
        home_iv = (ImageView) findViewById(R.id.home_iv);
        tj_iv = (ImageView) findViewById(R.id.tj_iv);
        wd_iv = (ImageView) findViewById(R.id.wd_iv);
        home_tv.setTextColor(csl);
        home_iv.setImageResource(R.drawable.home);
        tj_tv.setTextColor(home_csl);
        tj_iv.setImageResource(R.drawable.tj_sel);
        wd_tv.setTextColor(csl);
        wd_iv.setImageResource(R.drawable.wd);
        gwc_rl = (RelativeLayout) findViewById(R.id.gwc_rl);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.m_tjsp_lv);
        // Pull-up loading is enabled and scroll loading is turned off, so further pages come only
        // from the pull-up gesture.
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setScrollLoadEnabled(false);
        m_tjsp_lv = pullToRefreshListView.getRefreshableView();
        m_tjsp_lv.setSelector(getResources().getDrawable(R.drawable.timer_list_selector));
        m_tjspAdapter = new M_TJSPAdapter(M_TJSP.this, R.layout.m_tjsp_item, list);
        m_tjsp_lv.setAdapter(m_tjspAdapter);
        gwc_all_price_tv = (TextView) findViewById(R.id.gwc_all_price_tv);
        gwc_low_price_tv = (TextView) findViewById(R.id.gwc_low_price_tv);
        if (!is_registered) {
            is_registered = true;
            registerReceiver(tjsp_Receiver, new IntentFilter(TJSP_Receiver.ACTION));
        }
    }

    /**
     * Offline listeners: retry, back, home, the wd tab and the cart. Only the retry button can
     * bring back the main layout, by posting message 5.
     */
    private void no_WifiInitListener() {
        no_net_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Fetched here because onCreate's offline branch skipped them.
                IMEI = MfujinApplication.getInstance().getIMEI();
                ICCID = MfujinApplication.getInstance().getICCID();
                android.os.Message msg = android.os.Message.obtain();
                if (MTool.netWorkCheck(M_TJSP.this)) {
                    msg.what = 5;
                } else {
                    msg.what = 4;
                }
                handler.sendMessage(msg);
            }
        });
        // 返回按钮监听器
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Offline back sets no result. It broadcasts Home_AdReceiver only when neither
                // M_MDXXActivity nor M_SPFIND is live.
                if (!M_MDXXActivity.is_live && !M_SPFIND.is_live) {
                    Intent intent = new Intent("Home_AdReceiver");
                    sendBroadcast(intent);
                }
                finish();
            }
        });
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                homeBack();
            }
        });
        wd_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (M_MDXXActivity.is_live) {
                    finish();
                } else {
                    // Unlike the online listener, this starts M_MDXXActivity with no cart extras
                    // and no result request.
                    Intent intent = new Intent(M_TJSP.this, M_MDXXActivity.class);
                    startActivity(intent);
                }
            }
        });
        gwc_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent_gwc = new Intent(M_TJSP.this, M_GWC.class);
                startActivity(intent_gwc);
            }
        });
    }

    /** 首页: home and each screen closed on the way get the same cart result */
    private void homeBack() {
        // 购物车总价
        double price = Double.parseDouble(gwc_all_price_tv.getText().toString());
        // 差价
        double cj = Double.parseDouble(gwc_low_price_tv.getText().toString());
        // 把商品信息传出去
        Intent intent_back = new Intent();
        intent_back.putExtra("price", price);
        intent_back.putExtra("cj", cj);
        intent_back.putExtra("list_gwc", (Serializable) list_gwc);
        intent_back.putExtra("lb", lb);
        setResult(GWC_BACK, intent_back);
        // Finishes the other live screens through their static instances, each with the
        // same result. M_BLD and M_D are finished only when M_SPFIND is alive.
        if (M_MDXXActivity.is_live) {
            M_MDXXActivity.instance.setResult(GWC_BACK, intent_back);
            M_MDXXActivity.instance.finish();
        }
        if (M_SPFIND.is_live) {
            if (M_BLD.is_live) {
                M_BLD.instance.setResult(GWC_BACK, intent_back);
                M_BLD.instance.finish();
            }
            if (M_D.is_live) {
                M_D.instance.setResult(GWC_BACK, intent_back);
                M_D.instance.finish();
            }
            M_SPFIND.instance.setResult(GWC_BACK, intent_back);
            M_SPFIND.instance.finish();
        }
        // Sent every time here, whereas the back paths send it only when neither M_MDXXActivity
        // nor M_SPFIND is live.
        Intent intent = new Intent("Home_AdReceiver");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Online listeners. Back, the wd tab and the hardware back key all put the same four extras in
     * the result; the cart and wd screens are started for a result, so their GWC_BACK replies
     * reach onActivityResult.
     */
    private void InitListener() {
        // 返回按钮监听器
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 购物车总价
                double price = Double.parseDouble(gwc_all_price_tv.getText().toString());
                // 差价
                double cj = Double.parseDouble(gwc_low_price_tv.getText().toString());
                // 把商品信息传出去
                Intent intent_back = new Intent();
                intent_back.putExtra("price", price);
                intent_back.putExtra("cj", cj);
                intent_back.putExtra("list_gwc", (Serializable) list_gwc);
                intent_back.putExtra("lb", lb);
                setResult(GWC_BACK, intent_back);
                if (!M_MDXXActivity.is_live && !M_SPFIND.is_live) {
                    Intent intent = new Intent("Home_AdReceiver");
                    sendBroadcast(intent);
                }
                finish();
            }
        });
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                homeBack();
            }
        });
        wd_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When M_MDXXActivity is already live, this screen returns to it with the cart;
                // otherwise it opens M_MDXXActivity with the cart and lb and waits for its result.
                if (M_MDXXActivity.is_live) {
                    // 购物车总价
                    double price = Double.parseDouble(gwc_all_price_tv.getText().toString());
                    // 差价
                    double cj = Double.parseDouble(gwc_low_price_tv.getText().toString());
                    // 把商品信息传出去
                    Intent intent_back = new Intent();
                    intent_back.putExtra("price", price);
                    intent_back.putExtra("cj", cj);
                    intent_back.putExtra("list_gwc", (Serializable) list_gwc);
                    intent_back.putExtra("lb", lb);
                    setResult(GWC_BACK, intent_back);
                    finish();
                } else {
                    Intent intent = new Intent(M_TJSP.this, M_MDXXActivity.class);
                    intent.putExtra("list_gwc", (Serializable) list_gwc);
                    intent.putExtra("lb", lb);
                    startActivityForResult(intent, 0);
                }
            }
        });
        gwc_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent_gwc = new Intent(M_TJSP.this, M_GWC.class);
                // Started for a result so that changes made in M_GWC come back as GWC_BACK and
                // update the totals.
                startActivityForResult(intent_gwc, 0);
            }
        });
        // Pull gestures are only handled once this is set, which happens after InitView has built
        // pullToRefreshListView.
        pullToRefreshListView.setOnRefreshListener(this);
        setLastUpdateTime();
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshListView.setLastUpdatedLabel(text);
    }

    /**
     * A time of 0 gives an empty label instead of a formatted date.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * Runs on InitTask's background thread. A first request with lon and lat yields
     * m_tjspflReturn; its first id, the start row and the row count then feed a second request for
     * the first page. For example, with a configured value of "10" and a page number of 2,
     * values[3] is "20" and values[4] is "10".
     */
    private void initData() {
        String[] values = new String[] { lon, lat };
        // Cleared first so onPostExecute can tell a failed load, which leaves it null, from a
        // successful one.
        list_first = null;
        String m_tjspflreslut = M_HELPER.getInstance(this).GetData(21, values);
        System.out.println(m_tjspflreslut);
        // No reply, or a reply containing "false" anywhere, is treated as failure, leaving list
        // and m_tjspflReturn unchanged.
        if (m_tjspflreslut != null && !m_tjspflreslut.contains("false")) {
            m_tjspflReturn = JSON.parseObject(m_tjspflreslut, M_SPFLReturn.class);
            String id = m_tjspflReturn.getJsonObj().get(0).getId() + "";
            // 起始行
            values = new String[5];
            values[0] = lon;
            values[1] = lat;
            values[2] = id;
            int firstPage = utilPage.getFirstPage();
            // Start row = configured row count × page number from utilPage.
            values[3] = (Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(19).getValue()) * firstPage) + "";
            // 共几行
            values[4] = MfujinApplication.getInstance().getConfig().getJsonObj().get(19).getValue() + "";
            String string = M_HELPER.getInstance(this).GetData(13, values);
            System.out.println("--------------------------------------------------------------------------------------");
            System.out.println(string);
            // No reply: list_first stays null, so the list is left unchanged.
            if (string == null) {
                return;
            }
            m_tjspjReturn = JSON.parseObject(string, M_TJSPJReturn.class);
            System.out.println("--------------------------------------------------------------------------------------");
            System.out.println(m_tjspjReturn.getJsonObj());
            // Copied into list_first rather than list, so list, which the adapter reads, is
            // changed only on the main thread in onPostExecute.
            list_first = new ArrayList<M_GGSP>(m_tjspjReturn.getJsonObj().getgGSPLB());
        }
    }

    /**
     * Notifies the adapter, then rebuilds the total and cj from list_gwc, rounding both to one
     * decimal. When list_gwc is null or empty the total text is left as it was, but cj is still
     * computed from a price of 0. It is called from message 1, InitTask and addGwc's success
     * branch.
     */
    private void setView() {
        m_tjspAdapter.notifyDataSetChanged();
        price = 0;
        if (list_gwc != null && list_gwc.size() > 0) {
            for (int i = 0; i < list_gwc.size(); i++) {
                // 折扣价
                double zkj = list_gwc.get(i).getZkj().equals("") ? 0 : Double.parseDouble(list_gwc.get(i).getZkj());
                if (zkj == 0) {
                    zkj = Double.parseDouble(list_gwc.get(i).getLsj());
                }
                // 数量
                int count = list_gwc.get(i).getCount();
                price = price + (float) zkj * count;
            }
            BigDecimal decimal = new BigDecimal(String.valueOf(price));
            BigDecimal rightResult = decimal.setScale(1, RoundingMode.HALF_UP);
            gwc_all_price_tv.setText(rightResult + "");
        }
        if (lb != null && lb.getState()) {
            cj = Double.parseDouble(lb.getJsonObj().getQsje()) - price;
            if (cj > 0) {
                // Rounded here, unlike in no_WifiInitView: getQsje "20" minus 7.25 gives 12.75,
                // shown as "12.8".
                gwc_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP) + "");
            } else {
                gwc_low_price_tv.setText("0");
            }
        }
    }

    /**
     * Stores the item, then runs addGoodTask, passing true for isShowDialog and false for
     * cancelable. The callback toasts ErrDes when State is "false", records the shop id on
     * "success", toasts on the two duplicate texts, and opens showDialog for any other jsonStr.
     */
    public void addGwc(final M_DDMX m_ddmx) {
        this.m_ddmx = m_ddmx;
        new addGoodTask(M_TJSP.this, true, false, new PortTask.HttpCallback() {

            @Override
            public void onComplate(String jsonStr, String State, String ErrDes) {
                if ("false".equals(State)) {
                    Toast.makeText(M_TJSP.this, ErrDes, Toast.LENGTH_SHORT).show();
                } else if (jsonStr.equals("success")) {
                    String key_bid = m_ddmx.getBld_id().substring(0, 1);
                    // Each comma-bearing Bld_id is split after its first character. An id goes
                    // into list_falseid the first time it is seen, into list_temp the second time,
                    // and on the third into list_main and onto the end of m_id.
                    List<String> list_falseid = new ArrayList<String>();
                    List<String> list_temp = new ArrayList<String>();
                    List<String> list_main = new ArrayList<String>();
                    for (int i = 0; i < list_gwc.size(); i++) {
                        if (list_gwc.get(i).getBld_id().contains(",")) {
                            for (int j = 0; j < list_gwc.get(i).getBld_id().substring(1).split(",").length; j++) {
                                if (!list_falseid.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
                                    list_falseid.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
                                } else if (!list_temp.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
                                    list_temp.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
                                } else {
                                    if (!list_main.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
                                        list_main.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
                                        m_id = m_id + list_gwc.get(i).getBld_id().substring(1).split(",")[j] + ",";
                                    }
                                }
                            }
                        } else {
                            // Bld_id without a comma: if m_id already holds ids, it is reset to
                            // "m" plus the one matching this id without its first character.
                            // Otherwise that id is appended, so a single entry "b5" turns m_id "m"
                            // into "m5,", and a later call keeps "m5,".
                            if (m_id.contains(",")) {
                                for (int j = 0; j < m_id.substring(1).split(",").length; j++) {
                                    if (list_falseid.contains(m_id.substring(1).split(",")[j])) {
                                        list_falseid.add(m_id.substring(1).split(",")[j]);
                                    } else if (m_id.substring(1).split(",")[j].equals(list_gwc.get(i).getBld_id().substring(1))) {
                                        String id = m_id.substring(1).split(",")[j] + ",";
                                        m_id = "m";
                                        m_id = m_id + id;
                                    }
                                }
                            } else {
                                if (!m_id.equals(list_gwc.get(i).getBld_id())) {
                                    m_id = m_id + list_gwc.get(i).getBld_id().substring(1) + ",";
                                }
                            }
                        }
                    }
                    System.out.println(m_id.substring(0, m_id.length() - 1) + "ssssssssssssssss");

                    // When is_check is true the first cart entry's Bld_id is stored as it stands;
                    // otherwise m_id without its trailing comma, for example "m5".
                    if (is_check) {
                        MfujinApplication.getInstance().getConstants().setBLD_id(list_gwc.get(0).getBld_id());
                    } else {
                        MfujinApplication.getInstance().getConstants().setBLD_id(m_id.substring(0, m_id.length() - 1));
                    }
                    setView();
                } else if (jsonStr.equals("购物车中已存在此商品！")) {
                    Toast.makeText(M_TJSP.this, "购物车内已存在此商品,请更新购物车商品数量！", Toast.LENGTH_SHORT).show();
                } else if (jsonStr.equals("重复购买")) {
                    Toast.makeText(M_TJSP.this, "购物车内已存在此商品,请更新购物车商品数量！", Toast.LENGTH_SHORT).show();
                } else if (jsonStr.equals("不是一家便利店")) {
                    showDialog(m_ddmx);
                } else {
                    showDialog(m_ddmx);
                }
            }
        }).execute();
    }

    /**
     * Asks to empty the cart and re-add the item. On confirm, a worker thread does the storage and
     * network work and reports through handler; the dialog is dismissed at once without waiting.
     * The worker reads the m_ddmx field, which addGwc set.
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
                        android.os.Message msg = android.os.Message.obtain();
                        // is_check true: local rows are deleted, list_gwc becomes just this item,
                        // the item is inserted again, and lb is fetched for its Bld_id before
                        // message 1 redraws the totals.
                        if (is_check) {
                            System.out.println("未登录");
                            gwcDao.deleteSub();
                            list_gwc.clear();
                            // 添加到购物车
                            list_gwc.add(m_ddmx);
                            gwjson = JSON.toJSONString(m_ddmx);
                            gwcDao.insert(gwjson, m_ddmx.getBld_id(), IMEI, ICCID);
                            lb = JSON.parseObject(M_HELPER.getInstance(M_TJSP.this).wcfExec("M_S_BLD", "GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);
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
                            String list_json = JSON.toJSONString(m_gwcspj);
                            // Every pair of backslashes in the JSON text becomes a backslash
                            // followed by a slash before it is sent.
                            list_json = list_json.replace("\\\\", "\\/");
                            // 数据库操作
                            String[] value_update = new String[] { "spjjson=" + list_json,
                                    "sjh=" + MfujinApplication.getInstance().getConstants().getPhone_num() };
                            String result_update = M_HELPER.getInstance(M_TJSP.this).wcfExec("M_S_GWC", "UpdateGWC", value_update);
                            M_INFORMATION m_information = JSON.parseObject(result_update, M_INFORMATION.class);
                            // A reply that does not parse shows the network toast and returns
                            // before the shop id is stored.
                            if (m_information == null) {
                                msg.what = 4;
                                handler.sendMessage(msg);
                                return;
                            }
                            if (m_information.getJsonObj()) {
                                list_gwc.clear();
                                list_gwc.add(m_ddmx);
                                lb = JSON.parseObject(M_HELPER.getInstance(M_TJSP.this).wcfExec("M_S_BLD", "GetBLDXX", new String[] { "id=" + m_ddmx.getBld_id() }), M_LBReturn.class);
                                msg.what = 1;
                            }
                            // When getJsonObj is false the message still carries what 0 from
                            // obtain, which handler ignores, so the cart stays as it was.
                            handler.sendMessage(msg);
                        }
                        // Reached by both branches except the early return above, so the id is
                        // stored even when the remote update returned false.
                        MfujinApplication.getInstance().getConstants().setBLD_id(m_ddmx.getBld_id());
                    }
                }).start();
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
     * Matches by substring, not equality: strs {"112"} with s "12" gives true, because indexOf
     * returns 1. An empty array gives false.
     */
    public static boolean isHave(String[] strs, String s) {
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].indexOf(s) != -1)
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_live = false;
        // The receiver is registered by whichever layout setup ran first, so one registration is
        // always there to undo.
        unregisterReceiver(tjsp_Receiver);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only GWC_BACK is handled. The returned list and lb replace the current ones, and the
        // price and cj extras are shown as given, with a negative cj shown as "0".
        switch (resultCode) {
            // 返回商品信息
            case GWC_BACK:
                double price = data.getDoubleExtra("price", 0);
                double cj = data.getDoubleExtra("cj", 0);
                list_gwc.clear();
                list_gwc = (List<M_DDMX>) data.getSerializableExtra("list_gwc");
                lb = (M_LBReturn) data.getSerializableExtra("lb");
                gwc_all_price_tv.setText(price + "");
                if (cj < 0) {
                    gwc_low_price_tv.setText("0");
                } else {
                    gwc_low_price_tv.setText(cj + "");
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key like the back button's online listener and returns true, so the
        // default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 购物车总价
            double price = Double.parseDouble(gwc_all_price_tv.getText().toString());
            // 差价
            double cj = Double.parseDouble(gwc_low_price_tv.getText().toString());
            // 把商品信息传出去
            Intent intent_back = new Intent();
            intent_back.putExtra("price", price);
            intent_back.putExtra("cj", cj);
            intent_back.putExtra("list_gwc", (Serializable) list_gwc);
            intent_back.putExtra("lb", lb);
            setResult(GWC_BACK, intent_back);
            if (!M_MDXXActivity.is_live && !M_SPFIND.is_live) {
                Intent intent = new Intent("Home_AdReceiver");
                sendBroadcast(intent);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Checks and stores one cart addition on a background thread. A returned string other than
     * "success" is a message for addGwc's callback, and in those cases nothing is added.
     */
    private class addGoodTask extends PortTask {

        public addGoodTask(Context context, boolean isShowDialog, boolean cancelable, PortTask.HttpCallback httpCallback) {
            super(context, isShowDialog, cancelable, httpCallback);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Every existing local entry must share the new item's Bld_id and differ in Gtin; with
            // key "m", each new comma id must also appear in the entry's id list according to
            // isHave. The first failing check returns its message, and an empty cart passes
            // straight through.
            if (is_check) {
                // 添加到购物车
                List<M_DDMX> gwcList = new ArrayList<M_DDMX>();
                // 获取购物车中已有的数据
                gwcList.addAll(gwcDao.getJson(IMEI, ICCID));
                String key_bid = m_ddmx.getBld_id().substring(0, 1);

                // 遍历购物车已有的数据并判断是否和要存储的商品数据相同
                for (int i = 0; i < gwcList.size(); i++) {
                    if (!gwcList.get(i).getBld_id().equals(m_ddmx.getBld_id())) {
                        return getString(R.string.m_gwc_has_notshop_text);
                    }
                    if (gwcList.get(i).getGtin().equals(m_ddmx.getGtin())) {
                        return getString(R.string.m_gwc_has_two_text);
                    }
                    // 判断购物车已有商品和要加入的商品id是否相同
                    if (key_bid.equals("m")) {

                        for (int j = 0; j < gwcList.get(i).getBld_id().substring(1).split(",").length; j++) {
                            // 判断购物车是否有不是便利店商品单独更新
                            String key_bid_second = gwcList.get(i).getBld_id().substring(0, 1);
                            if (!key_bid_second.equals("m")) {
                                return getString(R.string.m_gwc_add_error_text);
                            }
                            // Any id of the new item that no entry id contains, by substring,
                            // rejects the add.
                            for (int o = 0; o < gwcList.get(i).getBld_id().substring(1).split(",").length; o++) {
                                for (int p = 0; p < m_ddmx.getBld_id().substring(1).split(",").length; p++) {
                                    String[] sid = gwcList.get(i).getBld_id().substring(1).split(",");
                                    String ssid = m_ddmx.getBld_id().substring(1).split(",")[p];
                                    // 第一个不同即返回
                                    if (!isHave(sid, ssid)) {
                                        return getString(R.string.m_gwc_add_error_text);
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

                // 添加到购物车
                list_gwc.add(m_ddmx);
                gwjson = JSON.toJSONString(m_ddmx);
                gwcDao.insert(gwjson, m_ddmx.getBld_id(), IMEI, ICCID);
            } else {
                // Remote path: the item JSON and phone number go to AddGWC. A jsonObj other than
                // "true" returns ErrDes, and any exception returns null.
                gwjson = JSON.toJSONString(m_ddmx);
                String[] ss = { "ddmxjson=" + gwjson, "sjh=" + MfujinApplication.getInstance().getConstants().getPhone_num() };
                try {
                    String result = M_HELPER.getInstance(M_TJSP.this).wcfExecObject("M_S_GWC", "AddGWC", ss);
                    YZM_RETURN slb = JSON.parseObject(result, YZM_RETURN.class);
                    System.out.println(result);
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
            // 便利店信息为空且购物车不为空时获取便利店信息
            if (lb == null && list_gwc.size() != 0) {
                String[] value_bld = new String[] { "id=" + m_ddmx.getBld_id() };

                String result_bld = M_HELPER.getInstance(M_TJSP.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);
                System.out.println(result_bld);
                lb = JSON.parseObject(result_bld, M_LBReturn.class);
            }
            // The exact text addGwc's callback compares against for a successful add.
            return "success";
        }
    }

    /**
     * Runs initData off the main thread, then installs the page on the main thread. skipSuccess is
     * called even when the load failed, and list is only replaced when list_first came back
     * non-null.
     */
    private class InitTask extends PortTask {

        public InitTask(Context context, boolean isShowDialog, boolean cancelable, PortTask.HttpCallback httpCallback) {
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
            utilPage.skipSuccess();
            if (list_first != null) {
                list.clear();
                list.addAll(list_first);
            }
            setLastUpdateTime();
            setView();
        }
    }

    /**
     * Fetches one page into list_demo. It needs params to be the String[] given to execute,
     * because it is cast back and passed on as the request values.
     */
    private class GetTJSPList extends PortTask {

        public GetTJSPList(Context context, boolean isShowDialog, boolean cancelable, PortTask.HttpCallback httpCallback) {
            super(context, isShowDialog, cancelable, httpCallback);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Cleared before the request, so an empty list_demo after it means either no rows or
            // no reply.
            list_demo.clear();
            String string = M_HELPER.getInstance(M_TJSP.this).GetData(13, (String[]) params);
            // 推荐商品信息
            System.out.println(string);
            // No reply: list_demo stays empty, and the callback ends the pull as for an empty page.
            if (string == null) {
                return "";
            }
            m_tjspjReturn = JSON.parseObject(string, M_TJSPJReturn.class);
            list_demo.addAll(m_tjspjReturn.getJsonObj().getgGSPLB());
            return "";
        }
    }

    /**
     * Starts a page request without a progress dialog. The callback always reopens the is_click
     * gate and closes both refresh indicators; an empty page also marks that no more data exists,
     * and a page with rows is appended and advances utilPage.
     */
    private void GetTJSPList(String[] value) {
        new GetTJSPList(M_TJSP.this, false, false, new PortTask.HttpCallback() {

            @Override
            public void onComplate(String jsonStr, String State, String ErrDes) {
                is_click = true;
                if (list_demo.size() > 0) {
                    utilPage.skipSuccess();
                    setLastUpdateTime();
                    list.addAll(list_demo);
                    m_tjspAdapter.notifyDataSetChanged();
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
     * A pull-down clears list immediately and reloads from the first page; the adapter is only
     * notified when the reply arrives.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (m_tjspflReturn == null) {
            // No category yet (the first load has not finished, or its request failed).
            pullToRefreshListView.onPullDownRefreshComplete();
            return;
        }
        if (is_click) {
            is_click = false;
            list.clear();
            String id = m_tjspflReturn.getJsonObj().get(0).getId() + "";
            // 起始行
            String[] values = new String[5];
            values[0] = lon;
            values[1] = lat;
            values[2] = id;
            int firstPage = utilPage.getFirstPage();
            values[3] = (Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(19).getValue()) * firstPage) + "";
            // 共几行
            values[4] = MfujinApplication.getInstance().getConfig().getJsonObj().get(19).getValue() + "";
            GetTJSPList(values);
        }

    }

    /**
     * A pull-up keeps list and requests the next page, whose rows GetTJSPList appends.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (m_tjspflReturn == null) {
            pullToRefreshListView.onPullUpRefreshComplete();
            return;
        }
        if (is_click) {
            is_click = false;
            String id = m_tjspflReturn.getJsonObj().get(0).getId() + "";
            // 起始行
            String[] values = new String[5];
            values[0] = lon;
            values[1] = lat;
            values[2] = id;
            int nextPage = utilPage.getNextPage();
            values[3] = (Integer.parseInt(MfujinApplication.getInstance().getConfig().getJsonObj().get(19).getValue()) * nextPage) + "";
            // 共几行
            values[4] = MfujinApplication.getInstance().getConfig().getJsonObj().get(19).getValue() + "";
            GetTJSPList(values);
        }

    }

    /**
     * Broadcast with ACTION to react to network changes. While offline it rebuilds the offline
     * layout on each broadcast; once online, only the first broadcast after an offline spell
     * rebuilds the main layout and restarts location.
     */
    public class TJSP_Receiver extends BroadcastReceiver {
        public final static String ACTION = "TJSP_AdReceiver";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (!MTool.netWorkCheck(M_TJSP.this)) {
                is_nonetwork = true;
                setContentView(R.layout.no_wifi_normal);
                no_WifiInitView();
                no_WifiInitListener();
            } else {
                if (is_nonetwork) {
                    is_nonetwork = false;
                    setContentView(R.layout.m_tjsp);
                    // 获取手机信息
                    IMEI = MfujinApplication.getInstance().getIMEI();
                    ICCID = MfujinApplication.getInstance().getICCID();
                    gwcDao = MfujinApplication.getInstance().getGwcDao();
                    is_check = MfujinApplication.getInstance().getConstants().getIsLogin();
                    InitView();
                    InitListener();
                    getLocation();
                }
            }
        }

    }

    /**
     * Null fixes are ignored. The first non-null one stops the client, records lon and lat as
     * strings, and starts InitTask with a progress dialog, since initData needs both.
     */
    private class InitDataListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                mLocationClient.stop();
                lon = String.valueOf(location.getLongitude());
                lat = String.valueOf(location.getLatitude());
                new InitTask(M_TJSP.this, true, false, null).execute();
            }
        }
    }

    /**
     * Builds a fresh client for each call: from onCreate, from message 5 and from the receiver's
     * rebuild. Its listener starts the data load, so no list request goes out before a fix.
     */
    private void getLocation() {
        mLocationClient = new LocationClient(this);
        // 2.注册LocationListener监听器
        InitDataListener myListener = new InitDataListener();
        mLocationClient.registerLocationListener(myListener);
        // 3.配置定位SDK各配置参数，然后初始化
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间为5000ms
        option.setScanSpan(5000);

        option.setOpenGps(true);// 打开gps

        option.setIsNeedAddress(false);// 是否需要地址
        // 设置locationClientOption
        mLocationClient.setLocOption(option);
        // 4.启动定位SDK
        mLocationClient.start();
    }
}
