/*
 * Shows M_SP items, each with a name, its spjj text, a price, a row of small icons, a main image
 * and an add button. Pressing add builds a new M_DDMX with count 1 from the item's fields and
 * hands it to the hosting M_BLD activity through addGwc. Rows are recycled through a ViewHolder
 * kept in the view tag, so every bind rewrites all fields and the icon row.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.activity.M_BLD;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_SP;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class M_BLDGoodListAdapter extends ArrayAdapter<M_SP> {

	private Context context;

	/**
	 * The context must be an M_BLD activity, because the add button casts it to call addGwc.
	 */
	public M_BLDGoodListAdapter(Context context, int resourceId,
			List<M_SP> objects) {
		super(context, resourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final M_SP sp = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.m_d_good_item, null);
			holder = new ViewHolder();
			holder.m_d_good_item_iv = (ImageView) convertView
					.findViewById(R.id.m_d_good_item_iv);
			holder.m_d_item_name_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_name_tv);
			holder.m_d_item_content_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_content_tv);
			holder.m_d_item_icon_ll = (LinearLayout) convertView
					.findViewById(R.id.m_d_item_icon_ll);
			holder.m_d_item_lsj_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_lsj_tv);
			// Strike-through is set on the lsj view once, when the row is inflated, and stays on
			// when the row is recycled.
			holder.m_d_item_lsj_tv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.m_d_item_zkj_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_zkj_tv);
			holder.add_button_tv = (TextView) convertView
					.findViewById(R.id.add_button_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.m_d_item_name_tv.setText(sp.getName());
		holder.m_d_item_content_tv.setText(sp.getSpjj());

		// A discount is shown only when zkj is non-empty and not zero. Otherwise the list
		// price alone is shown, without strike-through.
		if (sp.getZkj().equals("") || Double.parseDouble(sp.getZkj()) == 0) {
			holder.m_d_item_lsj_tv.setVisibility(View.GONE);
			holder.m_d_item_zkj_tv.setText(context
					.getString(R.string.price_top_title) + sp.getLsj());
		} else {
			holder.m_d_item_lsj_tv.setVisibility(View.VISIBLE);
			holder.m_d_item_lsj_tv.setText(context
					.getString(R.string.price_top_title) + sp.getLsj());
			holder.m_d_item_zkj_tv.setText(context
					.getString(R.string.price_top_title) + sp.getZkj());
		}
		// A recycled row still holds the icons of the item it showed before, so they are removed
		// before this item's are added.
		holder.m_d_item_icon_ll.removeAllViews();
		for (int i = 0; i < sp.getSpzgj().size(); i++) {
			// Each icon is inflated without a parent, so addView gives it default LinearLayout
			// parameters; that is why the cast to LinearLayout.LayoutParams after addView works.
			ImageView imageView = (ImageView) LayoutInflater
					.from(getContext()).inflate(R.layout.icon, null);
			holder.m_d_item_icon_ll.addView(imageView);
			LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			// Icons are forced to 30dp square in pixels, whatever size the icon layout declares.
			relativeParams.height = MTool.dip2px(context, 30);
			relativeParams.width = MTool.dip2px(context, 30);
			imageView.setLayoutParams(relativeParams);
			// Unlike the main image, icon addresses are used as they come, without the m_sp_url
			// prefix.
			ImageLoader.getInstance().displayImage(
					sp.getSpzgj().get(i).getImg_url(), imageView,
					ImageLoaderUtil.getPoints());
		}
		ImageLoader.getInstance().displayImage(
				context.getString(R.string.m_sp_url) + sp.getSptp(),
				holder.m_d_good_item_iv, ImageLoaderUtil.getPoints());
		holder.add_button_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry starts at count 1 with zkj "0", and GwcAdapter prices an entry with
				// zkj "0" by its lsj; spzj also gets lsj. The class, bld and cjj text fields are
				// left empty.
				M_DDMX mx = new M_DDMX();
				mx.setCount(1);
				mx.setSpzj(sp.getLsj());
				mx.setGood_id(sp.getId() + "");
				mx.setGood_name(sp.getName());
				mx.setDdjj(sp.getSpjj());
				mx.setGood_url(sp.getSptp());
				mx.setLsj(sp.getLsj());
				mx.setZkj("0");
				mx.setCjj("");
				mx.setClass_id(sp.getClass_id());
				mx.setClass_name("");
				mx.setBld_id(sp.getShop_id());
				mx.setBld_name("");
				mx.setBld_address("");
				mx.setGtin(sp.getGtin());
				((M_BLD) context).addGwc(mx);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView add_button_tv;
		public ImageView m_d_good_item_iv;
		public LinearLayout m_d_item_icon_ll;
		public TextView m_d_item_lsj_tv;
		public TextView m_d_item_zkj_tv;
		public TextView m_d_item_name_tv;
		public TextView m_d_item_content_tv;
	}
}
