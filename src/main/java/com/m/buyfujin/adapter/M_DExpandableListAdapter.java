/*
 * Feeds a two-level list of M_SPFL categories, where each group's children come from its getEjlb
 * list. Children whose id equals selectedId are highlighted, and setPositon sets that value and
 * redraws. Group and child views are inflated anew on each call, ignoring convertView, so nothing
 * carries over between rows.
 */
package com.m.buyfujin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_SPFL;
import com.m.buyfujin.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商店ExpandableListView适配器类
 */
public class M_DExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<M_SPFL> list_group;
	/**
	 * Compared with child ids, not positions. It starts at 0, so a child with id 0 is highlighted
	 * until setPositon is called.
	 */
	private int selectedId;

	public M_DExpandableListAdapter(Context context, List<M_SPFL> list_group) {
		this.context = context;
		this.list_group = list_group;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		RelativeLayout parentLayout = (RelativeLayout) View.inflate(context,
				R.layout.m_bld_child, null);
		TextView textView = (TextView) parentLayout.findViewById(R.id.child_tv);
		TextView tv_line = (TextView) parentLayout.findViewById(R.id.right_line_tv);
		// A matching child gets the click color, and its right-hand line is hidden with INVISIBLE,
		// which keeps the line's space so the text does not shift.
		textView.setTextColor(list_group.get(groupPosition).getEjlb()
				.get(childPosition).getId() == selectedId ? context
				.getResources().getColor(R.color.m_d_class_child_click_color)
				: context.getResources().getColor(R.color.m_d_class_text_color));
		tv_line.setVisibility(list_group.get(groupPosition).getEjlb().get(childPosition).getId() == selectedId ? View.INVISIBLE
				: View.VISIBLE);
		textView.setText(getChild(groupPosition, childPosition).getName());
		return parentLayout;
	}

	@Override
	public M_SPFL getGroup(int groupPosition) {
		return list_group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list_group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RelativeLayout parentLayout = (RelativeLayout) View.inflate(context,
				R.layout.m_bld_group, null);
		TextView line_v = (TextView) parentLayout.findViewById(R.id.line_tv);
		ImageView group_iv = (ImageView) parentLayout.findViewById(R.id.group_iv);
		TextView textView = (TextView) parentLayout.findViewById(R.id.group_tv);
		textView.setText(getGroup(groupPosition).getName());
		// An expanded group takes top_color for its line and text and shows the /h.png icon. A
		// collapsed one keeps the layout's colors and shows /d.png; since the view is new on each
		// call, no colors need resetting.
		if(isExpanded){
			line_v.setBackgroundColor(context.getResources().getColor(R.color.top_color));
			textView.setTextColor(context.getResources().getColor(R.color.top_color));
			ImageLoader.getInstance().displayImage(context.getString(R.string.m_sp_url)+getGroup(groupPosition).getIcon_url()+"/h.png",group_iv,ImageLoaderUtil.getPoints());
		}else {
			ImageLoader.getInstance().displayImage(context.getString(R.string.m_sp_url)+getGroup(groupPosition).getIcon_url()+"/d.png",group_iv,ImageLoaderUtil.getPoints());
		}
		return parentLayout;
	}

	@Override
	public M_SPFL getChild(int groupPosition, int childPosition) {
		return list_group.get(groupPosition).getEjlb().get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list_group.get(groupPosition).getEjlb().size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Stores the value that getChildView compares with each child's getId, then redraws the
	 * visible rows.
	 */
	public void setPositon(int positon) {
		this.selectedId = positon;
		notifyDataSetChanged();
	}
}
