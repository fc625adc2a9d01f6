/*
 * Shows the bundled privacy statement in a WebView built in code that fills the content view;
 * onDestroy destroys the view and clears the field before calling the superclass.
 */
package com.garralin.cloudquery_cqhxjs;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示隐私声明页面（assets/html/demo/隐私声明.html）
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Without a WebViewClient, page links would be handed to an outside browser; with the
		// default one they load inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		setContentView(webView);
		setTitle("隐私声明");
		webView.loadUrl("file:///android_asset/html/demo/隐私声明.html");
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
