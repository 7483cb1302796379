/*
 * Lists M_DDMX order lines in m_qd_item rows, each showing the good's name with its count and its
 * price, and reuses views through a ViewHolder kept in the row's tag.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_DDMX;

import java.util.List;

public class M_QDListAdapter extends ArrayAdapter<M_DDMX>{
	private Context context;
	public M_QDListAdapter(Context context, int textViewResourceId,List<M_DDMX> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		M_DDMX m_ddmx = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.m_qd_item, null);
			viewHolder = new ViewHolder();
			viewHolder.m_qd_item_name_tv = (TextView) convertView
					.findViewById(R.id.m_qd_item_name_tv);
			viewHolder.m_qd_item_price_tv = (TextView) convertView
					.findViewById(R.id.m_qd_item_price_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The name and count are joined by a bare "x", so a name "Tea" with count 2 shows "Teax2".
		viewHolder.m_qd_item_name_tv.setText(m_ddmx.getGood_name()+"x"+m_ddmx.getCount());
		// The price is the unit list price lsj after price_top_title; it is not multiplied by the
		// count.
		viewHolder.m_qd_item_price_tv.setText(context.getString(R.string.price_top_title)+m_ddmx.getLsj());
		return convertView;
	}
	public class ViewHolder{
		public TextView m_qd_item_name_tv;
		public TextView m_qd_item_price_tv;
		
	}
}
