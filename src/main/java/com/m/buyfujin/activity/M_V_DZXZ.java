/*
 * Lets the user choose an address and hands it back to the calling screen through setResult with
 * DZ_BACK and the extras dz, lon and lat. With a network, onCreate starts a Baidu location client
 * and an InitTask. The first fix stores lon and lat and runs InitTask again: its background step
 * fetches the address text for those coordinates and the district, community and estate tree, and
 * its UI step shows the address and lays the districts out as wrapping rows of tappable text.
 * Tapping a district fills the community rows from it, tapping a community fills the estate rows,
 * and tapping an estate returns it with its own coordinates and the joined address; tapping the
 * current-location row returns the looked-up address instead. The lists, the address strings and
 * the two parsed replies are fields shared by these steps; the replies are written on the task's
 * background thread before setView reads them on the UI thread. Without a network only a title bar
 * with a back icon is shown.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_DDXZReturn;
import com.m.buyfujin.entity.M_DXXX;
import com.m.buyfujin.entity.M_LOCATIONReturn;
import com.m.buyfujin.entity.M_SQXX;
import com.m.buyfujin.entity.M_XQXX;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;

import java.util.ArrayList;
import java.util.List;

public class M_V_DZXZ extends Activity{
	/**
	 * Result code the caller receives when an address was chosen; each path in this class that
	 * returns a choice sets it with an Intent carrying dz, lon and lat.
	 */
	public static final int DZ_BACK = 3;
	// 地址层级：市区、社区、小区
	private static final int DZ_DQ = 0;
	private static final int DZ_SQ = 1;
	private static final int DZ_XQ = 2;
	/**
	 * Containers for the wrapped rows of each level; each setXxView method empties its own
	 * container and refills it.
	 */
	private ViewGroup m_v_dzxz_dq_ll, m_v_dzxz_sq_ll, m_v_dzxz_xq_ll;
	/**
	 * Right margin after each item and bottom margin of each row, passed to setMargins; both are
	 * 0, so the width bookkeeping in the row builders subtracts nothing for them.
	 */
	final int itemMargins = 0;
	final int lineMargins = 0;
	/*
	 * 这是顶部布局
	 */
	private RelativeLayout top_rl;
	private TextView home_top_center_tv;
	private ImageView home_top_left_iv;
	private ImageView home_top_center_iv;
	/*
	 * 这是页面数据对应的布局
	 */
	private LinearLayout m_v_dzxz_sq_main_ll,m_v_dzxz_xq_main_ll;
	/**
	 * Parsed tree reply, written in InitTask's background step and read by setView on the UI
	 * thread.
	 */
	private M_DDXZReturn m_dzxzReturn;
	/**
	 * list_dq holds the districts of the last successful reply, list_sq the communities of the
	 * district last tapped, list_xq the estates of the community last tapped; each lower list is
	 * cleared and rebuilt from the one above it.
	 */
	private List<M_DXXX> list_dq = new ArrayList<M_DXXX>();
	private List<M_SQXX> list_sq = new ArrayList<M_SQXX>();
	private List<M_XQXX> list_xq = new ArrayList<M_XQXX>();
	private M_LOCATIONReturn m_locationReturn;
	/*
	 * 这是百度定位相关
	 */
	private LocationClient mLocationClient;
	/**
	 * Stored as strings; null until the first fix, then the fix's values, replaced by the estate's
	 * own coordinates when an estate is tapped.
	 */
	private String lon=null;
	private String lat=null;
	private LinearLayout location_ll;
	private TextView my_location_tv;
	private String address="";
	private String address_dq="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不是 RESULT_CANCELED，返回时首页的购物车合计不被清零
		setResult(RESULT_OK);
		// Without a network the location client is never created, which is why onDestroy checks it
		// for null.
		if (MTool.netWorkCheck(this)) {
			setContentView(R.layout.m_v_dzxz);
			InitView();
			InitListener();
			/*
			 * 百度的地图相关的监听
			 */
			getLocation(0);
			// This first run happens before any fix, so initData asks with lon and lat still null;
			// InitDataListener runs the task again once a fix arrives, and that second setView
			// redraws the districts.
			new InitTask(this, true, false, null).execute();
		}else{
			setContentView(R.layout.no_wifi_sy);
			no_WifiInitView();
			no_WifiInitListener();
		}

	}
	
	/**
	 * 监听
	 */
	private void no_WifiInitListener() {
		home_top_left_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In the offline layout the back icon also sends the Home_AdReceiver broadcast,
				// like the hardware back key in onKeyDown; the online back icon only finishes.
				sendBroadcast(new Intent("Home_AdReceiver"));
				finish();
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void no_WifiInitView() {
		//隐藏掉顶部左上方的广告图标和教学按钮五个小图标
		View ss_top = findViewById(R.id.ss_top);
		ss_top.setVisibility(View.GONE);
		//网络异常显示正在加载动画
		ImageView welcome_iv = (ImageView) findViewById(R.id.welcome_iv);
		welcome_iv.setVisibility(View.GONE);
		//布局
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		// LayoutParams are read by the view's parent, so this class has to fit top_rl's parent in
		// no_wifi_sy, while InitView uses LinearLayout params for m_v_dzxz.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params);
		// 标题
		home_top_center_tv = (TextView) findViewById(R.id.home_top_center_tv);
		home_top_center_tv.setText(getString(R.string.dzxz_title));
		// 左上角的返回图标
		home_top_left_iv = (ImageView) findViewById(R.id.home_top_left_iv);
		home_top_left_iv.setImageResource(R.drawable.xx_back);
		// 右上角的图表
		home_top_center_iv = (ImageView) findViewById(R.id.home_top_center_iv);
		home_top_center_iv.setImageResource(R.drawable.location);
		//底部购买按钮布局
		View bottom_rl= findViewById(R.id.bottom_rl);
		bottom_rl.setVisibility(View.GONE);
	
	}

	/**
	 * 初始化View
	 */
	private void InitView() {
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		int top_height = MTool.dip2px(this, 50);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, top_height);
		top_rl.setLayoutParams(params);
		// 标题
		home_top_center_tv = (TextView) findViewById(R.id.home_top_center_tv);
		home_top_center_tv.setText(getString(R.string.dzxz_title));
		// 左上角的返回图标
		home_top_left_iv = (ImageView) findViewById(R.id.home_top_left_iv);
		home_top_left_iv.setImageResource(R.drawable.xx_back);
		// 右上角的图表
		home_top_center_iv = (ImageView) findViewById(R.id.home_top_center_iv);
		home_top_center_iv.setImageResource(R.drawable.location);
		/*
		 * 定位相关的
		 */
		location_ll = (LinearLayout) findViewById(R.id.location_ll);
		my_location_tv = (TextView) findViewById(R.id.my_location_tv);
		/*
		 * 数据相关的、
		 */
		m_v_dzxz_dq_ll = (ViewGroup) findViewById(R.id.m_v_dzxz_dq_ll);
		m_v_dzxz_sq_ll = (ViewGroup) findViewById(R.id.m_v_dzxz_sq_ll);
		m_v_dzxz_xq_ll = (ViewGroup) findViewById(R.id.m_v_dzxz_xq_ll);
		m_v_dzxz_sq_main_ll = (LinearLayout) findViewById(R.id.m_v_dzxz_sq_main_ll);
		m_v_dzxz_xq_main_ll = (LinearLayout) findViewById(R.id.m_v_dzxz_xq_main_ll);
		// INVISIBLE keeps the space of the community and estate panels while hiding them until a
		// district or community is tapped.
		m_v_dzxz_sq_main_ll.setVisibility(View.INVISIBLE);
		m_v_dzxz_xq_main_ll.setVisibility(View.INVISIBLE);

	}

	/**
	 * 初始化监听
	 */
	private void InitListener() {
		home_top_left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//当前位置监听
		location_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs m_locationReturn, which is set only by initData or ADDTask. After a failed
				// request it is null, and the tap only tells so.
				if (m_locationReturn == null) {
					Toast.makeText(M_V_DZXZ.this, "系统服务异常!", Toast.LENGTH_SHORT).show();
					return;
				}
				// lon and lat are whatever the last fix stored, or null if no fix has arrived yet.
				String dz = m_locationReturn.getJsonObj();
				Intent intent = new Intent();
				intent.putExtra("lon", lon);
				intent.putExtra("lat", lat);
				intent.putExtra("dz", dz);
				setResult(DZ_BACK, intent);
				finish();
			}
		});
	}

	/**
	 * 获取数据相关的
	 */
	private void initData() {
		// Runs on InitTask's background thread, so both requests block here; setView treats a null
		// result from either as a failure.
		String location = M_HELPER.getInstance(M_V_DZXZ.this).getADD(lon, lat);
		m_locationReturn = JSON.parseObject(location,
				M_LOCATIONReturn.class);

		String string_dz = M_HELPER.getInstance(M_V_DZXZ.this).GetData(8, null);
		m_dzxzReturn = JSON.parseObject(string_dz, M_DDXZReturn.class);
		System.out.println(string_dz);
	}

	/**
	 * 初始化的View
	 */
	private void setView() {
		// No reply to either request (a failed request) is told, and the screen keeps what it
		// shows.
		if (m_locationReturn == null || m_dzxzReturn == null) {
			Toast.makeText(M_V_DZXZ.this, "系统服务异常!", Toast.LENGTH_SHORT).show();
			return;
		}
		my_location_tv.setText(getString(R.string.dzxz_wddz_title)
				+ m_locationReturn.getJsonObj());
		// Refilled here on the UI thread, which reads list_dq. When the reply's state is false,
		// list_dq keeps its previous contents.
		if (m_dzxzReturn.isState()) {
			list_dq.clear();
			list_dq.addAll(m_dzxzReturn.getJsonObj().getdQJH());
		}
		// An empty list leaves the district container as it was; only a non-empty one is redrawn.
		if (list_dq.size() > 0) {
			setDQView();
		}
	}

	/**
	 * 获取位置
	 */
	private void getADD() {
		// Only MyLocationListener calls this, and only getLocation with a non-zero flag installs
		// that listener.
		new ADDTask(this, true, false, new PortTask.HttpCallback() {
			
			@Override
			public void onComplate(String jsonStr, String State, String ErrDes) {
				if (m_locationReturn == null) {
					Toast.makeText(M_V_DZXZ.this, ErrDes, Toast.LENGTH_SHORT).show();
					return;
				}
				my_location_tv.setText(getString(R.string.dzxz_wddz_title)
						+ m_locationReturn.getJsonObj());
				String dz = m_locationReturn.getJsonObj();
				Intent intent = new Intent();
				intent.putExtra("dz", dz);
				intent.putExtra("lon", lon);
				intent.putExtra("lat", lat);
				setResult(DZ_BACK, intent);
				finish();
			}
		}).execute();
	}

	/**
	 * 设置市区
	 */
	private void setDQView() {
		// Flow layout: items go left to right in horizontal rows, and a new row starts when the
		// next item is wider than the space left. An item's width is the sample TextView's left
		// and right compound padding plus its text measured with a Paint at that TextView's text
		// size. Example with a 300 px container and three 120 px items: 300 > 120 adds the first
		// and leaves 180, 180 > 120 adds the second and leaves 60, 60 is not > 120 so the third
		// opens a new row and leaves 180.
		m_v_dzxz_dq_ll.removeAllViews();
		// getMeasuredWidth comes from the container's last measure pass, so the rows are sized for
		// the width it had then.
		int mPrimeMargins = this.itemMargins;
		// textview 属性
		int containerWidth = m_v_dzxz_dq_ll.getMeasuredWidth()
				- m_v_dzxz_dq_ll.getPaddingRight()
				- m_v_dzxz_dq_ll.getPaddingLeft();
		LayoutInflater inflater = getLayoutInflater();
		Paint mPaint = new Paint();
		// Inflated only as a sample to read padding and text size; it is never added to the
		// screen.
		TextView tv = (TextView) inflater.inflate(R.layout.m_dzxz_item_textview,
				null);
		float text_view_padding = tv.getCompoundPaddingLeft()
				+ tv.getCompoundPaddingRight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, mPrimeMargins, lineMargins);
		mPaint.setTextSize(tv.getTextSize());

		// The first row is attached before the loop, so when the first item is wider than a whole
		// row, this row stays empty and the item opens the next one; resetTextViewMarginsRight
		// returns early on such an empty row.
		LinearLayout layout_line = new LinearLayout(this);
		LinearLayout.LayoutParams layout_params_matchWrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_line.setLayoutParams(layout_params_matchWrap);
		layout_line.setOrientation(LinearLayout.HORIZONTAL);
		m_v_dzxz_dq_ll.addView(layout_line);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, 0, 0, lineMargins);
		int width = containerWidth;
		for (int i = 0; i < list_dq.size(); i++) {
			int id = list_dq.get(i).getiD();
			String text = list_dq.get(i).getName();
			float textLength = text_view_padding + mPaint.measureText(text);
			if (width > textLength) {
				addItemView(inflater, layout_line, params, text, DZ_DQ, id);
			} else {
				// 换行之前重新设置最后一个textview的右边距（修改边距）
				resetTextViewMarginsRight(layout_line);
				// 换行
				layout_line = new LinearLayout(this);
				layout_line.setLayoutParams(linearLayoutParams);
				layout_line.setOrientation(LinearLayout.HORIZONTAL);
				addItemView(inflater, layout_line, params, text, DZ_DQ, id);
				// The new row is attached after its first item and becomes the target of the
				// following items through layout_line.
				m_v_dzxz_dq_ll.addView(layout_line);
				// Reset here and then reduced below by this same item, so the new row starts with
				// containerWidth minus this item.
				width = containerWidth;
			}
			// Rounds the remaining width to the nearest pixel, e.g. 300 - 119.4 = 180.6 becomes
			// 181, then takes off the item margin; an item wider than the row drives width
			// negative, so the next item always opens a new row.
			width = (int) (width - textLength + 0.5F) - mPrimeMargins;

		}
		// 重新设置最后一个textview的右边距（修改边距）
		resetTextViewMarginsRight(layout_line);
	}

	/**
	 * 设置社区
	 * 
	 * @param sqid
	 */
	private void setSQView(int sqid) {
		// Gathers the communities of every district whose id equals sqid; an unknown id leaves
		// list_sq empty and the container holding one empty row.
		list_sq.clear();
		m_v_dzxz_sq_ll.removeAllViews();
		for (int i = 0; i < list_dq.size(); i++) {
			if (sqid == list_dq.get(i).getiD()) {
				list_sq.addAll(list_dq.get(i).getsQJH());
			}
		}
		int mPrimeMargins = this.itemMargins;
		// textview 属性
		int containerWidth = m_v_dzxz_sq_ll.getMeasuredWidth()
				- m_v_dzxz_sq_ll.getPaddingRight()
				- m_v_dzxz_sq_ll.getPaddingLeft();
		LayoutInflater inflater = getLayoutInflater();
		Paint mPaint = new Paint();
		TextView tv = (TextView) inflater.inflate(R.layout.m_dzxz_item_textview,
				null);
		float text_view_padding = tv.getCompoundPaddingLeft()
				+ tv.getCompoundPaddingRight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, mPrimeMargins, lineMargins);
		mPaint.setTextSize(tv.getTextSize());

		LinearLayout layout_line = new LinearLayout(this);
		LinearLayout.LayoutParams layout_params_matchWrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_line.setLayoutParams(layout_params_matchWrap);
		layout_line.setOrientation(LinearLayout.HORIZONTAL);
		m_v_dzxz_sq_ll.addView(layout_line);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, 0, 0, lineMargins);
		// Same row wrapping as setDQView, over list_sq.
		int width = containerWidth;
		for (int i = 0; i < list_sq.size(); i++) {
			int id = list_sq.get(i).getId();
			String text = list_sq.get(i).getName();
			float textLength = text_view_padding + mPaint.measureText(text);
			if (width > textLength) {
				addItemView(inflater, layout_line, params, text, DZ_SQ, id);
			} else {
				// 换行之前重新设置最后一个textview的右边距（修改边距）
				resetTextViewMarginsRight(layout_line);
				// 换行
				layout_line = new LinearLayout(this);
				layout_line.setLayoutParams(linearLayoutParams);
				layout_line.setOrientation(LinearLayout.HORIZONTAL);
				addItemView(inflater, layout_line, params, text, DZ_SQ, id);
				m_v_dzxz_sq_ll.addView(layout_line);
				width = containerWidth;
			}
			width = (int) (width - textLength + 0.5F) - mPrimeMargins;

		}
		// 重新设置最后一个textview的右边距（修改边距）
		resetTextViewMarginsRight(layout_line);
	}

	/**
	 * 设置小区
	 * 
	 * @param xqid
	 */
	private void setXQView(int xqid) {
		// Reads list_sq, so it relies on setSQView having run for the district that holds this
		// community; list_xq gets the estates of each community whose id equals xqid.
		list_xq.clear();
		m_v_dzxz_xq_ll.removeAllViews();
		for (int i = 0; i < list_sq.size(); i++) {
			if (xqid == list_sq.get(i).getId()) {
				list_xq.addAll(list_sq.get(i).getxQJH());
			}
		}
		int mPrimeMargins = this.itemMargins;
		// textview 属性
		int containerWidth = m_v_dzxz_xq_ll.getMeasuredWidth()
				- m_v_dzxz_xq_ll.getPaddingRight()
				- m_v_dzxz_xq_ll.getPaddingLeft();
		LayoutInflater inflater = getLayoutInflater();
		Paint mPaint = new Paint();
		TextView tv = (TextView) inflater.inflate(R.layout.m_dzxz_item_textview,
				null);
		float text_view_padding = tv.getCompoundPaddingLeft()
				+ tv.getCompoundPaddingRight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, mPrimeMargins, lineMargins);
		mPaint.setTextSize(tv.getTextSize());

		LinearLayout layout_line = new LinearLayout(this);
		LinearLayout.LayoutParams layout_params_matchWrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_line.setLayoutParams(layout_params_matchWrap);
		layout_line.setOrientation(LinearLayout.HORIZONTAL);
		m_v_dzxz_xq_ll.addView(layout_line);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, 0, 0, lineMargins);
		// Same row wrapping as setDQView, over list_xq.
		int width = containerWidth;
		for (int i = 0; i < list_xq.size(); i++) {
			int id = list_xq.get(i).getId();
			String text = list_xq.get(i).getName();
			float textLength = text_view_padding + mPaint.measureText(text);
			if (width > textLength) {
				addItemView(inflater, layout_line, params, text, DZ_XQ, id);
			} else {
				// 换行之前重新设置最后一个textview的右边距（修改边距）
				resetTextViewMarginsRight(layout_line);
				// 换行
				layout_line = new LinearLayout(this);
				layout_line.setLayoutParams(linearLayoutParams);
				layout_line.setOrientation(LinearLayout.HORIZONTAL);
				addItemView(inflater, layout_line, params, text, DZ_XQ, id);
				m_v_dzxz_xq_ll.addView(layout_line);
				width = containerWidth;
			}
			width = (int) (width - textLength + 0.5F) - mPrimeMargins;

		}
		// 重新设置最后一个textview的右边距（修改边距）
		resetTextViewMarginsRight(layout_line);
	}

	/**
	 * 重新设置最后一个textview的右边距（修改边距）
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		// An empty row is left as it is. Otherwise it swaps the last item's params for plain
		// WRAP_CONTENT ones, so that item carries no right or bottom margin at the row's end.
		if (viewGroup.getChildCount() == 0) {
			return;
		}
		// The cast holds because rows only receive children from addItemView.
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		// A fresh params object is set rather than editing the one passed in, since that object is
		// shared by every item of the level and changing it would change all their margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tempTextView.setLayoutParams(params);
	}

	/**
	 * 添加View item
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
			LinearLayout.LayoutParams params, String text, final int type, int id) {
		TextView tvItem = (TextView) inflater.inflate(
				R.layout.m_dzxz_item_textview, null);
		tvItem.setText(text);
		// The id is kept as a String tag, which is how the click handler finds each item again
		// with findViewWithTag; the listener gets the same string to compare against.
		tvItem.setTag(String.valueOf(id));
		ItemOnclickListener(tvItem, String.valueOf(id), type);
		viewGroup.addView(tvItem, params);
	}

	/**
	 * 添加 View Item监听
	 * 
	 * @param view
	 * @param tag
	 */
	private void ItemOnclickListener(TextView view, final Object tag,final int type) {
		view.setOnClickListener(new View.OnClickListener() {// 点击事件
					@Override
					public void onClick(View v) {
						
						// type selects the level; tag is the tapped item's id as a String,
						// compared with String.valueOf of each entry's id.
						switch (type) {
						case DZ_DQ:
							try {
								// Estates shown belong to an earlier community, so that panel is
								// hidden until a community of the new district is tapped.
								m_v_dzxz_xq_main_ll.setVisibility(View.INVISIBLE);
								m_v_dzxz_sq_main_ll.setVisibility(View.VISIBLE);
								// Walks every district so the tapped one gets top_color and all
								// others get dzxz_text_color, clearing an earlier highlight.
								for (int i = 0; i < list_dq.size(); i++) {
									if (String.valueOf(list_dq.get(i).getiD()).equals(tag)) {
										TextView tv = (TextView) m_v_dzxz_dq_ll.findViewWithTag(String.valueOf(list_dq.get(i).getiD()));
										 ColorStateList home_csl = getBaseContext().getResources().getColorStateList(R.color.top_color);
										tv.setTextColor(home_csl);
										// address is built in click order: the district name
										// replaces it (kept in address_dq), a community name
										// follows the district's, and the estate name is appended.
										address=address_dq=list_dq.get(i).getName();
										setSQView(list_dq.get(i).getiD());
									} else {
										TextView tv = (TextView) m_v_dzxz_dq_ll
												.findViewWithTag(String.valueOf(list_dq.get(i).getiD()));
										ColorStateList dzxz_tv = getBaseContext().getResources().getColorStateList(R.color.dzxz_text_color);
										tv.setTextColor(dzxz_tv);
									}
								}
							} catch (Exception e) {
								// An exception here is printed and the rest of the loop is
								// skipped.
								e.printStackTrace();
							}
							break;
						case DZ_SQ:
							try {
								// The community panel is already visible from the district tap;
								// here the estate panel is shown.
								m_v_dzxz_xq_main_ll.setVisibility(View.VISIBLE);
								for (int i = 0; i < list_sq.size(); i++) {
									if (String.valueOf(list_sq.get(i).getId()).equals(tag)) {
										TextView tv = (TextView) m_v_dzxz_sq_ll.findViewWithTag(String.valueOf(list_sq.get(i).getId()));
										 ColorStateList home_csl = getBaseContext().getResources().getColorStateList(R.color.top_color);
										tv.setTextColor(home_csl);
										System.out.println(list_sq.get(i).getId());
										// Built from address_dq, not address, so tapping another
										// community replaces the previous community name: district
										// A then community B gives AB, and a later tap on C gives
										// AC.
										address=address_dq+list_sq.get(i).getName();
										setXQView(list_sq.get(i).getId());
									} else {
										TextView tv = (TextView) m_v_dzxz_sq_ll.findViewWithTag(String.valueOf(list_sq.get(i).getId()));
										ColorStateList dzxz_tv = getBaseContext().getResources().getColorStateList(R.color.dzxz_text_color);
										tv.setTextColor(dzxz_tv);
									}
								}
							} catch (Exception e) {
							}
							break;
						case DZ_XQ:
							try {
								for (int i = 0; i < list_xq.size(); i++) {
									if (String.valueOf(list_xq.get(i).getId()).equals(tag)) {
										// address holds the district and community names from the
										// last community tap, so the extra carries all three names
										// joined with no separator.
										address=address+list_xq.get(i).getName();
										// The estate's own coordinates replace the fix's, so the
										// caller gets the chosen place rather than the device's
										// position.
										lon=list_xq.get(i).getLNG();
										lat=list_xq.get(i).getLAT();
										// dz is the estate name alone while address is the joined
										// names; the flag extra is set only on this path.
										String dz = list_xq.get(i).getName();
										Intent intent = new Intent();
										intent.putExtra("dz", dz);
										intent.putExtra("lon", lon);
										intent.putExtra("lat", lat);
										intent.putExtra("address", address);
										intent.putExtra("flag", 1);
										setResult(DZ_BACK, intent);
										finish();
									}
								}
							} catch (Exception e) {
							}
							break;
						}

					}
				});
	}

	/**
	 * 获取定位
	 */
	private void getLocation(int flag) {
		// Each call builds a new client; the flag decides what the first fix triggers: 0 reloads
		// the screen data through InitTask, any other value fetches the address and returns it
		// through getADD.
		mLocationClient = new LocationClient(this);
		BDLocationListener bdlistener = null;
		if (flag == 0) {
			bdlistener = new InitDataListener();
		} else {
			bdlistener = new MyLocationListener();
		}
		mLocationClient.registerLocationListener(bdlistener);
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		int span = 5000;
		// Both listeners stop the client at the first non-null location, so the 5000 ms interval
		// only repeats until a fix arrives.
		option.setScanSpan(span);
		// 可选，设置是否使用gps
		option.setOpenGps(true);
		// 可选，默认false，设置是否需要位置语义化结果，可以在得到的BDLocation中得到
		// 来自于当前位置的位置描述信息，例如，在北京天安门
		option.setIsNeedAddress(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	private class InitDataListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps requesting.
			if (location != null) {
				// Stopped at the first fix so this reload runs once per client.
				mLocationClient.stop();
				lon = String.valueOf(location.getLongitude());
				lat = String.valueOf(location.getLatitude());

				new InitTask(M_V_DZXZ.this, true, false, null).execute();
			}
		}
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLocationClient.stop();
				lon = String.valueOf(location.getLongitude());
				lat = String.valueOf(location.getLatitude());
				getADD();
			}
			
		}
	}

	/**
	 * Runs initData in the background and setView on the UI thread, with a null callback.
	 */
	private class InitTask extends PortTask {
		public InitTask(Context context, boolean isWaitingDialog,
				boolean isCancelable, HttpCallback callback) {
			super(context, isWaitingDialog, isCancelable, callback);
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
	 * Fills m_locationReturn off the UI thread. The callback passed in from getADD then shows it
	 * and returns it as the result, or tells the failure when there was no reply.
	 */
	private class ADDTask extends PortTask {
		public ADDTask(Context context, boolean isWaitingDialog,
				boolean isCancelable, HttpCallback callback) {
			super(context, isWaitingDialog, isCancelable, callback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Uses the lon and lat that MyLocationListener has just stored.
			String location = M_HELPER.getInstance(M_V_DZXZ.this).getADD(lon, lat);
			m_locationReturn = JSON.parseObject(location, M_LOCATIONReturn.class);
			return "";
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationClient is null when the screen opened without a network; stopping here ends
		// requests if no fix arrived before the screen closed.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key: it sends the Home_AdReceiver broadcast and finishes with the
		// result still RESULT_OK from onCreate; returning true keeps the default back handling
		// from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			sendBroadcast(new Intent("Home_AdReceiver"));
			finish();
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}

}
