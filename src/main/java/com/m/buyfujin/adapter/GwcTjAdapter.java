/*
 * Shows a list of M_GWSP items, each row with an image, a name and one price label. Rows are
 * recycled through a ViewHolder kept in the view tag. addData replaces the whole contents of the
 * backing list and clearDatas empties it, and both redraw the list.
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
import com.m.buyfujin.entity.M_GWSP;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 购物车推荐列表适配器
 */
public class GwcTjAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<M_GWSP> list;

	private ViewHolder viewHolder;

	public GwcTjAdapter(Context context, List<M_GWSP> list) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentview, ViewGroup carent) {
		if (contentview == null) {
			viewHolder = new ViewHolder();
			contentview = mInflater.inflate(R.layout.gwtj, null);
			viewHolder.photoIV = (ImageView) contentview
					.findViewById(R.id.photoIV);
			viewHolder.snTv = (TextView) contentview.findViewById(R.id.jsTv);
			viewHolder.countTV = (TextView) contentview.findViewById(R.id.ggTV);
			contentview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentview.getTag();
		}

		// The image address is the m_sp_url string resource followed by the item's sptp value,
		// loaded with the options from ImageLoaderUtil.getPoints.
		ImageLoader.getInstance().displayImage(
				context.getString(R.string.m_sp_url) + list.get(position).getSptp(),
				viewHolder.photoIV, ImageLoaderUtil.getPoints());
		viewHolder.snTv.setText(list.get(position).getName());
		// Only an empty zkj falls back to lsj; any other zkj, including "0", is shown as it is
		// after the price_top_title prefix.
		if (list.get(position).getZkj().equals("")) {
			viewHolder.countTV.setText(context
					.getString(R.string.price_top_title)
					+ list.get(position).getLsj());
		} else {
			viewHolder.countTV.setText(context
					.getString(R.string.price_top_title)
					+ list.get(position).getZkj());
		}
		return contentview;
	}

	/**
	 * The list object passed to the constructor is emptied and refilled rather than replaced, so
	 * whoever else holds that list sees the new contents too.
	 */
	public void addData(List<M_GWSP> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		this.list.clear();
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView snTv, countTV;
		public ImageView photoIV;
	}

}
