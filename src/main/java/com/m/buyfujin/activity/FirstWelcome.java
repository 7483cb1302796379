/*
 * Builds the first-run welcome screen in code as a centred white column holding the welcome image,
 * a greeting and an enter button. Tapping the button and pressing back both go through leave(),
 * which records the welcome as seen in the shared constants, returns M_SY.WELCOME_BACK as the
 * result and closes the screen.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.utils.MTool;

/**
 * 首次进入的欢迎页，离开后不再显示
 */
public class FirstWelcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);

		ImageView image = new ImageView(this);
		String welcome = MfujinApplication.getInstance().getConstants().getWelcome_Bit();
		// An empty stored welcome image falls back to the bundled logo; any other value is treated
		// as Base64 and decoded into a bitmap.
		if (welcome.equals("")) {
			image.setImageResource(R.drawable.top_logo);
		} else {
			image.setImageBitmap(MTool.stringtoBitmap(welcome));
		}
		root.addView(image);

		TextView text = new TextView(this);
		text.setText("欢迎使用" + getString(R.string.app_name) + "\n附近的店，送货上门");
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		// The 20 dp of space above and below the greeting is converted to pixels for this screen's
		// density.
		text.setPadding(0, MTool.dip2px(this, 20), 0, MTool.dip2px(this, 20));
		root.addView(text);

		Button enter = new Button(this);
		enter.setText("进入");
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		root.addView(enter);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		// Back goes through leave() as well, so leaving this way also records the welcome as seen
		// and returns WELCOME_BACK rather than a cancel.
		leave();
	}

	private void leave() {
		MfujinApplication.getInstance().getConstants().setFirst(true);
		setResult(M_SY.WELCOME_BACK);
		finish();
	}
}
