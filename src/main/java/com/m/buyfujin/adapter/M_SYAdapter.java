/*
 * Binds a list of M_LB entries to rows of the m_sy_item layout. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the view tag, and on every call rewrites each
 * field from the item at that position, so a recycled row never keeps stale data. Images load
 * asynchronously through the shared ImageLoader, using the options from
 * ImageLoaderUtil.getPoints().
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_LB;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class M_SYAdapter extends ArrayAdapter<M_LB>{
	
	/**
	 * Used for string, colour and dp lookups; it is the same context handed to the superclass.
	 */
	private Context context;
	public M_SYAdapter(Context context, int textViewResourceId,
			List<M_LB> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final M_LB lb=getItem(position);
		final ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.m_sy_item, null);
			viewHolder=new ViewHolder();
			
			viewHolder.noshop_list_bld=(RelativeLayout) convertView.findViewById(R.id.noshop_list_bld);
			
			viewHolder.m_bld_logo_iv=(RoundedImageView) convertView.findViewById(R.id.m_bld_logo_iv);
			// Set only at inflation, because the radius stays on the view when the row is
			// recycled; 6 dp is converted to pixels for the screen density.
			viewHolder.m_bld_logo_iv.setCornerRadius(MTool.dip2px(context, 6));
			
			viewHolder.m_bld_tb_ll=(LinearLayout) convertView.findViewById(R.id.m_bld_tb_ll);
			
			viewHolder.m_bld_name_tv=(TextView) convertView.findViewById(R.id.m_bld_name_tv);
			
			viewHolder.m_bld_rb=(RatingBar) convertView.findViewById(R.id.m_bld_rb);
			
			viewHolder.m_bld_address_tv=(TextView) convertView.findViewById(R.id.m_bld_address_tv);
			viewHolder.m_bld_yysj_tv=(TextView) convertView.findViewById(R.id.m_bld_yysj_tv);
			viewHolder.m_bld_shsj_tv=(TextView) convertView.findViewById(R.id.m_bld_shsj_tv);
			viewHolder.m_bld_qsje_tv=(TextView) convertView.findViewById(R.id.m_bld_qsje_tv);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.m_bld_name_tv.setText(lb.getName());
		// The cast happens before the division, so an odd value keeps its half: 7 yields 3.5 stars
		// rather than 3.
		viewHolder.m_bld_rb.setRating((float)lb.getPj()/2);
		
		viewHolder.m_bld_address_tv.setText(lb.getDz());
		viewHolder.m_bld_yysj_tv.setText(lb.getYjsj());
		viewHolder.m_bld_shsj_tv.setText(lb.getShsj()+context.getString(R.string.sj_untity));
		viewHolder.m_bld_qsje_tv.setText(lb.getQsje()+context.getString(R.string.price_untity));
		ImageLoader.getInstance().displayImage(lb.getSptp(), viewHolder.m_bld_logo_iv,ImageLoaderUtil.getPoints());
		// A recycled row still holds the previous item's icons, so the strip is emptied before one
		// 12 dp icon is added per getZgj() entry.
		viewHolder.m_bld_tb_ll.removeAllViews();
		for (int i = 0; i < lb.getZgj().size(); i++) {
			ImageView image = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.icon, null);
			// The icon was inflated with no parent, so it has no layout params until addView
			// supplies LinearLayout defaults; reading them before this line would return null.
			viewHolder.m_bld_tb_ll.addView(image);
			LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) image.getLayoutParams();  
			params.height=MTool.dip2px(context, 12);
			params.width=MTool.dip2px(context, 12);
			image.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(lb.getZgj().get(i).getImg_url(), image,ImageLoaderUtil.getPoints());
		}
		// Only an exact match of the status literal gets the shop_dy background; any other value
		// resets the row to white, which also clears a background left on a recycled row.
		if(lb.getBldzt().equals("打烊"))
			viewHolder.noshop_list_bld.setBackgroundResource(R.drawable.shop_dy);
		else {
			viewHolder.noshop_list_bld.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
	
	public class ViewHolder{

		public RelativeLayout noshop_list_bld;
		
		public RoundedImageView m_bld_logo_iv;
		
		public LinearLayout m_bld_tb_ll;
		
		public TextView m_bld_name_tv;
		
		public RatingBar m_bld_rb;
		
		public TextView m_bld_address_tv;
		
		public TextView m_bld_yysj_tv;
		
		public TextView m_bld_shsj_tv;
		
		public TextView m_bld_qsje_tv;
		
		
	}
	
}
