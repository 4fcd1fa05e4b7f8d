/*
 * Shows the web page whose address arrives in the url extra, with a back bar that closes the
 * screen.
 */
package com.torroren.mishu.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;

/**
 * 订阅详情里的链接页面，显示extra "url"
 */
public class DYWebviewActivity extends BaseActivity {
	private WebView dy_webview;
	private LinearLayout ll_dyweb_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dywebviewactivity);
		ll_dyweb_back = (LinearLayout) findViewById(R.id.ll_dyweb_back);
		dy_webview = (WebView) findViewById(R.id.dy_webview);
		ll_dyweb_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 链接在本页面内打开
		dy_webview.setWebViewClient(new WebViewClient());
		// The page loads as soon as the screen is created; the url extra goes straight to loadUrl.
		dy_webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
