/*
 * A drop-down popup of keyword suggestions, drawn as a single-column ListView with the width the
 * caller passes. PopAdapter keeps two lists: pending, which callers edit, and datas, which the
 * ListView reads. notifyDataSetChanged replaces datas with a copy of pending under the adapter's
 * lock before telling the list, and taps go to the listener given to setItemClickListener.
 */
package com.m.buyfujin.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键词提示下拉框
 */
public class ListPop extends PopupWindow {

	public PopAdapter adapter;
	private ListView listView;

	public ListPop(Context context, int width) {
		super(context);
		adapter = new PopAdapter(context);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		setContentView(listView);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// With a background drawable set, a touch outside the popup dismisses it.
		setOutsideTouchable(true);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * clearDatas/addData 可在后台线程调用，notifyDataSetChanged 时才显示
	 */
	public static class PopAdapter extends BaseAdapter {

		private Context context;
		private final List<PopVo> datas = new ArrayList<PopVo>();
		/**
		 * Staging list written by clearDatas and addData; the view never reads it, so a half-built
		 * set of suggestions is never drawn.
		 */
		private final List<PopVo> pending = new ArrayList<PopVo>();

		public PopAdapter(Context context) {
			this.context = context;
		}

		public synchronized void clearDatas() {
			pending.clear();
		}

		public synchronized void addData(PopVo vo) {
			pending.add(vo);
		}

		@Override
		public void notifyDataSetChanged() {
			synchronized (this) {
				// Copying under the same lock as addData means a concurrent add lands either
				// wholly before or wholly after this snapshot.
				datas.clear();
				datas.addAll(pending);
			}
			// Runs outside the lock so the list's redraw does not hold up background writers.
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public PopVo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The suggestion's own id, not its position, becomes the item id that click listeners
			// receive.
			return datas.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; simple_list_item_1 is a single TextView,
			// which is what makes the cast below hold.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_list_item_1, parent, false);
			}
			((TextView) convertView).setText(datas.get(position).title);
			return convertView;
		}
	}
}
