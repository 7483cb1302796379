/*
 * An auto-advancing picture carousel built on ViewAnimator. show() replaces every slide with one
 * ImageView per item, loads each picture through Universal Image Loader, and starts a runnable
 * that moves to the next slide every 4 seconds with a half-second slide to the left. Subclasses
 * only supply an item's picture address, and a tap reports that slide's item to the listener.
 */
package com.m.buyfujin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.m.buyfujin.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 自动翻页的广告栏：每条广告一张图片，点击交给监听器
 */
public abstract class WidgetAdvert<T> extends ViewAnimator {

	public interface OnAdvertItemClickListener<T> {
		void onAdvertItemClick(T t);
	}

	private static final int INTERVAL = 4000;

	private OnAdvertItemClickListener<T> listener;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			showNext();
			// Reposts itself, so one post keeps the cycle running until closeScroll removes it.
			postDelayed(this, INTERVAL);
		}
	};

	public WidgetAdvert(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInAnimation(slide(1f, 0f));
		// The incoming slide starts one parent width to the right, and the outgoing one leaves by
		// one width to the left.
		setOutAnimation(slide(0f, -1f));
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animation.setDuration(500);
		return animation;
	}

	/**
	 * @return 广告图片地址
	 */
	protected abstract String getImageUrl(T item);

	public void setOnAdvertItemClickListener(OnAdvertItemClickListener<T> listener) {
		this.listener = listener;
	}

	public void show(List<T> items) {
		// Stopping first keeps a pending tick from advancing over slides that are being replaced.
		closeScroll();
		removeAllViews();
		for (final T item : items) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAdvertItemClick(item);
					}
				}
			});
			addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(getImageUrl(item), image,
					ImageLoaderUtil.getPoints());
		}
		setVisibility(VISIBLE);
		playScorll();
	}

	/**
	 * 停止自动翻页
	 */
	public void closeScroll() {
		removeCallbacks(next);
	}

	/**
	 * 恢复自动翻页
	 */
	public void playScorll() {
		// Removing first keeps repeated calls from stacking several cycles; with zero or one
		// slide, nothing is posted.
		removeCallbacks(next);
		if (getChildCount() > 1) {
			postDelayed(next, INTERVAL);
		}
	}
}
