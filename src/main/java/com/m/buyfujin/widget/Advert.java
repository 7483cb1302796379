/*
 * Binds the generic advert carousel to home adverts, taking each slide's picture address from the
 * GGTP field.
 */
package com.m.buyfujin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.m.buyfujin.entity.M_SYGG;

/**
 * 首页广告栏，图片取广告的 GGTP
 */
public class Advert extends WidgetAdvert<M_SYGG> {

	public Advert(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getImageUrl(M_SYGG item) {
		return item.getGGTP();
	}
}
