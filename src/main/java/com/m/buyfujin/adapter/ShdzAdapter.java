/*
 * Lists the user's saved addresses (M_SHDZ) and lets one row at a time expand into an inline edit
 * form. Form state lives in adapter fields (currentPosition, is_click and four text buffers)
 * rather than in views, so each notifyDataSetChanged rebuild restores it. Choosing a region runs
 * three chained single-choice dialogs over the tree in M_DDXZReturn, which build the region text
 * and xqid. Save and delete pass their result to the M_PROFILE host, so the context must be that
 * activity.
 */
package com.m.buyfujin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.m.buyfujin.R;
import com.m.buyfujin.activity.M_PROFILE;
import com.m.buyfujin.entity.M_DDXZReturn;
import com.m.buyfujin.entity.M_DXXX;
import com.m.buyfujin.entity.M_SHDZ;
import com.m.buyfujin.entity.M_SQXX;
import com.m.buyfujin.entity.M_XQXX;

import java.util.ArrayList;
import java.util.List;

public class ShdzAdapter extends BaseAdapter{
	private List<M_SHDZ> list;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Shared across calls and reassigned on every bind; no listener reads it, so it only carries
	 * the holder within a single getView.
	 */
	private ViewHolder viewHolder;
	/**
	 * Index of the row whose edit panel is open, or -1 when none is open; it is compared against
	 * the position, not an id.
	 */
	private int currentPosition = -1;
	private boolean is_click = false;
	/**
	 * Id of the address marked as default, set through setPositon; it is compared with item ids,
	 * not positions.
	 */
	private int wz;
	private String username_text, sjh_text, dqxz_text, dq_sq_xq;
	/**
	 * Region view of the most recently bound open panel; dialogXQ writes the finished region text
	 * into it.
	 */
	private TextView szdqET;
	private M_DDXZReturn m_dzxzReturn;
	private List<M_DXXX> list_dq = new ArrayList<M_DXXX>();
	private List<M_SQXX> list_sq = new ArrayList<M_SQXX>();
	private List<M_XQXX> list_xq = new ArrayList<M_XQXX>();
	/**
	 * Id of the last area picked in dialogXQ, copied into the saved address; it is not reset after
	 * a save.
	 */
	private int xqid=0;

	public ShdzAdapter(Context context,List<M_SHDZ> list,M_DDXZReturn m_dzxzReturn){
		this.mInflater=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
		this.m_dzxzReturn=m_dzxzReturn;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public M_SHDZ getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shdz_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.m_shdz_nameTV);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.m_shdz_phoneTV);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.m_shdz_dzTV);
			viewHolder.select = (ImageView) convertView
					.findViewById(R.id.leftImage);
			viewHolder.update = (ImageView) convertView
					.findViewById(R.id.recude_shdz);
			viewHolder.delete = (ImageView) convertView
					.findViewById(R.id.del_shdz);
			viewHolder.hint = convertView
					.findViewById(R.id.xgdz_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the open row shows its panel. Its fields are refilled from the buffers because a
		// rebind would otherwise lose unsaved input.
		if (position == currentPosition) {
			viewHolder.hint.setVisibility(View.VISIBLE);
			final EditText nameET = (EditText) viewHolder.hint
					.findViewById(R.id.nameET);
			final EditText sjhET = (EditText) viewHolder.hint
					.findViewById(R.id.sjhET);
			final EditText xxEt = (EditText) viewHolder.hint
					.findViewById(R.id.xxEt);
			final Button save = (Button) viewHolder.hint
					.findViewById(R.id.save);
			szdqET = (TextView) viewHolder.hint
					.findViewById(R.id.szdqET);
			if (username_text != null) {
				nameET.setText(username_text);
			}
			if (sjh_text != null) {
				sjhET.setText(sjh_text);
			}
			if (dqxz_text != null) {
				xxEt.setText(dqxz_text);
			}
			if (dq_sq_xq != null) {
				szdqET.setText(dq_sq_xq);
			}
			save.setClickable(true);
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String name = nameET.getText().toString();
					String sjh = sjhET.getText().toString();
					String dzxq = szdqET.getText().toString()
							+ xxEt.getText().toString();
					// All inputs and the region must be non-blank. A region still equal to the
					// placeholder literal set when the panel opened counts as unchosen, and shows
					// a toast instead of saving.
					if (name.trim().length() != 0 && dzxq.trim().length() != 0
							&& sjh.trim().length() != 0
							&& szdqET.getText().toString().trim().length() != 0) {
						if(szdqET.getText().toString().equals("所在区域")){
							Toast.makeText((M_PROFILE) context, "所在区域不能为空", Toast.LENGTH_SHORT).show();
						}else {
							String dz_xxdz = szdqET.getText().toString().trim();
							// The panel is closed and the buffers cleared before the host call, so
							// the next rebind shows the row collapsed.
							currentPosition = -1;

							username_text = "";
							sjh_text = "";
							dqxz_text = "";
							dq_sq_xq = "";

							M_SHDZ shdz = new M_SHDZ();
							// The new object carries id 0; the address being replaced is
							// identified by the separate getId() argument to updateDZ.
							shdz.setId(0);
							shdz.setName(name);
							shdz.setAddress(dzxq);
							shdz.setPhone(sjh);
							shdz.setXqbh(xqid);
							((M_PROFILE) context).updateDZ(
									list.get(position).getId(), shdz);
							notifyDataSetChanged();
						}
					}
				}
			});
			szdqET.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Typed values are saved to the buffers before the dialogs open, because the
					// chain ends in notifyDataSetChanged, which rebinds this panel from those
					// buffers.
					username_text = nameET.getText().toString();
					sjh_text = sjhET.getText().toString();
					dqxz_text = xxEt.getText().toString();
					dialogSQ();
				}
			});
		} else {
			viewHolder.hint.setVisibility(View.GONE);
		}
 
		viewHolder.name.setText(context.getString(R.string.shdz_item_username_title)+list.get(position).getName());
		viewHolder.phone.setText(context.getString(R.string.shdz_item_sjh_title)+list.get(position).getPhone());
		// The row whose id equals wz gets the default-address prefix and a visible select icon;
		// INVISIBLE keeps the icon's space in the other rows.
		viewHolder.address.setText(list.get(position).getId() == wz ? context.getString(R.string.shdz_item_mr_title) + list.get(position).getAddress() : "" + list.get(position).getAddress());

		viewHolder.select.setVisibility(list.get(position).getId() == wz ? View.VISIBLE
				: View.INVISIBLE);

		viewHolder.update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clicking a different row opens it with empty buffers and the placeholder region.
				// Clicking the open row closes it and clears the buffers, or reopens it unchanged
				// when is_click is false.
				if (currentPosition != position) {
					username_text = "";
					sjh_text = "";
					dqxz_text = "";
					dq_sq_xq = "所在区域";
					is_click = true;
					currentPosition = position;
					notifyDataSetChanged();
				} else {
					if (is_click) {
						username_text = "";
						sjh_text = "";
						dqxz_text = "";
						dq_sq_xq = "";
						is_click = false;
						currentPosition = -1;
						notifyDataSetChanged();
					} else {
						is_click = true;
						currentPosition = position;
						notifyDataSetChanged();
					}
				}
			}
		});

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				M_SHDZ dz = getItem(position);
				username_text = "";
				sjh_text = "";
				dqxz_text = "";
				dq_sq_xq = "";
				// The item is removed locally and the list refreshed before the host is told,
				// using the id read beforehand.
				list.remove(dz);
				notifyDataSetChanged();
				((M_PROFILE) context).deleDZ(dz.getId());
				
			}
		});


		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView address;
		public ImageView select;
		public ImageView update;
		public ImageView delete;
		public View hint;

	}
	
	public void setPositon(int id){
		wz = id;
	}

	/**
	 * First of three steps: lists the top-level entries from getdQJH, with the first one
	 * preselected.
	 */
	private void dialogSQ() {
		list_dq.clear();
		list_dq.addAll(m_dzxzReturn.getJsonObj().getdQJH());
		String[] sq = new String[list_dq.size()];
		for (int i = 0; i < list_dq.size(); i++) {
			sq[i] = list_dq.get(i).getName();
		}
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.m_profile_dialog_sq))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(sq, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// dialogDQ only shows the next dialog and returns, so this
								// assignment runs before the user can pick there; later steps then
								// append to it, e.g. A, then B, then C gives ABC.
								dialogDQ(list_dq.get(which).getiD(), list_dq
										.get(which).getName());
								dq_sq_xq = list_dq.get(which).getName();
								dialog.cancel();
							}
						})
				.setNegativeButton(
						context.getString(R.string.m_profile_dialog_cancel),
						null).show();
	}

	/**
	 * which is an id matched against getiD(), not an index; each entry with that id adds its
	 * getsQJH() children.
	 */
	private void dialogDQ(int which, String name) {
		list_sq.clear();
		for (int i = 0; i < list_dq.size(); i++) {
			if (which == list_dq.get(i).getiD()) {
				list_sq.addAll(list_dq.get(i).getsQJH());
			}
		}
		String[] dq = new String[list_sq.size()];
		for (int i = 0; i < list_sq.size(); i++) {
			dq[i] = list_sq.get(i).getName();
		}
		new AlertDialog.Builder(context)
				.setTitle(name)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(dq, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialogXQ(list_sq.get(which).getId(), list_sq
										.get(which).getName());
								dq_sq_xq += list_sq.get(which).getName();
								dialog.cancel();
							}
						})
				.setNegativeButton(
						context.getString(R.string.m_profile_dialog_cancel),
						null).show();
	}

	/**
	 * Last step: the chosen area's name completes the region text, its id becomes xqid, and the
	 * view is refreshed. Cancelling an earlier dialog leaves dq_sq_xq only partly built.
	 */
	private void dialogXQ(int which, String name) {
		list_xq.clear();
		for (int i = 0; i < list_sq.size(); i++) {
			if (which == list_sq.get(i).getId()) {
				list_xq.addAll(list_sq.get(i).getxQJH());
			}
		}
		String[] xq = new String[list_xq.size()];
		for (int i = 0; i < list_xq.size(); i++) {
			xq[i] = list_xq.get(i).getName();
		}
		new AlertDialog.Builder(context)
				.setTitle(name)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(xq, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dq_sq_xq += list_xq.get(which).getName();
								xqid = list_xq.get(which).getId();
								szdqET.setText(dq_sq_xq);
								notifyDataSetChanged();
								dialog.cancel();
							}
						})
				.setNegativeButton(
						context.getString(R.string.m_profile_dialog_cancel),
						null).show();
	}

}
