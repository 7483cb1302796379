/*
 * Binds each M_SP product to a reusable m_tjsp_item row. Each row shows the name, the short text,
 * a price with an optional struck-through list price, a strip of 30 dp badge icons and the product
 * image loaded through the universal image loader. The row's views are kept in a ViewHolder stored
 * in its tag. Pressing a row's add button builds a one-unit M_DDMX order line from the product and
 * passes it to addGwc on the hosting M_SPFIND activity, so that activity must be the adapter's
 * Context.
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
import com.m.buyfujin.activity.M_SPFIND;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_SP;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class M_SPFINDAdapter extends ArrayAdapter<M_SP>{
	private Context context;
	public M_SPFINDAdapter(Context context, int textViewResourceId,List<M_SP> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		
		final M_SP m_sp = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.m_tjsp_item, null);
			viewHolder = new ViewHolder();
			viewHolder.m_tjsp_item_iv = (ImageView) convertView
					.findViewById(R.id.m_tjsp_item_iv);
			viewHolder.m_tjsp_item_name_tv = (TextView) convertView
					.findViewById(R.id.m_tjsp_item_name_tv);
			viewHolder.m_tjsp_item_content_tv = (TextView) convertView
					.findViewById(R.id.m_tjsp_item_content_tv);
			viewHolder.m_tjsp_item_lsj_tv = (TextView) convertView
					.findViewById(R.id.m_tjsp_item_lsj_tv);
			viewHolder.m_tjsp_item_zkj_tv = (TextView) convertView
					.findViewById(R.id.m_tjsp_item_zkj_tv);
			viewHolder.icon_ll = (LinearLayout) convertView
					.findViewById(R.id.icon_ll);
			// The strike-through is set once, at inflation, and stays with the recycled view;
			// binding only toggles its visibility.
			viewHolder.m_tjsp_item_lsj_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);	
			viewHolder.add_button_tv = (TextView) convertView
					.findViewById(R.id.add_button_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.m_tjsp_item_name_tv.setText(m_sp.getName());
		viewHolder.m_tjsp_item_content_tv.setText(m_sp.getSpjj());
		// Only a null, empty or exactly "0" zkj hides the list price. The test compares strings,
		// so "0.00" counts as a discount and both prices are shown.
		if (m_sp.getZkj() == null || m_sp.getZkj().equals("0")
				|| m_sp.getZkj().length() <= 0 || m_sp.getZkj().equals("")) {
			viewHolder.m_tjsp_item_lsj_tv.setVisibility(View.GONE);
			viewHolder.m_tjsp_item_zkj_tv.setText(context.getString(R.string.price_top_title)+m_sp.getLsj());
		} else {
			viewHolder.m_tjsp_item_lsj_tv.setVisibility(View.VISIBLE);
			viewHolder.m_tjsp_item_lsj_tv.setText(context.getString(R.string.price_top_title)+m_sp.getLsj());
			viewHolder.m_tjsp_item_zkj_tv.setText(context.getString(R.string.price_top_title)+m_sp.getZkj());
		}
		// Cleared first because a recycled row still holds the earlier product's icons; after
		// that, one 30 dp icon is added per getSpzgj entry.
		viewHolder.icon_ll.removeAllViews();
		for (int i = 0; i < m_sp.getSpzgj().size(); i++) {
			ImageView image=(ImageView) LayoutInflater.from(getContext()).inflate(
					R.layout.icon, null);
			viewHolder.icon_ll.addView(image);
			// These params exist only after addView, because the icon was inflated with no parent;
			// the cast relies on icon_ll being a LinearLayout.
			LinearLayout.LayoutParams para=(LinearLayout.LayoutParams) image.getLayoutParams();
			para.height=MTool.dip2px(context, 30);
			para.width=MTool.dip2px(context, 30);
			image.setLayoutParams(para);
			ImageLoader.getInstance().displayImage(m_sp.getSpzgj().get(i).getImg_url(),image, ImageLoaderUtil.getPoints());
		}
		// The product image address is the m_sp_url string resource followed by getSptp.
		ImageLoader.getInstance().displayImage(context.getString(R.string.m_sp_url)+m_sp.getSptp(),viewHolder.m_tjsp_item_iv, ImageLoaderUtil.getPoints());
		viewHolder.add_button_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Built fresh on each press with count 1, spzj and lsj both set to the list price,
				// and zkj set to "0" even when the row shows a discount. The names are left empty,
				// and the product, class and shop ids are copied over.
				M_DDMX ddmx=new M_DDMX();
				ddmx.setCount(1);
				ddmx.setSpzj(m_sp.getLsj());
				ddmx.setGood_id(m_sp.getId()+"");
				ddmx.setGood_name(m_sp.getName());
				ddmx.setDdjj(m_sp.getSpjj());
				ddmx.setGood_url(m_sp.getSptp());
				ddmx.setLsj(m_sp.getLsj());
				ddmx.setZkj("0");
				ddmx.setCjj("");
				ddmx.setClass_id(m_sp.getClass_id());
				ddmx.setClass_name("");
				ddmx.setBld_id(m_sp.getShop_id());
				ddmx.setBld_name("");
				ddmx.setBld_address("");
				ddmx.setGtin(m_sp.getGtin());
				((M_SPFIND)context).addGwc(ddmx);
			}});
		return convertView;
	}
	public class ViewHolder{
		public ImageView m_tjsp_item_iv;
		public TextView m_tjsp_item_name_tv;
		public TextView m_tjsp_item_content_tv;
		public TextView m_tjsp_item_lsj_tv;
		public TextView m_tjsp_item_zkj_tv;
		public LinearLayout icon_ll;
		public TextView add_button_tv;
	}
	
}
