/*
 * Binds each M_SP product to a reusable m_d_good_item row in a list. Each row shows the name, the
 * short text, a price with an optional struck-through list price, a strip of 30 dp badge icons and
 * the product image loaded through the universal image loader. A ViewHolder kept in the row's tag
 * holds its child views, so a recycled row skips findViewById. Each row's add button turns the
 * product into a one-unit M_DDMX order line and passes it to addGwc on the hosting M_D activity,
 * so the adapter must be created with an M_D as its Context.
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
import com.m.buyfujin.activity.M_D;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_SP;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class M_DGoodListAdapter extends ArrayAdapter<M_SP>{
	/**
	 * Used to read string resources and, when the add button is pressed, cast to M_D to reach
	 * addGwc.
	 */
	private Context context;
	public M_DGoodListAdapter(Context context, int textViewResourceId,List<M_SP> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		
		final M_SP m_sp = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.m_d_good_item, null);
			viewHolder = new ViewHolder();
			viewHolder.m_d_good_item_iv = (ImageView) convertView
					.findViewById(R.id.m_d_good_item_iv);
			viewHolder.m_d_item_name_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_name_tv);
			viewHolder.m_d_item_content_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_content_tv);
			viewHolder.m_d_item_icon_ll = (LinearLayout) convertView
					.findViewById(R.id.m_d_item_icon_ll);
			viewHolder.m_d_item_lsj_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_lsj_tv);
			// Set once, when the row is inflated, and kept by the recycled view's paint; binding
			// only shows or hides the lsj view and never restyles it.
			viewHolder.m_d_item_lsj_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);	
			viewHolder.m_d_item_zkj_tv = (TextView) convertView
					.findViewById(R.id.m_d_item_zkj_tv);
			viewHolder.add_button_tv = (TextView) convertView
					.findViewById(R.id.add_button_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.m_d_item_name_tv.setText(m_sp.getName());
		viewHolder.m_d_item_content_tv.setText(m_sp.getSpjj());
		// An empty zkj, or one that is zero such as "0.00", shows only the lsj price. Otherwise
		// lsj is shown struck through beside zkj. A null zkj throws here.
		if(m_sp.getZkj().equals("")||Double.parseDouble(m_sp.getZkj())==0){
			viewHolder.m_d_item_lsj_tv.setVisibility(View.GONE);
			viewHolder.m_d_item_zkj_tv.setText(context.getString(R.string.price_top_title)+m_sp.getLsj());
		}else{
			viewHolder.m_d_item_lsj_tv.setVisibility(View.VISIBLE);
			viewHolder.m_d_item_lsj_tv.setText(context.getString(R.string.price_top_title)+m_sp.getLsj());
			viewHolder.m_d_item_zkj_tv.setText(context.getString(R.string.price_top_title)+m_sp.getZkj());
		}
		// A recycled row still holds the previous product's icons, so the strip is cleared before
		// one ImageView is added per getSpzgj entry; three entries give three icons.
		viewHolder.m_d_item_icon_ll.removeAllViews();
		for (int i = 0; i < m_sp.getSpzgj().size(); i++) {
			ImageView image=(ImageView) LayoutInflater.from(getContext()).inflate(
					R.layout.icon, null);
			viewHolder.m_d_item_icon_ll.addView(image);
			// The icon was inflated with no parent, so it has LinearLayout.LayoutParams only after
			// the addView above; reading them before addView would give null.
			LinearLayout.LayoutParams para=(LinearLayout.LayoutParams) image.getLayoutParams();
			para.height=MTool.dip2px(context, 30);
			para.width=MTool.dip2px(context, 30);
			image.setLayoutParams(para);
			ImageLoader.getInstance().displayImage(m_sp.getSpzgj().get(i).getImg_url(),image, ImageLoaderUtil.getPoints());
		}
		// getSptp is a path appended to the m_sp_url string resource to form the full image
		// address.
		ImageLoader.getInstance().displayImage(context.getString(R.string.m_sp_url)+m_sp.getSptp(),viewHolder.m_d_good_item_iv, ImageLoaderUtil.getPoints());
		// A new listener is set on every bind, so a recycled row's button adds the product it now
		// shows, which is captured through the final m_sp.
		viewHolder.add_button_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The line always starts at count 1, with spzj and lsj both set to the list price
				// and zkj set to "0", whatever discount the row shows; shop and class names are
				// left empty and only their ids are copied.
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
				((M_D)context).addGwc(ddmx);
			}});
		return convertView;
	}
	public class ViewHolder{
		public ImageView m_d_good_item_iv;
		public TextView m_d_item_name_tv;
		public TextView m_d_item_content_tv;
		public TextView add_button_tv;
		public LinearLayout m_d_item_icon_ll;
		public TextView m_d_item_lsj_tv;
		public TextView m_d_item_zkj_tv;
	}
	
}
