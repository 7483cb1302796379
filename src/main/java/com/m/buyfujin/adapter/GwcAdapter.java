/*
 * Shows a list of M_DDMX entries, each with a name, a count and one or two prices, and lets the
 * user change each count with add and minus buttons. Each press changes the entry's count and
 * reports it to the hosting M_GWC activity through UPdateGWC or DelGWC. Each press also moves the
 * shared running total price by one unit price. all_price shows the total and imgTV shows the gap
 * to cj, both rounded to one decimal; cj stays 0 until setSpread is called.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.activity.M_GWC;
import com.m.buyfujin.entity.M_DDMX;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 购物车列表适配器
 */
public class GwcAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<M_DDMX> list;

	private ViewHolder viewHolder;
	private TextView all_price, imgTV;
	/**
	 * Running total that both button handlers change in place; it starts from the constructor
	 * argument and is read back through getPrice.
	 */
	private double price;
	/**
	 * Target amount for the gap shown in imgTV; a new field holds 0, so the constructor's
	 * setSpread(getSpread()) leaves it at 0.
	 */
	private double cj;

	/**
	 * The context must be an M_GWC activity, because the button handlers cast it to call UPdateGWC
	 * and DelGWC; any other Context fails with ClassCastException on the first press.
	 */
	public GwcAdapter(Context context, List<M_DDMX> list, double price,
			TextView all_price, TextView imgTV) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.all_price = all_price;
		this.imgTV = imgTV;
		setSpread(getSpread());
		setPrice(price);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup carent) {
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only for newly
		// inflated rows.
		if (contentview == null) {
			viewHolder = new ViewHolder();
			contentview = mInflater.inflate(R.layout.gwclist_item, null);
			viewHolder.snTv = (TextView) contentview.findViewById(R.id.snTv);
			viewHolder.countTV = (TextView) contentview
					.findViewById(R.id.cView);
			viewHolder.gsTV = (TextView) contentview.findViewById(R.id.gsTV);
			viewHolder.gsTV.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			viewHolder.xzTV = (TextView) contentview.findViewById(R.id.xzTV);

			viewHolder.recude = (ImageView) contentview
					.findViewById(R.id.recude);
			viewHolder.add = (ImageView) contentview.findViewById(R.id.add);
			contentview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentview.getTag();
		}
		final View vv = contentview;
		viewHolder.snTv.setText(list.get(position).getGood_name());
		viewHolder.countTV.setText(list.get(position).getCount() + "");
		// Tagging the count view with its position lets the button handlers find it again with
		// findViewWithTag on this row; the tag is rewritten on every bind, so a recycled row
		// matches its current position.
		viewHolder.countTV.setTag("count" + position);
		final String zkj = list.get(position).getZkj();
		// The discount price zkj counts only when it is non-empty, not "0" and not zero (such as
		// "0.00"). If it equals lsj, only one price is shown. For example, lsj "15" and zkj "12.5"
		// show 15 struck through, then 12.5.
		if (zkj != null && zkj.length() > 0 && !zkj.equals("0")
				&& Double.parseDouble(zkj) != 0) {
			if (list.get(position).getZkj()
					.equals(list.get(position).getLsj())) {
				viewHolder.gsTV.setVisibility(View.GONE);
				viewHolder.xzTV.setText(list.get(position).getLsj()
						+ context.getString(R.string.price_untity));
			} else {
				viewHolder.gsTV.setVisibility(View.VISIBLE);
				viewHolder.gsTV.setText(list.get(position).getLsj()
						+ context.getString(R.string.price_untity));
				viewHolder.xzTV.setText(list.get(position).getZkj()
						+ context.getString(R.string.price_untity));
			}
		} else {
			viewHolder.gsTV.setVisibility(View.GONE);
			viewHolder.xzTV.setText(list.get(position).getLsj()
					+ context.getString(R.string.price_untity));
		}
		viewHolder.recude.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getItem returns list.get(position) itself, so setCount changes the entry the
				// adapter holds.
				M_DDMX info = (M_DDMX) getItem(position);
				int count = info.getCount();
				double xzj;
				// The unit price for the total is zkj, or lsj when zkj is "", "0" or zero.
				if (list.get(position).getZkj().equals("")) {
					xzj = Double.parseDouble(list.get(position).getLsj());
				} else {
					xzj = Double.parseDouble(list.get(position).getZkj());
					if (list.get(position).getZkj().equals("0") || xzj == 0)
						xzj = Double.parseDouble(list.get(position).getLsj());
				}
				System.out.println("点击的id：" + info.getId());
				// Above one, the count drops and only the count view is rewritten. At one, the
				// entry is removed from the list, the list is redrawn and the activity is told to
				// delete it by id and bld_id.
				if (count > 1) {
					count--;
					info.setCount(count);
					info.setGood_name(info.getGood_name());
					info.setGood_url(info.getGood_url());
					info.setGood_id(info.getGood_id() + "");
					info.setLsj(info.getLsj());
					info.setZkj(info.getZkj());
					info.setClass_id(info.getClass_id());
					info.setBld_id(info.getBld_id());
					TextView countTV = (TextView) vv.findViewWithTag("count"
							+ position);
					countTV.setText(count + "");
					((M_GWC) context).UPdateGWC(info);
				} else {
					System.out.println("删除id：" + info.getId());
					list.remove(position);
					GwcAdapter.this.notifyDataSetChanged();
					((M_GWC) context).DelGWC(info.getId() + "",
							info.getBld_id());
				}
				// The total falls by one unit price in both branches. For example, price 54.8 and
				// unit 12.5 give 42.3, and with cj 50 imgTV shows 7.7.
				price = price - xzj;
				// Going through String.valueOf and setScale(1, HALF_UP) trims the tail that
				// repeated double sums can leave, so 42.29999999999999 is shown as 42.3.
				all_price.setText(new BigDecimal(String.valueOf(price)).setScale(1, RoundingMode.HALF_UP) + "");
				// When price reaches or passes cj, the gap is shown as 0 instead of a negative
				// number.
				if (cj - price > 0) {
					imgTV.setText(new BigDecimal(String.valueOf(cj - price)).setScale(1, RoundingMode.HALF_UP) + "");
				} else {
					imgTV.setText("0");
				}
			}
		});
		viewHolder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				M_DDMX info = (M_DDMX) getItem(position);
				int count = info.getCount();
				double xzj;
				// The empty-string test must come first: the || stops there, so parseDouble never
				// sees an empty zkj.
				if (list.get(position).getZkj().equals("")
						|| list.get(position).getZkj().equals("0")
						|| Double.parseDouble(list.get(position).getZkj()) == 0)
					xzj = Double.parseDouble(list.get(position).getLsj());
				else
					xzj = Double.parseDouble(list.get(position).getZkj());
				// Adding has no upper bound. Each press raises the count by one and the total by
				// one unit price; price 42.3 and unit 12.5 give 54.8, and with cj 50 imgTV shows
				// 0.
				count++;
				info.setCount(count);
				info.setGood_name(info.getGood_name());
				info.setGood_url(info.getGood_url());
				info.setGood_id(info.getGood_id() + "");
				info.setLsj(info.getLsj());
				info.setZkj(info.getZkj());
				info.setClass_id(info.getClass_id());
				info.setBld_id(info.getBld_id());
				((M_GWC) context).UPdateGWC(info);
				TextView countTV = (TextView) vv.findViewWithTag("count"
						+ position);
				countTV.setText(count + "");
				price = price + xzj;
				all_price.setText(new BigDecimal(String.valueOf(price)).setScale(1, RoundingMode.HALF_UP) + "");
				if (cj - price > 0) {
					imgTV.setText(new BigDecimal(String.valueOf(cj - price)).setScale(1, RoundingMode.HALF_UP) + "");
				} else {
					imgTV.setText("0");
				}
			}
		});
		return contentview;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return this.price;
	}

	public void setSpread(double cj) {
		this.cj = cj;
	}

	public double getSpread() {
		return this.cj;
	}

	/**
	 * Appends one entry and redraws without touching the running price, so a caller that wants the
	 * total to include it must set it through setPrice.
	 */
	public void addDatas(M_DDMX m_DDMX) {
		this.list.add(m_DDMX);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView snTv, countTV, gsTV, xzTV;
		public ImageView recude, add;
	}

}
