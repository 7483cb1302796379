/*
 * Shows the web page whose address arrives in the "url" extra, in a full-screen WebView with
 * JavaScript on.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告网页
 */
public class M_SY_WEBVIEW extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不是 RESULT_CANCELED，首页的购物车合计不被清零
		setResult(RESULT_OK);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
