/*
 * Fills a fixed grid of eight month cells from a list of M_JTZBYF monthly totals. Each cell shows
 * the Yf text, the English month name, a month icon and a prefixed total price. The constructor
 * builds a map from two-digit month keys to entities that hold the English name and the icon, and
 * getView looks each cell's month up in that map. Every bind first resets the cell to a white
 * background with the main text color, and then positions 1, 3, 4 and 6 repaint it green, gray,
 * blue or pink with white text.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.entity.FamilyboolmonthEntity;
import com.m.buyfujin.entity.M_JTZBYF;
import com.m.buyfujin.widget.SquareLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M_FAMILYBOOKGridAdapter extends BaseAdapter {
	/**
	 * month_key, month_en and icon are parallel arrays: index i in each one describes the same
	 * month, so the constructor pairs "03" with MARCH and icons_march. Reordering only one of the
	 * arrays would mismatch names and icons.
	 */
	private String[] month_key = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };
	private String[] month_en = { "JANUARY", "FEBRUARY", "MARCH", "APRIL",
			"MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER",
			"DECEMBER" };
	private int[] icon = { R.drawable.icons_january, R.drawable.icons_february,
			R.drawable.icons_march, R.drawable.icons_april,
			R.drawable.icons_may, R.drawable.icons_june, R.drawable.icons_july,
			R.drawable.icons_august, R.drawable.icons_september,
			R.drawable.icons_october, R.drawable.icons_november,
			R.drawable.icons_december };
	private Map<String, FamilyboolmonthEntity> map = new HashMap<String, FamilyboolmonthEntity>();
	/**
	 * Only a scratch slot for the constructor loop; each pass stores a fresh entity in map, so no
	 * two keys share one.
	 */
	private FamilyboolmonthEntity familyboolmonthEntity;
	private Context context;
	/**
	 * Replaced by the constructor's list; the cell at position p reads list element p.
	 */
	private List<M_JTZBYF> list= new ArrayList<M_JTZBYF>();

	public M_FAMILYBOOKGridAdapter(Context context,List<M_JTZBYF> list) {
		super();
		for (int i = 0; i < month_en.length; i++) {
			familyboolmonthEntity = new FamilyboolmonthEntity();
			familyboolmonthEntity.setEn_month(month_en[i]);
			familyboolmonthEntity.setIcons(icon[i]);
			map.put(month_key[i], familyboolmonthEntity);
		}
		this.context = context;
		this.list =list;
	}

	@Override
	public int getCount() {
		// The grid always has eight cells, whatever the list size, so entries past index 7 are
		// never shown.
		return 8;
	}

	@Override
	public Object getItem(int arg0) {
		// No item object or id is supplied; getView reads the list directly by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.familybookmonth_item, null);
			viewHolder = new ViewHolder();
			viewHolder.familybookmonth_item_icon_iv = (ImageView) convertView
					.findViewById(R.id.familybookmonth_item_icon_iv);
			viewHolder.familybookmonth_item_rl = (SquareLayout) convertView
					.findViewById(R.id.familybookmonth_item_rl);
			viewHolder.familybookmonth_item_month_zh_tv = (TextView) convertView
					.findViewById(R.id.familybookmonth_item_month_zh_tv);
			viewHolder.familybookmonth_item_month_en_tv = (TextView) convertView
					.findViewById(R.id.familybookmonth_item_month_en_tv);
			viewHolder.familybookmonth_item_price_tv = (TextView) convertView
					.findViewById(R.id.familybookmonth_item_price_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The default look is applied on every bind, so a recycled view that was colored for
		// position 1, 3, 4 or 6 turns white again when it shows another position.
		viewHolder.familybookmonth_item_rl
				.setBackgroundResource(R.drawable.familybook_item_white_background);
		viewHolder.familybookmonth_item_month_zh_tv.setTextColor(context
				.getResources().getColor(
						R.color.familybook_grid_item_main_text_color));
		viewHolder.familybookmonth_item_month_en_tv.setTextColor(context
				.getResources().getColor(
						R.color.familybook_grid_item_main_text_color));
		viewHolder.familybookmonth_item_price_tv.setTextColor(context
				.getResources().getColor(
						R.color.familybook_grid_item_main_text_color));

		// Positions 1, 3, 4 and 6 are tested separately, and each one sets the background and all
		// three text colors, so at most one of them applies to a cell.
		if (position == 1) {
			viewHolder.familybookmonth_item_rl
					.setBackgroundResource(R.drawable.familybook_item_green_background);
			viewHolder.familybookmonth_item_month_zh_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_month_en_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_price_tv.setTextColor(context
					.getResources().getColor(R.color.white));

		}

		if (position == 3) {
			viewHolder.familybookmonth_item_rl
					.setBackgroundResource(R.drawable.familybook_item_gray_background);
			viewHolder.familybookmonth_item_month_zh_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_month_en_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_price_tv.setTextColor(context
					.getResources().getColor(R.color.white));
		}
		if (position == 4) {
			viewHolder.familybookmonth_item_rl
					.setBackgroundResource(R.drawable.familybook_item_blue_background);
			viewHolder.familybookmonth_item_month_zh_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_month_en_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_price_tv.setTextColor(context
					.getResources().getColor(R.color.white));
		}
		if (position == 6) {
			viewHolder.familybookmonth_item_rl
					.setBackgroundResource(R.drawable.familybook_item_pink_background);
			viewHolder.familybookmonth_item_month_zh_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_month_en_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			viewHolder.familybookmonth_item_price_tv.setTextColor(context
					.getResources().getColor(R.color.white));
		}
		
		// The part of Yf after the first '-' is the map key, so "…-03" selects MARCH and
		// icons_march. A list shorter than 8, a Yf without '-', or a key outside 01–12 throws before
		// anything is set, and the cell is emptied, so a recycled view shows nothing of another
		// position.
		try {
			
			viewHolder.familybookmonth_item_icon_iv.setImageResource(map
					.get(list.get(position).getYf().split("-")[1]).getIcons());
			viewHolder.familybookmonth_item_month_zh_tv.setText(list.get(position).getYf());
			// The same key that chose the icon is split out again here to pick the English name; a
			// Yf ending in "-11" shows NOVEMBER.
			viewHolder.familybookmonth_item_month_en_tv
					.setText(map.get(list.get(position).getYf().split("-")[1])
							.getEn_month());
			// The price is the price_top_title string followed by getAll_price exactly as given,
			// with no formatting.
			viewHolder.familybookmonth_item_price_tv.setText(context.getString(R.string.price_top_title)+list.get(position).getAll_price());
		} catch (Exception e) {
			viewHolder.familybookmonth_item_icon_iv.setImageDrawable(null);
			viewHolder.familybookmonth_item_month_zh_tv.setText("");
			viewHolder.familybookmonth_item_month_en_tv.setText("");
			viewHolder.familybookmonth_item_price_tv.setText("");
		}
		
		return convertView;
	}

	/**
	 * Views of one cell, stored in its tag when the cell is first inflated.
	 */
	public class ViewHolder {
		public SquareLayout familybookmonth_item_rl;
		public ImageView familybookmonth_item_icon_iv;
		public TextView familybookmonth_item_month_zh_tv;
		public TextView familybookmonth_item_month_en_tv;
		public TextView familybookmonth_item_price_tv;
	}

}
