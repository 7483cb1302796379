/*
 * Clips an ImageView to a rounded rectangle covering the whole view, but only once a corner radius
 * above zero has been set.
 */
package com.m.buyfujin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		// Invalidating makes the new radius show on the next draw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of 0, the default, draws as a plain ImageView; the path is rebuilt on every
		// draw, so it follows size changes.
		if (cornerRadius > 0) {
			rect.set(0, 0, getWidth(), getHeight());
			path.reset();
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
