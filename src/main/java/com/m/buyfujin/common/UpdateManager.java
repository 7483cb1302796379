/*
 * Shows a dialog announcing a new version. Confirming opens the download address in whatever app
 * handles the link; declining only closes the dialog.
 */
package com.m.buyfujin.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.entity.M_CONFIG;

/**
 * 版本更新提示
 */
public class UpdateManager {

	private Context context;

	public UpdateManager(Context context) {
		// The same context hosts the dialog, and an AlertDialog needs a context with a window,
		// such as an activity.
		this.context = context;
	}

	/**
	 * 提示有新版本，可前往下载或暂不更新
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本，是否前往下载？")
				.setPositiveButton("前往下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String url = null;
						// Scans every configuration entry held by the application; if several
						// share the download-address name, the last one wins.
						for (M_CONFIG config : MfujinApplication.getInstance().getConfig().getJsonObj()) {
							if (config.getName().equals("买附近Android下载地址")) {
								url = config.getValue();
							}
						}
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
