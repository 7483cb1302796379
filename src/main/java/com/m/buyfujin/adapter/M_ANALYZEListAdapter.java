/*
 * Draws one bar per M_XFFXLB entry: a colored strip whose width is that entry's share of a total
 * price, a price label in the same color, and an image. Colors come from colorsSort by row
 * position. price is the total the shares are measured against, and both are fixed at
 * construction.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_XFFXLB;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class M_ANALYZEListAdapter extends ArrayAdapter<M_XFFXLB> {

	/**
	 * Holds one color string per row. It needs at least as many entries as the adapter has items,
	 * and each must be a format Color.parseColor accepts, such as #RRGGBB, or parseColor throws.
	 */
	private List<String> colorsSort = new ArrayList<String>();
	private Context context;
	private double price;

	public M_ANALYZEListAdapter(Context context, int resourceId,
			List<M_XFFXLB> objects, List<String> colorsSort, double price) {
		super(context, resourceId, objects);
		this.context = context;
		this.colorsSort = colorsSort;
		this.price = price;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		M_XFFXLB m_FFXFL = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.m_analyze_item, null);
			holder = new ViewHolder();
			holder.m_analyze_item_iv = (ImageView) convertView
					.findViewById(R.id.m_analyze_item_iv);
			holder.m_analyze_item_percent_rl = (RelativeLayout) convertView
					.findViewById(R.id.m_analyze_item_percent_rl);
			holder.m_analyze_item_price_tv = (TextView) convertView
					.findViewById(R.id.m_analyze_item_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_analyze_item_percent_rl.setBackgroundColor(Color
				.parseColor(colorsSort.get(position)));
		holder.m_analyze_item_price_tv.setTextColor(Color.parseColor(colorsSort
				.get(position)));
		RelativeLayout.LayoutParams relativeParams_ad = (RelativeLayout.LayoutParams) holder.m_analyze_item_percent_rl
				.getLayoutParams();
		// The full bar is 200dp. An entry with all_price "30" against a price of 120 gets a
		// quarter of it, 50dp in pixels; the cast to int drops any fraction.
		relativeParams_ad.width = (int) (MTool.dip2px(context, 200) * (Double
				.parseDouble(m_FFXFL.getAll_price()) / price));
		holder.m_analyze_item_percent_rl.setLayoutParams(relativeParams_ad);
		holder.m_analyze_item_price_tv.setText(context
				.getString(R.string.price_top_title) + m_FFXFL.getAll_price());

		// The image address is a fixed base followed by img_url and /h.png.
		ImageLoader.getInstance().displayImage(
				"http://img.shop.example/" + m_FFXFL.getImg_url() + "/h.png",
				holder.m_analyze_item_iv, ImageLoaderUtil.getPoints());
		return convertView;
	}

	public class ViewHolder {
		public ImageView m_analyze_item_iv;
		public RelativeLayout m_analyze_item_percent_rl;
		public TextView m_analyze_item_price_tv;
	}
}
