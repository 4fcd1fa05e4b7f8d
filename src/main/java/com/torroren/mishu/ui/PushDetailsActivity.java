/*
 * Displays one push message in a WebView. It takes CONTENT and PUSHID from the starting intent and
 * asks PushDataDB for a URL stored under that id, loading that page if one exists. Otherwise it
 * renders the content string itself as UTF-8 HTML. A custom WebViewClient keeps link navigation
 * inside this view and shows a toast on load errors.
 */
package com.torroren.mishu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.R;
import com.torroren.mishu.db.PushDataDB;

public class PushDetailsActivity extends Activity {
    private WebView pushdetailswebView;
    private PushDataDB pushdatadb;
    private TextView tvContent;
    private String content;
    private String pushid;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_push_details);
        pushdatadb = new PushDataDB(this);
        pushdetailswebView = (WebView) findViewById(R.id.pushdetailswebView);
        pushdetailswebView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小 controler
        pushdetailswebView.getSettings().setJavaScriptEnabled(true);
        pushdetailswebView.getSettings().setSupportZoom(true);
        pushdetailswebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // JavaScript and DOM storage are on so pages can run scripts and keep local storage; file
        // access is off, and network images are not blocked.
        final WebSettings webSettings = pushdetailswebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        pushdetailswebView.setWebViewClient(new MyPushWebViewClient());
        Intent intent = getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            content = bundle.getString("CONTENT");
            pushid = bundle.getString("PUSHID");
            // Pushdata_readurl returning null means the message has no link, which selects the
            // inline HTML branch below.
            url=pushdatadb.Pushdata_readurl(pushid);
            if (url != null) {
                pushdetailswebView.loadUrl(url);
            }else {
                pushdetailswebView.loadData(content, "text/html; charset=UTF-8", null);
            }
        }
    }
    // 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序
    private class MyPushWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view keeps the user inside the activity instead of
            // handing the URL to a browser.
            view.loadUrl(url);// 应用程序来加载这个url
            return false;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The error is only reported with a toast; the activity stays open so the user can go
            // back.
            Toast.makeText(PushDetailsActivity.this, "网页加载出错啦！！", Toast.LENGTH_SHORT).show();

        }
    }
    public void back(View view) {
        finish();
    }
}
