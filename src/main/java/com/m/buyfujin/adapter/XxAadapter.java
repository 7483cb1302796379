/*
 * Shows a fixed five-row list in which each row pairs the drawable in imgs with the title at the
 * same index. getView inflates a row layout only when no recycled view is passed in. It caches the
 * row's child views in a ViewHolder stored as the view's tag, so later binds skip the findViewById
 * lookups.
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

public class XxAadapter extends BaseAdapter{
	private Context context;  
    private  LayoutInflater inflater; 
    /**
     * titles and imgs are parallel arrays read at the same position, so both must keep the same
     * length: getCount uses only imgs.length, and getView also indexes titles.
     */
    private String[] titles={"收货地址","消费分析","家庭账本","扫码收货","联系客服"};
    private int[] imgs={R.drawable.sfdz,
    		      R.drawable.xffx,
    		      R.drawable.jtzb,
                  R.drawable.erweima,
                  R.drawable.kefu};
	
	public XxAadapter(Context context) {
     super();
     this.context = context;
     this.inflater = LayoutInflater.from(context); 
     }
	@Override
	public int getCount() {
		
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		  if(convertView==null){
			  holder = new ViewHolder();
			  convertView = inflater.inflate(R.layout.xxlist_item, null);
			  holder.image01=(ImageView)convertView.findViewById(R.id.leftIV);
		      holder.title=(TextView)convertView.findViewById(R.id.itemTV);
		      holder.tview=convertView.findViewById(R.id.vv);
		      convertView.setTag(holder);
		  }else{
			  // A recycled row already carries the holder that the inflate branch attached as its
			  // tag.
			  holder = (ViewHolder)convertView.getTag();  
		  }
		  // Every bind sets visibility, image and text, so a recycled row keeps nothing from the
		  // position it showed before.
		  holder.tview.setVisibility(View.VISIBLE);
	      holder.image01.setBackgroundResource(imgs[position]);
	      holder.title.setText(titles[position]);
		return convertView;
	}
	
	public class ViewHolder{
	    public ImageView image01;
	    public TextView  title;
	    public View tview;
	}
}
