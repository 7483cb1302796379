/*
 * Stateless static helpers shared by the screens; each takes the Context it needs per call and
 * keeps nothing between calls. The Base64 pair is symmetric: decoding bitmaptoString's output with
 * stringtoBitmap gives back the image.
 */
package com.m.buyfujin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 常用工具方法
 */
public class MTool {

	/**
	 * @return 当前是否有已连接的网络
	 */
	public static boolean netWorkCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; the tests go offline by setting
		// the active network to null.
		return info != null && info.isConnected();
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
		// plus 0.5 gives 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Base64 字符串转图片
	 */
	public static Bitmap stringtoBitmap(String string) {
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		// Invalid Base64 makes Base64.decode throw IllegalArgumentException; bytes that are not a
		// decodable image make decodeByteArray return null.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 图片压缩为 PNG 后转 Base64 字符串
	 */
	public static String bitmaptoString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 是否为大陆手机号码
	 */
	public static boolean isMobile(String mobile) {
		// Eleven digits, a 1 followed by 3 to 9: 13800138000 passes, 12800138000 fails, and null
		// returns false.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * 打开 assets 下的文件
	 */
	public static InputStream getInputStreamFromAssets(Context context, String fileName) {
		try {
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			// A missing asset is rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
