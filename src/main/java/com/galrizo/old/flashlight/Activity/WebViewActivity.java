/*
 * Shows a page in a WebView that fills the screen. start packs the address and title into the
 * intent, and onCreate reads them back under the same extra keys, so the keys in both places must
 * change together.
 */
package com.galrizo.old.flashlight.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示协议等网页，标题显示在标题栏
 */
public class WebViewActivity extends Activity {

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        // 页面内的链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The client is attached before loading, so it also covers the first page.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
