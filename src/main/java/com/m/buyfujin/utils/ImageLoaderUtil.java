/*
 * Builds the display options that Universal Image Loader uses for list pictures.
 */
package com.m.buyfujin.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 列表图片的显示参数
 */
public class ImageLoaderUtil {

	/**
	 * 内存和磁盘缓存，加载中、无地址、失败时显示浅灰占位
	 */
	public static DisplayImageOptions getPoints() {
		// Each call creates a new options object around one placeholder drawable, so the loading,
		// empty-address and failure cases share that same object.
		ColorDrawable placeholder = new ColorDrawable(Color.parseColor("#EEEEEE"));
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
