/*
 * Shows a list of M_JTZBDD orders in familybookgood_item rows. Each row shows the shop name, the
 * order id, the total price followed by the price_untity string, and the pay date. A ViewHolder
 * kept in each row's tag holds the four text views, so recycled rows skip findViewById.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_JTZBDD;

import java.util.List;

public class M_FAMILYBOOKListAdapter extends ArrayAdapter<M_JTZBDD>{
	private Context context;
	public M_FAMILYBOOKListAdapter(Context context, int textViewResourceId,List<M_JTZBDD> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		final M_JTZBDD m_jtzbdd = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.familybookgood_item, null);
			viewHolder = new ViewHolder();
			viewHolder.familybookgood_item_bld_name_tv = (TextView) convertView
					.findViewById(R.id.familybookgood_item_bld_name_tv);
			viewHolder.familybookgood_item_order_num_tv = (TextView) convertView
					.findViewById(R.id.familybookgood_item_order_num_tv);
			viewHolder.familybookgood_item_order_price_tv = (TextView) convertView
					.findViewById(R.id.familybookgood_item_order_price_tv);
			viewHolder.familybookgood_item_pay_time_tv = (TextView) convertView
					.findViewById(R.id.familybookgood_item_pay_time_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.familybookgood_item_bld_name_tv.setText(m_jtzbdd.getShop_name());
		viewHolder.familybookgood_item_order_num_tv.setText(m_jtzbdd.getId()+"");
		viewHolder.familybookgood_item_order_price_tv.setText(m_jtzbdd.getOrder_all_price()+context.getString(R.string.price_untity));
		// Takes the part of pay_time before the first space and rejoins its first three '/' pieces
		// with '-', so "yyyy/MM/dd HH:mm" becomes "yyyy-MM-dd" and the time of day is dropped. A
		// first token with fewer than two '/' throws ArrayIndexOutOfBoundsException, and any
		// pieces after the third are ignored.
		String time=m_jtzbdd.getPay_time().split(" ")[0].split("\\/")[0]+"-"+m_jtzbdd.getPay_time().split(" ")[0].split("\\/")[1]+"-"+m_jtzbdd.getPay_time().split(" ")[0].split("\\/")[2];
		viewHolder.familybookgood_item_pay_time_tv.setText(time);
		return convertView;
	}
	public class ViewHolder{
		public TextView familybookgood_item_bld_name_tv;
		public TextView familybookgood_item_order_num_tv;
		public TextView familybookgood_item_order_price_tv;
		public TextView familybookgood_item_pay_time_tv;
	}
}
