/*
 * Shows M_GGSP products in rows of the m_tjsp_item layout and lets the user add one to the cart of
 * the hosting M_TJSP activity. getView reuses rows through a tagged ViewHolder and fills in the
 * name, description, prices, a strip of 30 dp icons and the product image. It then rebinds the add
 * button, whose tap builds a single-unit M_DDMX from the product and passes it to M_TJSP.addGwc.
 * The adapter's context must therefore be that activity, or the cast fails.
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
import com.m.buyfujin.activity.M_TJSP;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.entity.M_GGSP;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class M_TJSPAdapter extends ArrayAdapter<M_GGSP>{

	private Context context;
	public M_TJSPAdapter(Context context, int textViewResourceId,
			List<M_GGSP> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
		
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final M_GGSP ggsp=getItem(position);
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.m_tjsp_item, null);
			viewHolder=new ViewHolder();
			viewHolder.m_tjsp_item_iv=(ImageView) convertView.findViewById(R.id.m_tjsp_item_iv);
			
			viewHolder.m_tjsp_item_name_tv=(TextView) convertView.findViewById(R.id.m_tjsp_item_name_tv);
			viewHolder.m_tjsp_item_content_tv=(TextView) convertView.findViewById(R.id.m_tjsp_item_content_tv);
			viewHolder.m_tjsp_item_lsj_tv=(TextView) convertView.findViewById(R.id.m_tjsp_item_lsj_tv);
			viewHolder.m_tjsp_item_zkj_tv=(TextView) convertView.findViewById(R.id.m_tjsp_item_zkj_tv);
			viewHolder.icon_ll=(LinearLayout) convertView.findViewById(R.id.icon_ll);

			// setFlags replaces all paint flags with strike-through plus anti-aliasing; this is
			// done once at inflation because the flags stay on the recycled view.
			viewHolder.m_tjsp_item_lsj_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			viewHolder.add_button_tv=(TextView) convertView.findViewById(R.id.add_button_tv);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder =(ViewHolder) convertView.getTag();
		}
		viewHolder.m_tjsp_item_name_tv.setText(ggsp.getName());
		viewHolder.m_tjsp_item_content_tv.setText(ggsp.getSpjj());
		
		
		// A getZkj() of exactly "0" means there is no second price: the struck-through view is
		// hidden and getLsj() is shown in the main price view. Any other string shows both, e.g.
		// lsj 20 struck through beside zkj 15. Both branches set visibility, so a recycled row
		// never keeps the other state.
		if(ggsp.getZkj().equals("0")){
			viewHolder.m_tjsp_item_lsj_tv.setVisibility(View.GONE);
			viewHolder.m_tjsp_item_zkj_tv.setText(context.getString(R.string.price_top_title)+ggsp.getLsj());
		}else{
			viewHolder.m_tjsp_item_lsj_tv.setVisibility(View.VISIBLE);
			viewHolder.m_tjsp_item_lsj_tv.setText(context.getString(R.string.price_top_title)+ggsp.getLsj());
			viewHolder.m_tjsp_item_zkj_tv.setText(context.getString(R.string.price_top_title)+ggsp.getZkj());
		}
		
		// Cleared first so a recycled row does not pile up icons; addView must come before
		// getLayoutParams, because an icon inflated without a parent has no params until it is
		// added.
		viewHolder.icon_ll.removeAllViews();
		for (int i = 0; i < ggsp.getSpzgj().size(); i++) {
			ImageView image = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.icon, null);
			viewHolder.icon_ll.addView(image);
			LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) image.getLayoutParams();  
			params.height=MTool.dip2px(context, 30);
			params.width=MTool.dip2px(context, 30);
			image.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(ggsp.getSpzgj().get(i).getImg_url(), image,ImageLoaderUtil.getPoints());
		}
		
		// getSptp() is appended to the m_sp_url string resource to form the full image address.
		ImageLoader.getInstance().displayImage(context.getString(R.string.m_sp_url)+ggsp.getSptp(), viewHolder.m_tjsp_item_iv,ImageLoaderUtil.getPoints());
		
		
		// Registered again on each bind, so the click acts on the product now at this position
		// rather than the one the row first showed.
		viewHolder.add_button_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				M_DDMX mx=new M_DDMX();
				mx.setCount(1);
				mx.setSpzj(ggsp.getLsj());
				mx.setGood_id(String.valueOf(ggsp.getId()));
				mx.setGood_name(ggsp.getName());
				mx.setDdjj(ggsp.getSpjj());
				mx.setGood_url(ggsp.getSptp());
				mx.setLsj(ggsp.getLsj());
				// The order line gets a count of 1 and a zkj of "0", with the class, shop and
				// address names left empty; only ids and product fields are copied.
				mx.setZkj("0");
				mx.setCjj("");
				mx.setClass_id(ggsp.getClass_id());
				mx.setClass_name("");
				mx.setBld_id(ggsp.getShop_id());
				mx.setBld_name("");
				mx.setBld_address("");
				mx.setGtin(ggsp.getGtin());
				((M_TJSP)context).addGwc(mx);
				
			}
		});
		return convertView;
	}

	public class ViewHolder{

		public ImageView m_tjsp_item_iv;
		
		public TextView m_tjsp_item_name_tv;
		public TextView m_tjsp_item_content_tv;
		public TextView m_tjsp_item_lsj_tv;
		public TextView m_tjsp_item_zkj_tv;
		
		public TextView add_button_tv;
		public LinearLayout icon_ll;
	}
}
