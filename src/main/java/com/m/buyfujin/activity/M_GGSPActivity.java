/*
 * Shows one advertised good, lets the user choose a quantity and add it to a cart, and hands the
 * updated cart back to the caller. onCreate reads m_ggsp, list_gwc and lb from the intent, then
 * builds either the full page or, without network, a page with only a title and back button. Typed
 * counts flow from the EditText watcher through handler_count into setAllprice, while the plus and
 * minus buttons write the count and subtotal themselves. Adding runs addGoodTask, whose callback
 * stores a BLD id in the app constants and calls setView to recompute the cart total and cj. The
 * back button and back key both return price, cj, list_gwc and lb with code GWC_BACK and send the
 * "Home_AdReceiver" broadcast.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.dao.GwcDao;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GGSP;
import com.m.buyfujin.entity.M_LBReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:广告商品界面
 */
public class M_GGSPActivity extends Activity{
	private TextView linear_top_center_title_tv;
	private RelativeLayout top_rl;
	private ImageView back;
	private M_GGSP m_ggsp;
	private TextView ggsp_good_name_tv;
	private TextView ggsp_good_nowprice_tv;
	private TextView ggsp_good_oldprice_tv;
	private TextView ggsp_good_format_tv;
	private WebView ggsp_good_wv;
	private ImageView ggsp_image_iv;
	private ImageView ggsp_good__plus_iv;
	private ImageView ggsp_good__minus_iv;
	private EditText ggsp_good_count_et;
	private TextView ggsp_good_allprice_tv;
	private TextView ggsp_gwc_allprice_tv;
	private TextView ggsp_gwc_low_price_tv;
	/**
	 * Last subtotal and count as strings; each price handler overwrites them before writing them
	 * to the views.
	 */
	private String all_price,all_num;
	private int num;
	private Handler handler_count;
	private TextView ggsp_good_key_tv;
	/**
	 * setView resets this to 0 and sums list_gwc into it; the back handlers use a local of the
	 * same name instead.
	 */
	private double price;//(tv正面显示全价格)
	private String dj;//小计用的单价：有折扣用折扣价
	private M_LBReturn lb;
	public static final int GWC_BACK=2;
	/**
	 * Starts as "m" and gains comma-terminated ids in the add callback. Being a field, ids from
	 * earlier adds on this screen stay in it.
	 */
	private String m_id="m";
	private List<M_DDMX> list_gwc=new ArrayList<M_DDMX>();
	private TextView m_ggsp_add_gwc_tv;
	private GwcDao gwcDao;
	private String ICCID;
	private String IMEI;
	private String gwjson;
	/**
	 * Copied from getIsLogin once in onCreate. When true, addGoodTask checks and stores entries
	 * through gwcDao; when false it calls the remote AddGWC.
	 */
	private boolean is_check=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before the network check because the offline page also needs m_ggsp
		// for its title.
		m_ggsp=(M_GGSP)getIntent().getSerializableExtra("m_ggsp");
		list_gwc=(List<M_DDMX>)getIntent().getSerializableExtra("list_gwc");
		lb=(M_LBReturn)getIntent().getSerializableExtra("lb");
		
		
		// The offline branch never looks up the price views, so ggsp_gwc_allprice_tv stays null
		// there, which onKeyDown tests.
		if (MTool.netWorkCheck(this)) {
			setContentView(R.layout.m_ggsp);
			ICCID=MfujinApplication.getInstance().getICCID();
			IMEI=MfujinApplication.getInstance().getIMEI();
			gwcDao=MfujinApplication.getInstance().getGwcDao();
			
			is_check=MfujinApplication.getInstance().getConstants().getIsLogin();
			
			InitView();
			InitListener();
		}else {
			setContentView(R.layout.no_wifi_normal);
			no_WifiInitView();
			no_WifiInitListener();
		}
	}
	
	private void no_WifiInitView() {
		top_rl=(RelativeLayout)findViewById(R.id.top_rl);
		int top_height=MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,top_height);
		top_rl.setLayoutParams(params);
		
		linear_top_center_title_tv=(TextView)findViewById(R.id.linear_top_center_title_tv);
		back=(ImageView)findViewById(R.id.back);
		linear_top_center_title_tv.setText(m_ggsp.getName());
		
		
		// These bars are hidden so the offline page shows only the title and back button.
		View bottom_rl=findViewById(R.id.bottom_rl);
		View bottombuy=findViewById(R.id.bottombuy);
		View bottom_mbld=findViewById(R.id.bottom_mbld);
		
		bottom_rl.setVisibility(View.GONE);
		bottombuy.setVisibility(View.GONE);
		bottom_mbld.setVisibility(View.GONE);
		
	}
	
	/**
	 * 界面的初始化
	 */
	private void InitView() {
		// The screen width in pixels sets the banner image height further down.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		
		top_rl=(RelativeLayout)findViewById(R.id.top_rl);
		int top_height=MTool.dip2px(this, 50);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,top_height);
		top_rl.setLayoutParams(params);
		linear_top_center_title_tv=(TextView)findViewById(R.id.linear_top_center_title_tv);
		back=(ImageView)findViewById(R.id.back);
		
		ggsp_good_name_tv=(TextView)findViewById(R.id.ggsp_good_name_tv);
		ggsp_good_nowprice_tv=(TextView)findViewById(R.id.ggsp_good_nowprice_tv);
		ggsp_good_oldprice_tv=(TextView)findViewById(R.id.ggsp_good_oldprice_tv);
		ggsp_good_oldprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		ggsp_good_format_tv=(TextView)findViewById(R.id.ggsp_good_format_tv);
		ggsp_good_wv=(WebView)findViewById(R.id.ggsp_good_wv);
		
		WebSettings webSettings = ggsp_good_wv.getSettings();
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Densities other than low, medium and high keep the MEDIUM default.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
		    zoomDensity = WebSettings.ZoomDensity.CLOSE;
		    break;
		case DisplayMetrics.DENSITY_MEDIUM:
		    zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		    break;
		case DisplayMetrics.DENSITY_HIGH:
		    zoomDensity = WebSettings.ZoomDensity.FAR;
		    break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheMaxSize(1024*1024*50);
		webSettings.setAppCachePath("news");
		webSettings.setSupportZoom(false); //不支持缩放 
		webSettings.setJavaScriptEnabled(true);//支持js  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新视窗   
		webSettings.setBuiltInZoomControls(false);//不显示缩放工具
		ggsp_good_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
	
		ggsp_image_iv=(ImageView)findViewById(R.id.ggsp_image_iv);
		
		RelativeLayout.LayoutParams relativeParams=(RelativeLayout.LayoutParams)ggsp_image_iv.getLayoutParams();
		// The banner keeps a 54:25 ratio to the screen width; a 1080 px wide screen gives
		// 1080*25/54 = 500 px.
		relativeParams.height=(width*25)/54;
		ggsp_image_iv.setLayoutParams(relativeParams);
		
		
		
		ggsp_good__plus_iv=(ImageView)findViewById(R.id.ggsp_good__plus_iv);
		ggsp_good__minus_iv=(ImageView)findViewById(R.id.ggsp_good__minus_iv);
		ggsp_good_count_et=(EditText)findViewById(R.id.ggsp_good_count_et);
		// Puts the cursor after the count text the layout starts with.
		ggsp_good_count_et.setSelection(ggsp_good_count_et.getText().toString().length());
		
		ggsp_good_allprice_tv=(TextView)findViewById(R.id.ggsp_good_allprice_tv);
		
		ggsp_gwc_allprice_tv=(TextView)findViewById(R.id.ggsp_gwc_allprice_tv);
		
		m_ggsp_add_gwc_tv=(TextView)findViewById(R.id.m_ggsp_add_gwc_tv);
		
		ggsp_gwc_low_price_tv=(TextView)findViewById(R.id.ggsp_gwc_low_price_tv);
		
		// doInBackground only calls the empty initData; setView runs from onPostExecute, after the
		// good's fields have been filled by setData.
		new InitTask(M_GGSPActivity.this, false, false, null).execute();
		
		// setData parses the count EditText, so it must come after that view is looked up.
		setData();
	}
	
	private void no_WifiInitListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Offline exit sets no result, so the caller gets no price or cart data.
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});
	}
	
	/**
	 * 监听的初始化
	 */
	private void InitListener() {

		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Parses the labels setView writes; they must hold plain numbers or parseDouble
				// throws.
				double price=Double.parseDouble((ggsp_gwc_allprice_tv.getText().toString()));
				double cj=Double.parseDouble(ggsp_gwc_low_price_tv.getText().toString());
				Intent intent_back=new Intent();

				intent_back.putExtra("price", price);
				intent_back.putExtra("cj", cj);
				intent_back.putExtra("list_gwc", (Serializable)list_gwc);
				intent_back.putExtra("lb", lb);
				setResult(GWC_BACK, intent_back);
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});
		
		// Every text change, including setText from the buttons, handler_count and setAllprice,
		// posts a MSG_KEY message with the new text. handler_count is assigned at the end of this
		// method, before any such change can occur.
		ggsp_good_count_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Message msg=new Message();
				msg.what=MSG_KEY;
				Bundle b=new Bundle();
				b.putString("value", s.toString());
				
				msg.setData(b);
				handler_count.sendMessage(msg);
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// At 99999999 or more the count is pinned to 99999999; otherwise it goes up by one.
		// Example: dj "2.5" and count 3 give 10.0. Any parse failure, such as empty text, is
		// caught and nothing changes.
		ggsp_good__plus_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					if (Integer.parseInt(ggsp_good_count_et.getText().toString())>=99999999) {
						all_price=Double.parseDouble(dj)*(99999999) +"";
						ggsp_good_count_et.setText("99999999");
						ggsp_good_count_et.setSelection("99999999".length());
						ggsp_good_allprice_tv.setText(all_price);
					}else {
						num=Integer.parseInt(ggsp_good_count_et.getText().toString());
						all_price=(float)(Double.parseDouble(dj)*(num+1))+"";
						all_num=(num+1)+"";
						ggsp_good_count_et.setText(all_num);
						ggsp_good_count_et.setSelection(all_num.length());
						BigDecimal  decimal=new BigDecimal(all_price);
						BigDecimal rightResult=decimal.setScale(1, RoundingMode.HALF_UP);
						// The setText above has already queued a MSG_KEY message, so setAllprice
						// runs after this click returns and rewrites the subtotal for the new
						// count.
						ggsp_good_allprice_tv.setText(rightResult+"");
					}
				} catch (Exception e) {
				}
				
			}
		});
		
		// The count never drops below 1: at 1 a click does nothing. The unrounded subtotal written
		// here is replaced when the queued watcher message reaches setAllprice.
		ggsp_good__minus_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				num=Integer.parseInt(ggsp_good_count_et.getText().toString());
				if (num>1) {
					all_price=(float)(Double.parseDouble(dj)*(num-1))+"";
					all_num=(num-1)+"";
					ggsp_good_count_et.setText(all_num);
					ggsp_good_count_et.setSelection(all_num.length());
					ggsp_good_allprice_tv.setText(all_price);
				}
			}
		});
		
		m_ggsp_add_gwc_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The task is built with a progress dialog and not cancelable. Its result string
				// selects the branch: State "false" shows ErrDes, "success" updates the BLD id,
				// any other string is shown as a toast.
				new addGoodTask(M_GGSPActivity.this, true, false, new PortTask.HttpCallback() {
					@Override
					public void onComplate(String jsonStr, String State, String ErrDes) {
						if ("false".equals(State)) {
							Toast.makeText(M_GGSPActivity.this, ErrDes, Toast.LENGTH_SHORT).show();
						} else if (jsonStr.equals("success")) {
							
							// A shop id starting with "m" carries a comma list of ids after the
							// "m". Ids from multi-id cart entries are counted: first sighting goes
							// to list_falseid, second to list_temp, and third to list_main and
							// onto m_id. Example: three entries of "m1,2" leave m_id "m1,2,".
							if (m_ggsp.getShop_id().substring(0,1).equals("m")) {
								List<String> list_falseid=new ArrayList<String>();
								List<String> list_temp=new ArrayList<String>();
								List<String> list_main=new ArrayList<String>();
								for (int i = 0; i < list_gwc.size(); i++) {
									if (list_gwc.get(i).getBld_id().contains(",")) {
										for (int j = 0; j < list_gwc.get(i).getBld_id().substring(1).split(",").length; j++) {
											if (!list_falseid.contains(list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
												list_falseid.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
											}else {
												if (!list_temp.contains( list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
													list_temp.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
												}else {
													if (!list_main.contains( list_gwc.get(i).getBld_id().substring(1).split(",")[j])) {
														list_main.add(list_gwc.get(i).getBld_id().substring(1).split(",")[j]);
														m_id+=list_gwc.get(i).getBld_id().substring(1).split(",")[j]+",";
													}
												}
											}
										}
									}else {
										// For a single-id entry, if m_id already lists ids and one
										// equals this entry's id without its first character, m_id
										// is reset to just that id. With m_id "m4,7," and entry
										// "m7" it becomes "m7,".
										if(m_id.contains(",")){											
											for (int j = 0; j < m_id.substring(1).split(",").length; j++) {
												if (list_falseid.contains(m_id.substring(1).split(",")[j])) {
													list_falseid.add(m_id.substring(1).split(",")[j]);
												}else {
													if (m_id.substring(1).split(",")[j].equals(list_gwc.get(i).getBld_id().substring(1))) {
														System.out.println(m_id.substring(1).split(",")[j]);
														String id=m_id.substring(1).split(",")[j]+",";
														m_id="m";
														m_id+=id;
														
													}
												}
											}
										}else {
											// With m_id still holding no comma, the entry's id is
											// appended: m_id "m" and entry "m7" give "m7,".
											if (!m_id.equals(list_gwc.get(i).getBld_id())) {
												m_id+=list_gwc.get(i).getBld_id().substring(1)+",";
											}
										}
									}
								}
								// In the is_check path list_gwc holds at least the entry just
								// added, so get(0) has a value; m_id is not used there.
								if (is_check) {
									MfujinApplication.getInstance().getConstants().setBLD_id(list_gwc.get(0).getBld_id());
								}else {
									System.out.println(m_id.substring(0, m_id.length()-1)+"ssssssssssssssss");
									// Drops the trailing comma, so "m7," is stored as "m7".
									MfujinApplication.getInstance().getConstants().setBLD_id(m_id.substring(0, m_id.length()-1));
								}
							}else {
								// A shop id not starting with "m" is stored unchanged.
								MfujinApplication.getInstance().getConstants().setBLD_id(m_ggsp.getShop_id());
							}
							setView();
						}else {
							Toast.makeText(M_GGSPActivity.this, jsonStr, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
			}
		});
		/**
		 * 所有价格的计算（handler）
		 */
		handler_count=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_KEY:
					// The test reads the EditText itself, not the message value. Empty text
					// becomes "0", which posts another message, and setAllprice turns that 0 into
					// 1.
					if (!ggsp_good_count_et.getText().toString().equals("")) {
						setAllprice(msg.getData().get("value").toString());					
					}
					else {
						ggsp_good_count_et.setText("0");
					}
					
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置数据
	 */
	private void setData() {	
		
		linear_top_center_title_tv.setText(m_ggsp.getName());
		ggsp_good_name_tv.setText(m_ggsp.getName());
		// Show type 1 loads jj_url into the WebView and hides the text; any other value hides the
		// WebView and shows spjj.
		if (m_ggsp.getShow_type()==1) {
			ggsp_good_format_tv.setVisibility(View.GONE);
			ggsp_good_wv.loadUrl(m_ggsp.getJj_url());
		}else {
			ggsp_good_wv.setVisibility(View.GONE);
			ggsp_good_format_tv.setText(m_ggsp.getSpjj());
		}
	
		// dj becomes zkj unless it is "0" or empty, in which case lsj is used and the
		// struck-through old price is hidden.
		if (m_ggsp.getZkj().equals("0")||m_ggsp.getZkj().equals("")) {
			ggsp_good_oldprice_tv.setVisibility(View.GONE);
			dj=m_ggsp.getLsj();
			ggsp_good_nowprice_tv.setText(getString(R.string.ggsp_yj_title)+m_ggsp.getLsj());
			// This first subtotal uses the count the layout starts with and is not rounded to one
			// decimal.
			all_price=(float)(Double.parseDouble(m_ggsp.getLsj())*Integer.parseInt(ggsp_good_count_et.getText().toString()))+"";
			ggsp_good_allprice_tv.setText(all_price);
		}else {
			ggsp_good_oldprice_tv.setVisibility(View.VISIBLE);
			dj=m_ggsp.getZkj();
			ggsp_good_nowprice_tv.setText(getString(R.string.ggsp_zkj_title)+m_ggsp.getZkj());
			ggsp_good_oldprice_tv.setText(getString(R.string.ggsp_yj_title)+m_ggsp.getLsj());
			all_price=(float)(Double.parseDouble(m_ggsp.getZkj())*Integer.parseInt(ggsp_good_count_et.getText().toString()))+"";
			ggsp_good_allprice_tv.setText(all_price);						
		}
		ImageLoader.getInstance().displayImage(m_ggsp.sptp, ggsp_image_iv,
				ImageLoaderUtil.getPoints());
	}
	
	/**
	 * 设置所有商品小计
	 * @param value 输入框输入数量
	 */
	private void setAllprice(String value) {
		try {
			// A zero count is replaced by 1. That setText posts its own message, while this call
			// still goes on with 0 and writes 0.0, which the follow-up message then rewrites for a
			// count of 1.
			if (Integer.parseInt(value)==0) {
				ggsp_good_count_et.setText("1");
				ggsp_good_count_et.setSelection(1);
			}
			// The float cast trims double noise before rounding to one decimal, HALF_UP. Example:
			// dj "1.25" and value "3" give 3.75, shown as 3.8.
			all_price=(float)(Double.parseDouble(dj)*Integer.parseInt(value))+"";
			BigDecimal  decimal=new BigDecimal(all_price);
			BigDecimal rightResult=decimal.setScale(1, RoundingMode.HALF_UP);
			ggsp_good_allprice_tv.setText(rightResult+"");
			
			// Above eight digits the last typed digit is dropped: "123456789" becomes 12345678 and
			// the subtotal is recomputed for it. Input past int range throws
			// NumberFormatException, which is caught, leaving the views as they were.
			if (Integer.parseInt(value)>99999999) {
				all_price=Double.parseDouble(dj)*Integer.parseInt(value.substring(0, value.length()-1))+"";
				ggsp_good_count_et.setText(value.substring(0, value.length()-1));
				ggsp_good_count_et.setSelection(value.substring(0, value.length()-1).length());
				BigDecimal  decimal_all=new BigDecimal(all_price);
				BigDecimal rightResult_all=decimal_all.setScale(1, RoundingMode.HALF_UP);
				ggsp_good_allprice_tv.setText(rightResult_all+"");
			}else {
				all_price=(float)(Double.parseDouble(dj)*Integer.parseInt(value))+"";
			}
		} catch (NumberFormatException e) {
		}
	}
	
	private void initData() {
	}
	
	private void setView() {
		
		// Each entry adds zkj times count, with lsj standing in when zkj is zero. Example: 2 × lsj
		// 3.5 with empty zkj plus 1 × zkj 1.5 gives 8.5.
		price=0;
		// With an empty cart the total label is left as it was, while price stays 0 for the cj
		// step.
		if (list_gwc.size()>0) {
			for (int i = 0; i < list_gwc.size(); i++) {
				double zkj=list_gwc.get(i).getZkj().equals("")?0:Double.parseDouble(list_gwc.get(i).getZkj());
				
				// An empty zkj, or one of zero ("0", "0.00"), means no discount, so lsj is used instead.
				if (zkj==0) {
					zkj=Double.parseDouble(list_gwc.get(i).getLsj());
				}
				int count=list_gwc.get(i).getCount();
				// The float cast keeps the sum at float precision per entry; the string-based
				// BigDecimal below then rounds it to one decimal, HALF_UP.
				price+=(double)((float)zkj*count);
			}
			BigDecimal  decimal=new BigDecimal(String.valueOf(price));
			BigDecimal rightResult=decimal.setScale(1, RoundingMode.HALF_UP);
			ggsp_gwc_allprice_tv.setText(rightResult+"");
		}
		// cj is qsje minus the cart total, rounded to one decimal and floored at 0: qsje "20" and
		// a total of 8.5 give 11.5. With lb null or its state false the label is not touched.
		if (lb!=null) {
			if (lb.getState()) {
				double cj=(Double.parseDouble(lb.getJsonObj().getQsje()))-price;
				if (cj>0) {
					ggsp_gwc_low_price_tv.setText(new BigDecimal(String.valueOf(cj)).setScale(1, RoundingMode.HALF_UP)+"");
				}else {
					ggsp_gwc_low_price_tv.setText("0");
				}
			}	
		}
	}
	
	/**
	 * Only used to call setView on the main thread once the page is built.
	 */
	private class InitTask extends PortTask{

		public InitTask(Context context, boolean isShowDialog,boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog,cancelable, httpCallback);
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
	/**
	 * 商品添加购物车
	 */
	private class addGoodTask extends PortTask{

		public addGoodTask(Context context, boolean isShowDialog,boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog,cancelable, httpCallback);
		}
		
		@Override
		protected String doInBackground(Object... params) {
			// Both branches build the same entry from m_ggsp; they differ in where it is checked
			// and stored.
			if (is_check) {
				List<M_DDMX> gwcList=new ArrayList<M_DDMX>();
				// The stored entries are copied into a new list, and the checks below run on that
				// copy.
				gwcList.addAll(gwcDao.getJson(IMEI,ICCID));
				// Only the first character of the shop id is compared: "m" or anything else.
				String key=m_ggsp.getShop_id().substring(0,1);
				// A cart entry with the same good id stops the add. For a plain shop id every
				// entry must have exactly that building id. For an "m" id every entry must also
				// start with "m", and hold each id of this shop.
				for (int i = 0; i < gwcList.size(); i++) {
					if (gwcList.get(i).getGood_id().equals(m_ggsp.getId()+"")) {
						return getString(R.string.m_gwc_has_error_text);
					}else {
						if (key.equals("m")) {
							for (int j = 0; j < gwcList.get(i).getBld_id().substring(1).split(",").length; j++) {
								String key_bid=gwcList.get(i).getBld_id().substring(0, 1);
								if (!key_bid.equals("m")) {
									return getString(R.string.m_gwc_add_error_text);
								}else {
									for (int o = 0; o < gwcList.get(i).getBld_id().substring(1).split(",").length; o++) {
										for (int p = 0; p < m_ggsp.getShop_id().substring(1).split(",").length; p++) {
											if (!M_D.isHave(gwcList.get(i).getBld_id().substring(1).split(","), m_ggsp.getShop_id().substring(1).split(",")[p])) {
												return getString(R.string.m_gwc_add_error_text);
											}
										}
									}
								}
							}
						}else {
							if (!gwcList.get(i).getBld_id().equals(m_ggsp.getShop_id())) {
								return getString(R.string.m_gwc_add_error_text);
							}
						}
					}
				}
				// The count comes from the EditText at the moment the task runs. The entry joins
				// list_gwc before it is stored as JSON with the shop id, so setView sees it on
				// return.
				M_DDMX gw=new M_DDMX();
				gw.setCount(Integer.parseInt(ggsp_good_count_et.getText().toString()));
				gw.setGood_name(m_ggsp.getName());
				gw.setGood_url(m_ggsp.getSptp());
				gw.setGood_id(m_ggsp.getId()+"");
				gw.setLsj(m_ggsp.getLsj());
				gw.setZkj(m_ggsp.getZkj());
				gw.setClass_id(m_ggsp.getClass_id());
				gw.setBld_id(m_ggsp.getShop_id());
				gw.setGtin(m_ggsp.getId()+"");
				list_gwc.add(gw);
				gwjson=JSON.toJSONString(gw);
				gwcDao.insert(gwjson, m_ggsp.getShop_id() ,IMEI, ICCID);
			}else {
				M_DDMX gw=new M_DDMX();
				gw.setCount(Integer.parseInt(ggsp_good_count_et.getText().toString()));
				gw.setGood_name(m_ggsp.getName());
				gw.setGood_url(m_ggsp.getSptp());
				gw.setGood_id(m_ggsp.getId()+"");
				gw.setLsj(m_ggsp.getLsj());
				gw.setZkj(m_ggsp.getZkj());
				gw.setClass_id(m_ggsp.getClass_id());
				gw.setBld_id(m_ggsp.getShop_id());
				gw.setGtin(m_ggsp.getId()+"");
				gwjson=JSON.toJSONString(gw);			
				System.out.println(gwjson);
				// The entry is sent as JSON together with the phone number from the app constants.
				String[] s={"ddmxjson="+gwjson,"sjh="+MfujinApplication.getInstance().getConstants().getPhone_num()};
				try {
					String result=M_HELPER.getInstance(M_GGSPActivity.this).wcfExecObject("M_S_GWC", "AddGWC", s);
					System.out.println(result);
					YZM_RETURN slb=JSON.parseObject(result, YZM_RETURN.class);
					// The entry joins list_gwc only when the reply's jsonObj is "true"; otherwise
					// ErrDes becomes the task result and the callback shows it as a toast.
					if (slb.jsonObj.equals("true")) {
						list_gwc.add(gw);
					}else{
						return slb.ErrDes;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}		
			//获取楼宇配送信息
			if (lb==null&&list_gwc.size()!=0) {
				String[] value_bld={"id="+m_ggsp.getShop_id()};
				String result_bld=M_HELPER.getInstance(M_GGSPActivity.this).wcfExec("M_S_BLD", "GetBLDXX", value_bld);
				lb=JSON.parseObject(result_bld, M_LBReturn.class);
			}
			// The add-to-cart callback in InitListener tests for "success"; every other string
			// returned here is error text it shows as a toast, and a failed call's null arrives
			// there as State "false".
			return "success";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is handled and consumed; other keys go to the
		// default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			// The offline layout has no price labels: there the key does what its back button does.
			if (ggsp_gwc_allprice_tv==null) {
				back.performClick();
				return true;
			}

			// Builds the same result the back button returns, so both exits give the caller price,
			// cj, list_gwc and lb.
			double price=Double.parseDouble((ggsp_gwc_allprice_tv.getText().toString()));
			double cj=Double.parseDouble(ggsp_gwc_low_price_tv.getText().toString());
			Intent intent_back=new Intent();
			intent_back.putExtra("price", price);
			intent_back.putExtra("cj", cj);
			intent_back.putExtra("list_gwc", (Serializable)list_gwc);
			intent_back.putExtra("lb", lb);
			setResult(GWC_BACK, intent_back);
			sendBroadcast(new Intent("Home_AdReceiver"));
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Tags the watcher's count messages; handler_count ignores any other what value.
	 */
	private static final int MSG_KEY=0x1234;
}
