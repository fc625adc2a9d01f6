/*
 * Shows a full-screen, titleless dialog with a WebView that loads a given page, plus accept and
 * refuse buttons wired to an AgreementCallback. onCreate inflates the layout and looks up the
 * views, so the dialog must be shown before show(path, callback) is called. That method loads the
 * page and sets the button handlers, but does not display the dialog itself.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * webview
 */
public class WebAgreementDialog extends Dialog {

	private WebView webView;// 显示在线服务协议
	private LinearLayout bottomActions;
	private TextView refuseView;
	private TextView okView;

	public WebAgreementDialog(Context ctx) {
		super(ctx);

	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.web);
		bottomActions = (LinearLayout)findViewById(R.id.bottom_action);
		refuseView = (TextView) findViewById(R.id.refuse);
		okView = (TextView) findViewById(R.id.ok);
	}

	public interface AgreementCallback {
		void onConfirm();
		void onRefuse();
	}

	/**
	 * Neither button dismisses the dialog, which is left to the callback. The plain WebViewClient
	 * set first is replaced below by one that keeps every followed link inside this WebView.
	 */
	public void show(final String path,final AgreementCallback callback) {
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
		webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式

		webView.loadUrl(path);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onConfirm();
			}
		});

		refuseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onRefuse();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_dialog_layout);
		// With a transparent window background and full-size layout, the content layout defines
		// the visible frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
	}

}
