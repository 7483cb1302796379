/*
 * Shows a scan result by reading text and encoded image bytes from the launching intent, decoding
 * the bytes into a bitmap and putting both into the layout's views.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.m.buyfujin.R;

/**
 * 扫码结果Activity
 *
 */
public class M_ScanShow extends Activity{
	private TextView result;
	private ImageView result_bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanshow);
		
		result=(TextView) findViewById(R.id.result);
		result_bitmap=(ImageView) findViewById(R.id.result_bitmap);
		String txtResult=getIntent().getStringExtra("txtResult");
		// The launching intent must carry this extra, because its length is read before decoding.
		byte[] bitmapResult=getIntent().getByteArrayExtra("bitmapResult");
		
		Bitmap bm=BitmapFactory.decodeByteArray(bitmapResult, 0, bitmapResult.length);
		result_bitmap.setImageBitmap(bm);
		result.setText(txtResult);
		
	}
	public Bitmap Bytes2Bimap(byte[] b) {   
	    // Returns null for an empty array; otherwise it decodes the whole array.
	    if (b.length != 0) {   
	        return BitmapFactory.decodeByteArray(b, 0, b.length);   
	    }   
	    else {   
	        return null;   
	    }   
	} 

}
