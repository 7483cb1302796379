package com.m.buyfujin;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.activity.M_SY;
import com.m.buyfujin.entity.M_DDMX;
import com.m.buyfujin.widget.Advert;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

	/** Opens the launcher screen and waits until its load has finished. */
	static M_SY openHome() {
		final M_SY home = Robolectric.buildActivity(M_SY.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.center_rl).getVisibility() == View.VISIBLE);
		return home;
	}

	static M_DDMX cartLine(String goodId, String lsj, int count, String bldId) {
		M_DDMX line = new M_DDMX();
		line.setGood_id(goodId);
		line.setGtin(goodId);
		line.setGood_name("商品" + goodId);
		line.setLsj(lsj);
		line.setCount(count);
		line.setBld_id(bldId);
		return line;
	}

	@Test
	public void J1_homeLoadsShopsAdsAndCartForThePosition() {
		MfujinApplication app = MfujinApplication.getInstance();
		app.getConstants().setFirst(true);
		app.getConstants().setBLD_id("1");
		app.getGwcDao().insert(JSON.toJSONString(cartLine("11", "3.5", 2, "1")), "1", app.getIMEI(), app.getICCID());

		M_SY home = openHome();
		assertEquals("东城区南池子小区 ▼", ((TextView) home.findViewById(R.id.home_top_center_tv)).getText().toString());
		assertEquals(2, ((Advert) home.findViewById(R.id.home_ad)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_m_info_rl).getVisibility());
		ListView stores = (ListView) home.findViewById(R.id.home_bld_list_lv);
		assertEquals(4, stores.getAdapter().getCount());
		// 7.0 in the cart, 15 the store's minimum order.
		assertEquals("7.0", ((TextView) home.findViewById(R.id.gwc_all_price_tv)).getText().toString());
		assertEquals("8.0", ((TextView) home.findViewById(R.id.gwc_low_price_tv)).getText().toString());
	}
}
